/*
 * Keeps the toggle cell's views in step with a SwitchViewModel and sends user input back to it.
 * Each observable the model exposes is registered under a local field id from 0 to 8. A change
 * sets one bit in mDirtyFlags, requestRebind schedules executeBindings, and that method takes a
 * snapshot of the bits and rewrites only the views whose mask overlaps them. Bit 0x4 (the model
 * was replaced) and bit 0x1000 (full invalidation) appear in every mask that writes a view
 * property, so replacing the model or calling invalidateAll refreshes everything. In the other
 * direction, the switch's touch, checked-change and inverse listeners and the warning icon's click
 * listener forward events to whatever model is current, and each acts only when a model is set.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.SwitchViewModel;
import com.dortedex.acc.generated.callback.OnCheckedChangeListener;
import com.dortedex.acc.generated.callback.OnClickListener;
import com.dortedex.acc.generated.callback.OnTouchListener;

public class CameraConfigurationToggleBindingImpl extends CameraConfigurationToggleBinding implements OnTouchListener.Listener, OnClickListener.Listener, OnCheckedChangeListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // There are no included layouts, so mapBindings has no nested bindings to create.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the container is found by its id and goes to slot 6. Slots 0 to 5 hold the six views
    // that receive bound values, which are also the six whose tags the constructor clears.
    sViewsWithIds.put(R.id.toggle_cell_progress_and_warning_container, 6);
  }
  // listeners
  @Nullable
  private final android.view.View.OnTouchListener mCallback2;
  @Nullable
  private final android.view.View.OnClickListener mCallback3;
  @Nullable
  private final android.widget.CompoundButton.OnCheckedChangeListener mCallback1;
  // Inverse Binding Event Handlers
  private InverseBindingListener toggleCellSwitchandroidCheckedAttrChanged = new InverseBindingListener() {
    // Runs when the switch's checked state changes on screen and copies it into switchOn, which
    // makes the binding two-way. If there is no model, or the model has no switchOn, the new state
    // is dropped. Writing switchOn sets bit 0x40, and the next pass calls setChecked with the
    // value the switch already has, which the adapter leaves alone, so the round trip stops there.
    @Override
    public void onChange() {
      // Inverse of mSwitchViewModel.switchOn.isChecked()
      //         is mSwitchViewModel.switchOn.set((boolean) callbackArg_0)
      boolean callbackArg_0 = toggleCellSwitch.isChecked();
      // localize variables for thread safety
      // mSwitchViewModel.switchOn != null
      boolean mSwitchViewModelSwitchOnJavaLangObjectNull = false;
      // mSwitchViewModel != null
      boolean mSwitchViewModelJavaLangObjectNull = false;
      // mSwitchViewModel.switchOn
      androidx.databinding.ObservableBoolean mSwitchViewModelSwitchOn = null;
      // mSwitchViewModel
      SwitchViewModel mSwitchViewModel = CameraConfigurationToggleBindingImpl.this.mSwitchViewModel;



      mSwitchViewModelJavaLangObjectNull = (mSwitchViewModel) != (null);
      if (mSwitchViewModelJavaLangObjectNull) {


        mSwitchViewModelSwitchOn = mSwitchViewModel.switchOn;

        mSwitchViewModelSwitchOnJavaLangObjectNull = (mSwitchViewModelSwitchOn) != (null);
        if (mSwitchViewModelSwitchOnJavaLangObjectNull) {




          mSwitchViewModelSwitchOn.set(((boolean) (callbackArg_0)));
        }
      }
    }
  };
  /**
   * Starts with every bit set, so hasPendingBindings reports true before the first pass, and the
   * constructor's invalidateAll then narrows it to 0x1000. Bits 0x1 through 0x800 are the
   * per-field flags set by the onChange handlers and by setSwitchViewModel.
   */
  private long mDirtyFlags = -1L;

  public CameraConfigurationToggleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the root view and fills a seven-slot array with one slot per view, using
    // sViewsWithIds to find the container.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private CameraConfigurationToggleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count of 9 covers ids 0 to 8, which updateRegistration and onFieldChange
    // use. The array slots map to views through the casts here; for example, slot 2 is the switch
    // and slot 6 is the container.
    super(bindingComponent, root, 9
        , (android.widget.RelativeLayout) bindings[0]
        , (android.widget.TextView) bindings[1]
        , (com.pnikosis.materialishprogress.ProgressWheel) bindings[4]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (androidx.appcompat.widget.SwitchCompat) bindings[2]
        , (android.widget.ImageView) bindings[3]
        );
    this.toggleCell.setTag(null);
    this.toggleCellLabel.setTag(null);
    this.toggleCellProgress.setTag(null);
    this.toggleCellSubtitle.setTag(null);
    this.toggleCellSwitch.setTag(null);
    this.toggleCellWarning.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new OnTouchListener(this, 2);
    mCallback3 = new OnClickListener(this, 3);
    mCallback1 = new OnCheckedChangeListener(this, 1);
    // Sets 0x1000, the only bit that installs the listeners, and schedules the first
    // executeBindings.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigned rather than OR-ed: 0x1000 is enough on its own because every view-writing mask
      // includes it, so earlier pending bits add nothing.
      mDirtyFlags = 0x1000L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any bit, including the initial -1, means a pass is still owed.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 34 is the same id that setSwitchViewModel passes to notifyPropertyChanged. Any other id
    // returns false, which tells the caller this layout does not use that variable.
    if (34 == variableId) {
      setSwitchViewModel((com.dortedex.acc.configuration.camera.SwitchViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setSwitchViewModel(@Nullable com.dortedex.acc.configuration.camera.SwitchViewModel ViewModel) {
    // Registers the new model under local field 2 in place of the previous one, so only the
    // current model's property changes reach onChangeSwitchViewModel.
    updateRegistration(2, ViewModel);
    this.mSwitchViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x4 is in every view-writing mask, so a new model, or a null one, refreshes every
      // value the cell shows.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(34);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration, and the return value says whether the
    // change dirtied anything. Ids above 8 fall through to false.
    switch (localFieldId) {
      case 0 :
        return onChangeSwitchViewModelIconVisible((androidx.databinding.ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeSwitchViewModelSwitchVisible((androidx.databinding.ObservableBoolean) object, fieldId);
      case 2 :
        return onChangeSwitchViewModel((com.dortedex.acc.configuration.camera.SwitchViewModel) object, fieldId);
      case 3 :
        return onChangeSwitchViewModelSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 4 :
        return onChangeSwitchViewModelIconDrawable((androidx.databinding.ObservableField<android.graphics.drawable.Drawable>) object, fieldId);
      case 5 :
        return onChangeSwitchViewModelSubtitleVisible((androidx.databinding.ObservableBoolean) object, fieldId);
      case 6 :
        return onChangeSwitchViewModelSwitchOn((androidx.databinding.ObservableBoolean) object, fieldId);
      case 7 :
        return onChangeSwitchViewModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
      case 8 :
        return onChangeSwitchViewModelSwitchEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
    }
    return false;
  }
  /**
   * Each single-observable handler accepts only fieldId 0 and sets one bit. Here it is 0x1, which
   * only the icon-visibility mask 0x1005 picks up.
   */
  private boolean onChangeSwitchViewModelIconVisible(androidx.databinding.ObservableBoolean SwitchViewModelIconVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSwitchViewModelSwitchVisible(androidx.databinding.ObservableBoolean SwitchViewModelSwitchVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSwitchViewModel(com.dortedex.acc.configuration.camera.SwitchViewModel SwitchViewModel, int fieldId) {
    // Besides a whole-model change (0), three property ids on the model each get their own bit, so
    // only the views that depend on them are rebuilt. For example, id 14 sets 0x800, which matches
    // only mask 0x1804, so the only work redone is the progress wheel's visibility.
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    // view enabled state changed
    else if (fieldId == 44) {
      synchronized(this) {
        mDirtyFlags |= 0x200L;
      }
      return true;
    }
    // icon alpha value changed
    else if (fieldId == 7) {
      synchronized(this) {
        mDirtyFlags |= 0x400L;
      }
      return true;
    }
    // loading indication visibility changed
    else if (fieldId == 14) {
      synchronized(this) {
        mDirtyFlags |= 0x800L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSwitchViewModelSubtitle(androidx.databinding.ObservableField<java.lang.String> SwitchViewModelSubtitle, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSwitchViewModelIconDrawable(androidx.databinding.ObservableField<android.graphics.drawable.Drawable> SwitchViewModelIconDrawable, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSwitchViewModelSubtitleVisible(androidx.databinding.ObservableBoolean SwitchViewModelSubtitleVisible, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSwitchViewModelSwitchOn(androidx.databinding.ObservableBoolean SwitchViewModelSwitchOn, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSwitchViewModelTitle(androidx.databinding.ObservableField<java.lang.String> SwitchViewModelTitle, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSwitchViewModelSwitchEnabled(androidx.databinding.ObservableBoolean SwitchViewModelSwitchEnabled, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The bits are copied and cleared under the lock. Changes that arrive while the views are
      // being updated then set fresh bits for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The defaults below are what a null model produces: false, null, 0 and 0f. So with no model
    // the progress wheel is GONE, the switch is INVISIBLE and the warning icon is fully
    // transparent.
    int switchViewModelLoadingIndicationVisibleViewVISIBLEViewGONE = 0;
    android.graphics.drawable.Drawable switchViewModelIconDrawableGet = null;
    boolean switchViewModelLoadingIndicationVisible = false;
    boolean switchViewModelSwitchEnabledGet = false;
    boolean switchViewModelViewEnabled = false;
    int switchViewModelIconVisibleViewVISIBLEViewINVISIBLE = 0;
    int switchViewModelSwitchVisibleViewVISIBLEViewINVISIBLE = 0;
    java.lang.String switchViewModelSubtitleGet = null;
    com.dortedex.acc.configuration.camera.SwitchViewModel switchViewModel = mSwitchViewModel;
    float switchViewModelIconAlphaValue = 0f;
    int switchViewModelSubtitleVisibleViewVISIBLEViewGONE = 0;
    boolean switchViewModelSwitchOnGet = false;
    java.lang.String switchViewModelTitleGet = null;
    boolean switchEnabledAndViewEnabled = false;

    // 0x1fff covers the thirteen bits from 0x1 to 0x1000. Most reads of the model happen inside
    // this block; the 0x40000 step after it is the exception.
    if ((dirtyFlags & 0x1fffL) != 0) {


      // 0x1804 combines 0x1000 (full refresh), 0x800 (loading property) and 0x4 (model replaced).
      // Each later mask follows the same pattern with its own field bit.
      if ((dirtyFlags & 0x1804L) != 0) {

          // read SwitchViewModel != null
          switchViewModelLoadingIndicationVisible = false;
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.loadingIndicationVisible
          switchViewModelLoadingIndicationVisible = switchViewModel.isLoadingIndicationVisible();
        }
        // Bits 0x2000 and above are set only on the local copy, to record which branch was taken.
        // Of these, only 0x40000 is read again below.
        if ((dirtyFlags & 0x1804L) != 0) {
          if (switchViewModelLoadingIndicationVisible) {
            dirtyFlags |= 0x10000L;
          }
          else {
            dirtyFlags |= 0x8000L;
          }
        }

        switchViewModelLoadingIndicationVisibleViewVISIBLEViewGONE = ((switchViewModelLoadingIndicationVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }
      if ((dirtyFlags & 0x1005L) != 0) {

          // read SwitchViewModel.iconVisible
          androidx.databinding.ObservableBoolean switchViewModelIconVisible = null;
          boolean switchViewModelIconVisibleGet = false;
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.iconVisible
          switchViewModelIconVisible = switchViewModel.iconVisible;
        }
        // Re-registering slot 0 on every pass follows the model's current iconVisible object.
        // Passing null when there is no model stops listening to the old one.
        updateRegistration(0, switchViewModelIconVisible);

        if (switchViewModelIconVisible != null) {
          // read SwitchViewModel.iconVisible.get()
          switchViewModelIconVisibleGet = switchViewModelIconVisible.get();
        }
        if ((dirtyFlags & 0x1005L) != 0) {
          if (switchViewModelIconVisibleGet) {
            dirtyFlags |= 0x400000L;
          }
          else {
            dirtyFlags |= 0x200000L;
          }
        }

        // INVISIBLE rather than GONE, so the icon keeps its space while hidden; the subtitle and
        // the progress wheel use GONE instead.
        switchViewModelIconVisibleViewVISIBLEViewINVISIBLE = ((switchViewModelIconVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
      }
      if ((dirtyFlags & 0x1006L) != 0) {

          // read SwitchViewModel.switchVisible
          androidx.databinding.ObservableBoolean switchViewModelSwitchVisible = null;
          boolean switchViewModelSwitchVisibleGet = false;
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.switchVisible
          switchViewModelSwitchVisible = switchViewModel.switchVisible;
        }
        updateRegistration(1, switchViewModelSwitchVisible);

        if (switchViewModelSwitchVisible != null) {
          // read SwitchViewModel.switchVisible.get()
          switchViewModelSwitchVisibleGet = switchViewModelSwitchVisible.get();
        }
        if ((dirtyFlags & 0x1006L) != 0) {
          if (switchViewModelSwitchVisibleGet) {
            dirtyFlags |= 0x100000L;
          }
          else {
            dirtyFlags |= 0x80000L;
          }
        }

        switchViewModelSwitchVisibleViewVISIBLEViewINVISIBLE = ((switchViewModelSwitchVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
      }
      if ((dirtyFlags & 0x100cL) != 0) {

          // read SwitchViewModel.subtitle
          androidx.databinding.ObservableField<java.lang.String> switchViewModelSubtitle = null;
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.subtitle
          switchViewModelSubtitle = switchViewModel.subtitle;
        }
        updateRegistration(3, switchViewModelSubtitle);

        if (switchViewModelSubtitle != null) {
          // read SwitchViewModel.subtitle.get()
          switchViewModelSubtitleGet = switchViewModelSubtitle.get();
        }
      }
      // Alpha comes from a plain getter, not an observable, so it is refreshed only by bit 0x400
      // (model property id 7), 0x4 or 0x1000.
      if ((dirtyFlags & 0x1404L) != 0) {

        if (switchViewModel != null) {
          // read SwitchViewModel.getIconAlphaValue()
          switchViewModelIconAlphaValue = switchViewModel.getIconAlphaValue();
        }
      }
      if ((dirtyFlags & 0x1014L) != 0) {

          // read SwitchViewModel.iconDrawable
          androidx.databinding.ObservableField<android.graphics.drawable.Drawable> switchViewModelIconDrawable = null;
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.iconDrawable
          switchViewModelIconDrawable = switchViewModel.iconDrawable;
        }
        updateRegistration(4, switchViewModelIconDrawable);

        if (switchViewModelIconDrawable != null) {
          // read SwitchViewModel.iconDrawable.get()
          switchViewModelIconDrawableGet = switchViewModelIconDrawable.get();
        }
      }
      if ((dirtyFlags & 0x1024L) != 0) {

          // read SwitchViewModel.subtitleVisible
          androidx.databinding.ObservableBoolean switchViewModelSubtitleVisible = null;
          boolean switchViewModelSubtitleVisibleGet = false;
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.subtitleVisible
          switchViewModelSubtitleVisible = switchViewModel.subtitleVisible;
        }
        updateRegistration(5, switchViewModelSubtitleVisible);

        if (switchViewModelSubtitleVisible != null) {
          // read SwitchViewModel.subtitleVisible.get()
          switchViewModelSubtitleVisibleGet = switchViewModelSubtitleVisible.get();
        }
        if ((dirtyFlags & 0x1024L) != 0) {
          if (switchViewModelSubtitleVisibleGet) {
            dirtyFlags |= 0x4000L;
          }
          else {
            dirtyFlags |= 0x2000L;
          }
        }

        switchViewModelSubtitleVisibleViewVISIBLEViewGONE = ((switchViewModelSubtitleVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
      }
      if ((dirtyFlags & 0x1044L) != 0) {

          // read SwitchViewModel.switchOn
          androidx.databinding.ObservableBoolean switchViewModelSwitchOn = null;
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.switchOn
          switchViewModelSwitchOn = switchViewModel.switchOn;
        }
        updateRegistration(6, switchViewModelSwitchOn);

        if (switchViewModelSwitchOn != null) {
          // read SwitchViewModel.switchOn.get()
          switchViewModelSwitchOnGet = switchViewModelSwitchOn.get();
        }
      }
      if ((dirtyFlags & 0x1084L) != 0) {

          // read SwitchViewModel.title
          androidx.databinding.ObservableField<java.lang.String> switchViewModelTitle = null;
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.title
          switchViewModelTitle = switchViewModel.title;
        }
        updateRegistration(7, switchViewModelTitle);

        if (switchViewModelTitle != null) {
          // read SwitchViewModel.title.get()
          switchViewModelTitleGet = switchViewModelTitle.get();
        }
      }
      // 0x1304 also includes 0x200 because the switch's final enabled state depends on viewEnabled
      // as well as on switchEnabled.
      if ((dirtyFlags & 0x1304L) != 0) {

          // read SwitchViewModel.switchEnabled
          androidx.databinding.ObservableBoolean switchViewModelSwitchEnabled = null;
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.switchEnabled
          switchViewModelSwitchEnabled = switchViewModel.switchEnabled;
        }
        updateRegistration(8, switchViewModelSwitchEnabled);

        if (switchViewModelSwitchEnabled != null) {
          // read SwitchViewModel.switchEnabled.get()
          switchViewModelSwitchEnabledGet = switchViewModelSwitchEnabled.get();
        }
        if ((dirtyFlags & 0x1304L) != 0) {
          if (switchViewModelSwitchEnabledGet) {
            // Recorded so that the step after the batch re-reads viewEnabled whenever
            // switchEnabled is true.
            dirtyFlags |= 0x40000L;
          }
          else {
            dirtyFlags |= 0x20000L;
          }
        }
      }
      if ((dirtyFlags & 0x1204L) != 0) {

          // read SwitchViewModel.viewEnabled
        switchViewModelViewEnabled = false;
        if (switchViewModel != null) {
          // read SwitchViewModel.isViewEnabled()
          switchViewModelViewEnabled = switchViewModel.isViewEnabled();
        }
      }
    }
    // batch finished
    if ((dirtyFlags & 0x40000L) != 0) {

          // read SwitchViewModel != null
        switchViewModelViewEnabled = false;
        // This read is needed when only switchEnabled changed. Trace dirty bits 0x100 with
        // switchEnabled true and viewEnabled true: 0x1204 does not match, so viewEnabled is still
        // false, but 0x40000 is set, so this re-read yields true and the switch ends up enabled.
        if ((switchViewModel) != (null)) {
          // read SwitchViewModel.viewEnabled
          switchViewModelViewEnabled = switchViewModel.isViewEnabled();
        }
    }
    if ((dirtyFlags & 0x1304L) != 0) {
      // the switch is only enabled while both the switch and the whole view are enabled
      switchEnabledAndViewEnabled = ((switchViewModelSwitchEnabledGet) ? (switchViewModelViewEnabled) : (false));
    }
    // batch finished
    if ((dirtyFlags & 0x1204L) != 0) {
      // api target 1

      this.toggleCell.setClickable(switchViewModelViewEnabled);
      // Both labels follow viewEnabled alone, as does the cell's clickability just above. The
      // switch instead uses the combined value computed earlier.
      this.toggleCellLabel.setEnabled(switchViewModelViewEnabled);
      this.toggleCellSubtitle.setEnabled(switchViewModelViewEnabled);
    }
    if ((dirtyFlags & 0x1084L) != 0) {
      // api target 1

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toggleCellLabel, switchViewModelTitleGet);
    }
    if ((dirtyFlags & 0x1804L) != 0) {
      // api target 1

      this.toggleCellProgress.setVisibility(switchViewModelLoadingIndicationVisibleViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x100cL) != 0) {
      // api target 1

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toggleCellSubtitle, switchViewModelSubtitleGet);
    }
    if ((dirtyFlags & 0x1024L) != 0) {
      // api target 1

      this.toggleCellSubtitle.setVisibility(switchViewModelSubtitleVisibleViewVISIBLEViewGONE);
    }
    // Bit 0x40 triggers this too, so a change to switchOn made on the model side moves the switch.
    // The adapter skips the call when the state already matches.
    if ((dirtyFlags & 0x1044L) != 0) {
      // api target 1

      androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.toggleCellSwitch, switchViewModelSwitchOnGet);
    }
    if ((dirtyFlags & 0x1304L) != 0) {
      // api target 1

      this.toggleCellSwitch.setEnabled(switchEnabledAndViewEnabled);
    }
    // Only a full invalidation attaches the listeners, so they are set after construction and
    // again on any later invalidateAll. Replacing the model does not reattach them; instead, the
    // listeners read mSwitchViewModel when each event arrives.
    if ((dirtyFlags & 0x1000L) != 0) {
      // api target 1

      this.toggleCellSwitch.setOnTouchListener(mCallback2);
      // The adapter merges the checked-change callback and the inverse listener, because a
      // CompoundButton holds a single OnCheckedChangeListener.
      androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.toggleCellSwitch, mCallback1, toggleCellSwitchandroidCheckedAttrChanged);
      this.toggleCellWarning.setOnClickListener(mCallback3);
    }
    if ((dirtyFlags & 0x1006L) != 0) {
      // api target 1

      this.toggleCellSwitch.setVisibility(switchViewModelSwitchVisibleViewVISIBLEViewINVISIBLE);
    }
    // View.setAlpha needs API 11, hence the build check. On older builds the icon keeps whatever
    // alpha it had.
    if ((dirtyFlags & 0x1404L) != 0) {
      // api target 1

      if (getBuildSdkInt() >= 11) {
      this.toggleCellWarning.setAlpha(switchViewModelIconAlphaValue);
      }
    }
    if ((dirtyFlags & 0x1014L) != 0) {
      // api target 1

      androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.toggleCellWarning, switchViewModelIconDrawableGet);
    }
    if ((dirtyFlags & 0x1005L) != 0) {
      // api target 1

      this.toggleCellWarning.setVisibility(switchViewModelIconVisibleViewVISIBLEViewINVISIBLE);
    }
  }
  // Listener Stub Implementations
  public final boolean _internalCallbackOnTouch(int sourceId , android.view.View callbackArg_0, android.view.MotionEvent callbackArg_1) {
    // localize variables for thread safety
    // mSwitchViewModel
    com.dortedex.acc.configuration.camera.SwitchViewModel mSwitchViewModel = this.mSwitchViewModel;
    // mSwitchViewModel != null
    boolean mSwitchViewModelJavaLangObjectNull = false;

    mSwitchViewModelJavaLangObjectNull = (mSwitchViewModel) != (null);
    if (mSwitchViewModelJavaLangObjectNull) {



      // The model's result decides whether the event is consumed; true would stop the switch from
      // seeing it.
      return mSwitchViewModel.onTouch(callbackArg_1);
    }
    // With no model the touch is not consumed, so the switch handles it as usual.
    return false;
  }
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // localize variables for thread safety
    // mSwitchViewModel
    com.dortedex.acc.configuration.camera.SwitchViewModel mSwitchViewModel = this.mSwitchViewModel;
    // mSwitchViewModel != null
    boolean mSwitchViewModelJavaLangObjectNull = false;

    mSwitchViewModelJavaLangObjectNull = (mSwitchViewModel) != (null);
    // Clicks on the warning icon are dropped while no model is set.
    if (mSwitchViewModelJavaLangObjectNull) {


      mSwitchViewModel.iconTapped();
    }
  }
  public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
    // localize variables for thread safety
    // mSwitchViewModel
    com.dortedex.acc.configuration.camera.SwitchViewModel mSwitchViewModel = this.mSwitchViewModel;
    // mSwitchViewModel != null
    boolean mSwitchViewModelJavaLangObjectNull = false;

    mSwitchViewModelJavaLangObjectNull = (mSwitchViewModel) != (null);
    if (mSwitchViewModelJavaLangObjectNull) {



      // Fires on every change of checked state, including changes made by setChecked during a
      // rebind. So switchToggled can be called with a state that came from the model itself.
      mSwitchViewModel.switchToggled(callbackArg_1);
    }
  }
}
