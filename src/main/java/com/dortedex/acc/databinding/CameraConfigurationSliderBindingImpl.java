/*
 * Binds an FPS slider row to two view models. The slider model supplies the seek bar's maximum,
 * its progress, the title text, the value label text and an enabled flag. The switch model's
 * switchOn value hides the value label and disables the controls. Setters and observed-field
 * callbacks only OR bits into mDirtyFlags and request a rebind; executeBindings later snapshots
 * and clears those bits and updates the views whose inputs changed. User drags flow the other way:
 * the seek-bar listeners report them to the slider model, and an inverse listener writes progress
 * into seekbarProgress.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel;

public class CameraConfigurationSliderBindingImpl extends CameraConfigurationSliderBinding {

    /**
     * Both tables are null, so mapBindings has no include or id-only view tables to consult when
     * it locates the bound views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // variables
    private CameraConfigurationSliderBindingImpl.OnStopTrackingTouchImpl mSliderModelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch;
    /**
     * Both listener wrappers are created on the first bind with a non-null slider model and then
     * reused, with setValue pointing them at each new model.
     */
    private CameraConfigurationSliderBindingImpl.OnProgressChangedImpl mSliderModelOnValueChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener sliderandroidProgressAttrChanged = new androidx.databinding.InverseBindingListener() {
        // The seek-bar adapter calls this when progress changes, and it copies the bar's current
        // progress into sliderModel.seekbarProgress. If the model or that field is null, the value
        // is dropped.
        @Override
        public void onChange() {
            // Inverse of sliderModel.seekbarProgress
            //         is sliderModel.seekbarProgress.set((int) callbackArg_0)
            int callbackArg_0 = slider.getProgress();
            // localize variables for thread safety
            // sliderModel.seekbarProgress != null
            boolean sliderModelJavaLangObjectNull = false;
            // sliderModel
            FpsSliderViewModel sliderModel = mSliderModel;
            // sliderModel.seekbarProgress
            androidx.databinding.ObservableInt sliderModelSeekbarProgress = null;
            // sliderModel != null
            boolean sliderModelJavaLangObjectNull1 = false;



            sliderModelJavaLangObjectNull1 = (sliderModel) != (null);
            if (sliderModelJavaLangObjectNull1) {


                sliderModelJavaLangObjectNull = ((sliderModel.seekbarProgress) != (null));
                if (sliderModelJavaLangObjectNull) {




                    // When the value actually changes, set notifies its observers. That includes
                    // this binding's own registration on local field 1, which marks bit 0x2 so the
                    // next pass re-applies the progress to the bar.
                    sliderModelSeekbarProgress = sliderModel.seekbarProgress;











                    ((androidx.databinding.ObservableInt) sliderModelSeekbarProgress).set(callbackArg_0);
                }
            }
        }
    };

    /**
     * mapBindings scans the inflated tree for the 4 bound views and returns them in an array whose
     * slots the private constructor casts by position.
     */
    public CameraConfigurationSliderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationSliderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observed local slots, ids 0 to 6, shared by updateRegistration and
        // onFieldChange. Array slots are 0 the root RelativeLayout, 1 the title label, 2 the value
        // label and 3 the seek bar.
        super(bindingComponent, root, 7
            , (android.widget.SeekBar) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The tags that let mapBindings find these views are cleared now that the views are held
        // in fields.
        this.slider.setTag(null);
        this.sliderSetting.setTag(null);
        this.sliderTitleLabel.setTag(null);
        this.sliderValueLabel.setTag(null);
        // Attaching the binding to the root lets later lookups on that view return this instance.
        setRootTag(root);
        // Schedules the first full pass so every view gets its initial values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are replaced rather than ORed: 0x100 is the catch-all bit, and every
                // mask in executeBindings includes it, so it alone makes every view update.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a rebind is owed; executeBindings zeroes the word when it
            // starts.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false, changing nothing, for any id other than the two handled. A value of the wrong
     * type fails the cast with ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 34: switchViewModel
        if (34 == variableId) {
            setSwitchViewModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel) variable);
        }
        // 30: sliderModel
        else if (30 == variableId) {
            setSliderModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSwitchViewModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel SwitchViewModel) {
        // Moves observation to the new switch model, so its own notifications arrive in
        // onFieldChange as local field 2. Passing null just drops the old registration.
        updateRegistration(2, SwitchViewModel);
        this.mSwitchViewModel = SwitchViewModel;
        synchronized(this) {
            // 0x4 belongs to masks 0x124 and 0x1e4, so the value label's visibility and the
            // enabled state of the seek bar and both labels are recomputed.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    public void setSliderModel(@Nullable FpsSliderViewModel SliderModel) {
        // Observes the slider model as local field 6, so its whole-object and viewEnabled
        // notifications reach onChangeSliderModel.
        updateRegistration(6, SliderModel);
        this.mSliderModel = SliderModel;
        synchronized(this) {
            // 0x40 is in every slider mask (0x141, 0x140, 0x142, 0x148, 0x150, 0x1e4, 0x1c0). A
            // new slider model therefore re-reads every slider field and re-registers each nested
            // observable.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a notification by the local slot id given to updateRegistration. A handler
        // returns true only for property ids that affect a binding, and a true result is what
        // makes the base class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeSliderModelSeekbarSteps((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeSliderModelSeekbarProgress((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeSwitchViewModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel) object, fieldId);
            case 3 :
                return onChangeSliderModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeSliderModelSeekbarValueLabel((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeSwitchViewModelSwitchOn((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeSliderModel((FpsSliderViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSliderModelSeekbarSteps(androidx.databinding.ObservableInt SliderModelSeekbarSteps, int fieldId) {
        // fieldId 0 is the whole-value change an observable wrapper raises, so it marks this
        // field's bit; any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSliderModelSeekbarProgress(androidx.databinding.ObservableInt SliderModelSeekbarProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModel(com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel SwitchViewModel, int fieldId) {
        // Only whole-object changes of the switch model matter here; changes to its switchOn value
        // arrive separately through local slot 5.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSliderModelTitle(androidx.databinding.ObservableField<java.lang.String> SliderModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSliderModelSeekbarValueLabel(androidx.databinding.ObservableField<java.lang.String> SliderModelSeekbarValueLabel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModelSwitchOn(androidx.databinding.ObservableBoolean SwitchViewModelSwitchOn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSliderModel(FpsSliderViewModel SliderModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // 44: viewEnabled
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The dirty word is snapshotted and zeroed under the lock, so a change arriving while
        // views update sets fresh bits and schedules another pass instead of being lost. Bits are
        // 0x1 steps, 0x2 progress, 0x4 switch model, 0x8 title, 0x10 value label, 0x20 switchOn,
        // 0x40 slider model, 0x80 viewEnabled and 0x100 everything. Bits 0x200 to 0x1000 exist
        // only in this local copy.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int sliderModelSeekbarStepsGet = 0;
        int sliderModelSeekbarProgressGet = 0;
        OnStopTrackingTouchImpl sliderModelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch = null;
        com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel switchViewModel = mSwitchViewModel;
        androidx.databinding.ObservableBoolean switchViewModelSwitchOn = null;
        OnProgressChangedImpl sliderModelOnValueChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged = null;
        FpsSliderViewModel sliderModel = mSliderModel;
        java.lang.String sliderModelSeekbarValueLabelGet = null;
        boolean switchViewModelSwitchOnGet = false;
        boolean switchViewModelSwitchOnGetNot = false;
        int switchViewModelSwitchOnViewVISIBLEViewINVISIBLE = 0;
        java.lang.String sliderModelTitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> sliderModelSeekbarValueLabel = null;
        boolean sliderModelViewEnabled = false;
        androidx.databinding.ObservableField<java.lang.String> sliderModelTitle = null;
        androidx.databinding.ObservableInt sliderModelSeekbarProgress = null;
        androidx.databinding.ObservableInt sliderModelSeekbarSteps = null;
        boolean sliderModelViewEnabledSwitchViewModelSwitchOnGetNot = false;

        // 0x124 means switch model, switchOn or a full invalidation. switchOn is re-registered on
        // slot 5 and read, and it defaults to false, which leaves the label visible, when the
        // model or field is null.
        if ((dirtyFlags & 0x124L) != 0) {



                if (switchViewModel != null) {
                    // read switchViewModel.switchOn
                    switchViewModelSwitchOn = switchViewModel.switchOn;
                }
                updateRegistration(5, switchViewModelSwitchOn);


                if (switchViewModelSwitchOn != null) {
                    // read switchViewModel.switchOn.get()
                    switchViewModelSwitchOnGet = switchViewModelSwitchOn.get();
                }


                // read !switchViewModel.switchOn.get()
                switchViewModelSwitchOnGetNot = !switchViewModelSwitchOnGet;
            if((dirtyFlags & 0x124L) != 0) {
                if(switchViewModelSwitchOnGetNot) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }


                // read !switchViewModel.switchOn.get() ? View.VISIBLE : View.INVISIBLE
                switchViewModelSwitchOnViewVISIBLEViewINVISIBLE = ((switchViewModelSwitchOnGetNot) ? (View.VISIBLE) : (View.INVISIBLE));
        }
        // 0x1ff covers every observed input. Inside it, each slider field is read only when its
        // own bit, the slider-model bit 0x40 or the full bit 0x100 is set.
        if ((dirtyFlags & 0x1ffL) != 0) {


                if ((dirtyFlags & 0x141L) != 0) {


                        if (sliderModel != null) {
                            // read sliderModel.seekbarSteps
                            sliderModelSeekbarSteps = sliderModel.seekbarSteps;
                        }
                        // Re-registering steps on slot 0 each pass keeps observation on the
                        // current model's field, so a later set marks 0x1.
                        updateRegistration(0, sliderModelSeekbarSteps);


                        if (sliderModelSeekbarSteps != null) {
                            // read sliderModel.seekbarSteps.get()
                            sliderModelSeekbarStepsGet = sliderModelSeekbarSteps.get();
                        }
                }
                // The listeners depend only on the model reference, so they are refreshed only for
                // 0x140. With a null model both stay null and the seek bar gets no stop or
                // progress callbacks.
                if ((dirtyFlags & 0x140L) != 0) {

                        if (sliderModel != null) {
                            if (mSliderModelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch == null) {
                                mSliderModelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch = new OnStopTrackingTouchImpl();
                            }
                            sliderModelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch = mSliderModelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch.setValue(sliderModel);

                            if (mSliderModelOnValueChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged == null) {
                                mSliderModelOnValueChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged = new OnProgressChangedImpl();
                            }
                            sliderModelOnValueChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged = mSliderModelOnValueChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged.setValue(sliderModel);
                        }
                }
                if ((dirtyFlags & 0x142L) != 0) {


                        if (sliderModel != null) {
                            // read sliderModel.seekbarProgress
                            sliderModelSeekbarProgress = sliderModel.seekbarProgress;
                        }
                        // Progress is observed on slot 1 and defaults to 0 when the model or field
                        // is null.
                        updateRegistration(1, sliderModelSeekbarProgress);


                        if (sliderModelSeekbarProgress != null) {
                            // read sliderModel.seekbarProgress.get()
                            sliderModelSeekbarProgressGet = sliderModelSeekbarProgress.get();
                        }
                }
                if ((dirtyFlags & 0x148L) != 0) {


                        if (sliderModel != null) {
                            // read sliderModel.title
                            sliderModelTitle = sliderModel.title;
                        }
                        // Title and value label text stay null when the model or its field is
                        // missing, and that null is passed on to setText.
                        updateRegistration(3, sliderModelTitle);


                        if (sliderModelTitle != null) {
                            // read sliderModel.title.get()
                            sliderModelTitleGet = sliderModelTitle.get();
                        }
                }
                if ((dirtyFlags & 0x150L) != 0) {


                        if (sliderModel != null) {
                            // read sliderModel.seekbarValueLabel
                            sliderModelSeekbarValueLabel = sliderModel.seekbarValueLabel;
                        }
                        updateRegistration(4, sliderModelSeekbarValueLabel);


                        if (sliderModelSeekbarValueLabel != null) {
                            // read sliderModel.seekbarValueLabel.get()
                            sliderModelSeekbarValueLabelGet = sliderModelSeekbarValueLabel.get();
                        }
                }
                // viewEnabled is read even when only a switch bit fired, because the enabled
                // expression combines both models. A null slider model gives false.
                if ((dirtyFlags & 0x1e4L) != 0) {


                        if (sliderModel != null) {
                            // read sliderModel.viewEnabled
                            sliderModelViewEnabled = sliderModel.isViewEnabled();
                        }
                    // 0x1000 marks viewEnabled true, which triggers the switchOn read below; 0x800
                    // marks it false.
                    if((dirtyFlags & 0x1e4L) != 0) {
                        if(sliderModelViewEnabled) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                }
        }

        // Consider dirty = 0x40: the 0x124 block was skipped and not-switchOn still holds its
        // default false. So when viewEnabled is true, switchOn is read here to get its real value.
        // When viewEnabled is false the switch state cannot change the result and is not read.
        if ((dirtyFlags & 0x1000L) != 0) {



                if (switchViewModel != null) {
                    // read switchViewModel.switchOn
                    switchViewModelSwitchOn = switchViewModel.switchOn;
                }
                updateRegistration(5, switchViewModelSwitchOn);


                if (switchViewModelSwitchOn != null) {
                    // read switchViewModel.switchOn.get()
                    switchViewModelSwitchOnGet = switchViewModelSwitchOn.get();
                }


                // read !switchViewModel.switchOn.get()
                switchViewModelSwitchOnGetNot = !switchViewModelSwitchOnGet;
            if((dirtyFlags & 0x124L) != 0) {
                if(switchViewModelSwitchOnGetNot) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
        }

        // The controls are enabled only when viewEnabled is true and switchOn is false.
        // viewEnabled true with switchOn true gives false, and viewEnabled false gives false
        // whatever the switch is.
        if ((dirtyFlags & 0x1e4L) != 0) {

                // read sliderModel.viewEnabled ? !switchViewModel.switchOn.get() : false
                sliderModelViewEnabledSwitchViewModelSwitchOnGetNot = ((sliderModelViewEnabled) ? (switchViewModelSwitchOnGetNot) : (false));
        }
        if ((dirtyFlags & 0x1e4L) != 0) {
            this.slider.setEnabled(sliderModelViewEnabledSwitchViewModelSwitchOnGetNot);
            this.sliderTitleLabel.setEnabled(sliderModelViewEnabledSwitchViewModelSwitchOnGetNot);
            this.sliderValueLabel.setEnabled(sliderModelViewEnabledSwitchViewModelSwitchOnGetNot);
        }
        // The range runs from 0 to seekbarSteps. When both bits are dirty, max is set before
        // progress, so a progress above the old max is applied against the new one.
        if ((dirtyFlags & 0x141L) != 0) {

            this.slider.setMax(sliderModelSeekbarStepsGet);
        }
        if ((dirtyFlags & 0x142L) != 0) {

            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.slider, sliderModelSeekbarProgressGet);
        }
        if ((dirtyFlags & 0x140L) != 0) {

            // Attaches the cached stop and progress wrappers plus the inverse listener that writes
            // user progress back into the model; no start-tracking handler is supplied.
            androidx.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.slider, (androidx.databinding.adapters.SeekBarBindingAdapter.OnStartTrackingTouch)null, sliderModelOnStopTrackingTouchAndroidxDatabindingAdaptersSeekBarBindingAdapterOnStopTrackingTouch, (androidx.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged)sliderModelOnValueChangedAndroidxDatabindingAdaptersSeekBarBindingAdapterOnProgressChanged, sliderandroidProgressAttrChanged);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            // The row root's clickability follows viewEnabled alone. Mask 0x1c0 holds no switch
            // bits, so switchOn never affects it.
            this.sliderSetting.setClickable(sliderModelViewEnabled);
        }
        if ((dirtyFlags & 0x148L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sliderTitleLabel, sliderModelTitleGet);
        }
        if ((dirtyFlags & 0x150L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sliderValueLabel, sliderModelSeekbarValueLabelGet);
        }
        // The value label is VISIBLE while switchOn is false and INVISIBLE, still keeping its
        // layout space, while it is true.
        if ((dirtyFlags & 0x124L) != 0) {

            this.sliderValueLabel.setVisibility(switchViewModelSwitchOnViewVISIBLEViewINVISIBLE);
        }
    }
    // Listener Stub Implementations
    public static class OnStopTrackingTouchImpl implements androidx.databinding.adapters.SeekBarBindingAdapter.OnStopTrackingTouch{
        private FpsSliderViewModel value;
        /**
         * Returns null for a null model, so the adapter receives no listener; otherwise it returns
         * this same reused instance.
         */
        public OnStopTrackingTouchImpl setValue(FpsSliderViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
            // value is non-null whenever this instance reaches the seek bar, since setValue
            // returns null instead of the instance for a null model.
            value.onStopTrackingTouch(seekBar);
        }
    }
    /**
     * Forwards each progress change, including the fromUser flag, to the slider model's
     * onValueChanged.
     */
    public static class OnProgressChangedImpl implements androidx.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged{
        private FpsSliderViewModel value;
        public OnProgressChangedImpl setValue(FpsSliderViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
            value.onValueChanged(seekBar, progress, fromUser);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
