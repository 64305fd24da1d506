/*
 * Keeps a layout of two buttons and a progress wheel in step with a TwoBottomButtonsViewModel
 * whose fields are observable. Setting the model, or a change in any of its seven observable
 * fields, ORs a bit into mDirtyFlags under the object's lock and asks for a rebind.
 * executeBindings later takes and clears those bits and rewrites only the view properties that
 * depend on them. Each observable read during a pass is registered in a numbered slot from 0 to 7,
 * and onFieldChange maps that slot back to its bit. Clicks reach the model through two reusable
 * listener objects.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;

public class TwoBottomButtonsBindingImpl extends TwoBottomButtonsBinding  {

    /**
     * Both lookups are null because the layout has no included layouts and no views found only by
     * id, so mapBindings fills the bindings array purely from the layout's tagged views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout boundView0;
    // listeners
    private OnClickListenerImpl negativeClickListener;
    private OnClickListenerImpl1 positiveClickListener;

    /**
     * The count of 4 sizes the array that mapBindings returns. Index 0 is the root LinearLayout, 1
     * and 2 are the buttons and 3 is the progress wheel, and the private constructor casts them in
     * that order.
     */
    public TwoBottomButtonsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TwoBottomButtonsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of observable slots handed to the base class, matching the localFieldId
        // values 0 through 7 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 8
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[3]
            );
        this.boundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tags removes the layout's binding markers from the views once they are
        // mapped. setRootTag then stores this binding on the root view so it can be found from
        // that view.
        this.boundView0.setTag(null);
        this.negativeBottomButton.setTag(null);
        this.positiveBottomButton.setTag(null);
        this.positiveBottomButtonProgressWheel.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings writes every view property,
        // even before a model is set.
        invalidateAll();
    }

    /**
     * Replaces the flags with bit 0x100 rather than ORing it in, and every mask in executeBindings
     * includes that bit, so the next pass recomputes all views. For example, 0x100 & 0x150 is
     * nonzero, so the negative button's text is rewritten.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * Returns true whenever any dirty bit is set, including bits that arrive while a pass is
     * pending. The read takes the same lock that the writers use.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 36 is accepted. Any other id leaves the binding untouched and returns
     * false, so the caller knows the variable does not belong to this layout. A value of the wrong
     * type makes the cast throw.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (36 == variableId) {
            setTwoBottomButtonsViewModel((TwoBottomButtonsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Registers the model in slot 6 before storing it, so that an observable model's own change
     * notifications reach onFieldChange case 6; it then sets bit 0x40 and requests a rebind. A
     * null model unregisters slot 6. The next pass then treats every field as absent: both buttons
     * and the wheel become GONE, the buttons are disabled, their texts are null and their click
     * listeners are removed.
     */
    @Override
    public void setTwoBottomButtonsViewModel(@Nullable TwoBottomButtonsViewModel TwoBottomButtonsViewModel) {
        updateRegistration(6, TwoBottomButtonsViewModel);
        this.mTwoBottomButtonsViewModel = TwoBottomButtonsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        // Passing 36, the same id that setVariable accepts, lets observers of this binding learn
        // that its model changed.
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    /**
     * The base class routes a change here when an observable registered in a slot reports it. The
     * slot number picks the bit to set, and returning true leads to a rebind. Slots outside 0 to 7
     * return false and change nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTwoBottomButtonsViewModelPositiveButtonVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeTwoBottomButtonsViewModelPositiveButtonText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeTwoBottomButtonsViewModelProgressWheelVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeTwoBottomButtonsViewModelNegativeButtonVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeTwoBottomButtonsViewModelNegativeButtonText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeTwoBottomButtonsViewModelNegativeButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeTwoBottomButtonsViewModel((TwoBottomButtonsViewModel) object, fieldId);
            case 7 :
                return onChangeTwoBottomButtonsViewModelPositiveButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler below follows the same pattern. Only a change reported with field id 0 sets the
     * slot's bit and returns true; any other field id is ignored and returns false, so no rebind
     * is requested.
     */
    private boolean onChangeTwoBottomButtonsViewModelPositiveButtonVisible(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelPositiveButtonVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelPositiveButtonText(androidx.databinding.ObservableField<java.lang.String> TwoBottomButtonsViewModelPositiveButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelProgressWheelVisible(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelProgressWheelVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelNegativeButtonVisible(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelNegativeButtonVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelNegativeButtonText(androidx.databinding.ObservableField<java.lang.String> TwoBottomButtonsViewModelNegativeButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelNegativeButtonEnabled(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelNegativeButtonEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModel(TwoBottomButtonsViewModel TwoBottomButtonsViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelPositiveButtonEnabled(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelPositiveButtonEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases. First it reads from the model only the values whose masks overlap the
     * dirty bits, re-registering each observable in its slot. Then it writes to the views only the
     * properties whose masks overlap. Each mask combines the field's own bit with 0x40 (model
     * replaced) and 0x100 (full invalidation).
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a change that lands while views
        // are being written sets a fresh bit. A later pass handles it instead of the change being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<java.lang.String> twoBottomButtonsViewModelPositiveButtonText = null;
        com.dortedex.acc.configuration.TwoBottomButtonsViewModel twoBottomButtonsViewModel = mTwoBottomButtonsViewModel;
        boolean twoBottomButtonsViewModelProgressWheelVisibleGet = false;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelNegativeButtonVisible = null;
        androidx.databinding.ObservableField<java.lang.String> twoBottomButtonsViewModelNegativeButtonText = null;
        OnClickListenerImpl twoBottomButtonsViewModelNegativeButtonClickListenerAndroidViewViewOnClickListener = null;
        java.lang.String twoBottomButtonsViewModelPositiveButtonText1 = null;
        boolean twoBottomButtonsViewModelPositiveButtonVisibleGet = false;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelProgressWheelVisible = null;
        OnClickListenerImpl1 twoBottomButtonsViewModelPositiveButtonClickListenerAndroidViewViewOnClickListener = null;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelNegativeButtonEnabled = null;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelPositiveButtonEnabled = null;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelPositiveButtonVisible = null;
        int twoBottomButtonsViewModelPositiveButtonVisibleViewVISIBLEViewGONE = 0;
        java.lang.String twoBottomButtonsViewModelNegativeButtonText1 = null;
        boolean twoBottomButtonsViewModelNegativeButtonVisibleGet = false;
        int twoBottomButtonsViewModelNegativeButtonVisibleViewVISIBLEViewGONE = 0;
        int twoBottomButtonsViewModelProgressWheelVisibleViewVISIBLEViewGONE = 0;
        boolean twoBottomButtonsViewModelNegativeButtonEnabledGet = false;
        boolean twoBottomButtonsViewModelPositiveButtonEnabledGet = false;

        // 0x1ff covers bits 0 through 8, so this whole block is skipped when no field, model or
        // invalidation bit is set.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // 0x141 is positiveButtonVisible's bit 0x1 plus 0x40 and 0x100. For example, a change
            // to only negativeButtonText sets 0x10, which fails this test, so positive visibility
            // is neither read nor rewritten.
            if ((dirtyFlags & 0x141L) != 0) {
                    if (twoBottomButtonsViewModel != null) {
                        // read twoBottomButtonsViewModel.positiveButtonVisible
                        twoBottomButtonsViewModelPositiveButtonVisible = twoBottomButtonsViewModel.positiveButtonVisible;
                    }
                    // Re-registering on every pass keeps slot 0 pointed at the current model's
                    // field. If the model is null, the local stays null and the slot is
                    // unregistered, so a replaced model's old field stops triggering rebinds.
                    updateRegistration(0, twoBottomButtonsViewModelPositiveButtonVisible);


                    // With a null field the boolean keeps its default of false, so the button ends
                    // up GONE instead of the read throwing.
                    if (twoBottomButtonsViewModelPositiveButtonVisible != null) {
                        // read twoBottomButtonsViewModel.positiveButtonVisible.get()
                        twoBottomButtonsViewModelPositiveButtonVisibleGet = twoBottomButtonsViewModelPositiveButtonVisible.get();
                    }
                if((dirtyFlags & 0x141L) != 0) {
                    if(twoBottomButtonsViewModelPositiveButtonVisibleGet) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read twoBottomButtonsViewModel.positiveButtonVisible.get() ? View.VISIBLE : View.GONE
                    twoBottomButtonsViewModelPositiveButtonVisibleViewVISIBLEViewGONE = ((twoBottomButtonsViewModelPositiveButtonVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The text is passed on as is, so a null model or a null field gives null to setText
            // below.
            if ((dirtyFlags & 0x142L) != 0) {
                    if (twoBottomButtonsViewModel != null) {
                        // read twoBottomButtonsViewModel.positiveButtonText
                        twoBottomButtonsViewModelPositiveButtonText = twoBottomButtonsViewModel.positiveButtonText;
                    }
                    updateRegistration(1, twoBottomButtonsViewModelPositiveButtonText);


                    if (twoBottomButtonsViewModelPositiveButtonText != null) {
                        // read twoBottomButtonsViewModel.positiveButtonText.get()
                        twoBottomButtonsViewModelPositiveButtonText1 = twoBottomButtonsViewModelPositiveButtonText.get();
                    }
            }
            // Follows the same path as positive visibility, using bit 0x4 and slot 2, to decide
            // whether the progress wheel is VISIBLE or GONE.
            if ((dirtyFlags & 0x144L) != 0) {
                    if (twoBottomButtonsViewModel != null) {
                        // read twoBottomButtonsViewModel.progressWheelVisible
                        twoBottomButtonsViewModelProgressWheelVisible = twoBottomButtonsViewModel.progressWheelVisible;
                    }
                    updateRegistration(2, twoBottomButtonsViewModelProgressWheelVisible);


                    if (twoBottomButtonsViewModelProgressWheelVisible != null) {
                        // read twoBottomButtonsViewModel.progressWheelVisible.get()
                        twoBottomButtonsViewModelProgressWheelVisibleGet = twoBottomButtonsViewModelProgressWheelVisible.get();
                    }
                if((dirtyFlags & 0x144L) != 0) {
                    if(twoBottomButtonsViewModelProgressWheelVisibleGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read twoBottomButtonsViewModel.progressWheelVisible.get() ? View.VISIBLE : View.GONE
                    twoBottomButtonsViewModelProgressWheelVisibleViewVISIBLEViewGONE = ((twoBottomButtonsViewModelProgressWheelVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The listeners depend only on the model itself, so only bits 0x40 and 0x100 select
            // this block. Each listener object is created once and reused across passes, and
            // setValue points it at the current model. When the model is null, setValue is skipped
            // and the locals stay null, which detaches click handling in the write phase.
            if ((dirtyFlags & 0x140L) != 0) {
                    if (twoBottomButtonsViewModel != null) {
                        // read (twoBottomButtonsViewModel::onNegativeClick)
                        twoBottomButtonsViewModelNegativeButtonClickListenerAndroidViewViewOnClickListener = (((negativeClickListener == null) ? (negativeClickListener = new OnClickListenerImpl()) : negativeClickListener).setValue(twoBottomButtonsViewModel));
                    }
                    if (twoBottomButtonsViewModel != null) {
                        // read (twoBottomButtonsViewModel::onPositiveClick)
                        twoBottomButtonsViewModelPositiveButtonClickListenerAndroidViewViewOnClickListener = (((positiveClickListener == null) ? (positiveClickListener = new OnClickListenerImpl1()) : positiveClickListener).setValue(twoBottomButtonsViewModel));
                    }
            }
            if ((dirtyFlags & 0x148L) != 0) {
                    if (twoBottomButtonsViewModel != null) {
                        // read twoBottomButtonsViewModel.negativeButtonVisible
                        twoBottomButtonsViewModelNegativeButtonVisible = twoBottomButtonsViewModel.negativeButtonVisible;
                    }
                    // Slot 3 holds negativeButtonVisible. A false or absent value maps to GONE,
                    // which hides the button and also frees its layout space.
                    updateRegistration(3, twoBottomButtonsViewModelNegativeButtonVisible);


                    if (twoBottomButtonsViewModelNegativeButtonVisible != null) {
                        // read twoBottomButtonsViewModel.negativeButtonVisible.get()
                        twoBottomButtonsViewModelNegativeButtonVisibleGet = twoBottomButtonsViewModelNegativeButtonVisible.get();
                    }
                if((dirtyFlags & 0x148L) != 0) {
                    if(twoBottomButtonsViewModelNegativeButtonVisibleGet) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read twoBottomButtonsViewModel.negativeButtonVisible.get() ? View.VISIBLE : View.GONE
                    twoBottomButtonsViewModelNegativeButtonVisibleViewVISIBLEViewGONE = ((twoBottomButtonsViewModelNegativeButtonVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x150L) != 0) {
                    if (twoBottomButtonsViewModel != null) {
                        // read twoBottomButtonsViewModel.negativeButtonText
                        twoBottomButtonsViewModelNegativeButtonText = twoBottomButtonsViewModel.negativeButtonText;
                    }
                    updateRegistration(4, twoBottomButtonsViewModelNegativeButtonText);


                    if (twoBottomButtonsViewModelNegativeButtonText != null) {
                        // read twoBottomButtonsViewModel.negativeButtonText.get()
                        twoBottomButtonsViewModelNegativeButtonText1 = twoBottomButtonsViewModelNegativeButtonText.get();
                    }
            }
            // The enabled state is used without conversion. An absent field leaves false, so with
            // no model the negative button is disabled.
            if ((dirtyFlags & 0x160L) != 0) {
                    if (twoBottomButtonsViewModel != null) {
                        // read twoBottomButtonsViewModel.negativeButtonEnabled
                        twoBottomButtonsViewModelNegativeButtonEnabled = twoBottomButtonsViewModel.negativeButtonEnabled;
                    }
                    updateRegistration(5, twoBottomButtonsViewModelNegativeButtonEnabled);


                    if (twoBottomButtonsViewModelNegativeButtonEnabled != null) {
                        // read twoBottomButtonsViewModel.negativeButtonEnabled.get()
                        twoBottomButtonsViewModelNegativeButtonEnabledGet = twoBottomButtonsViewModelNegativeButtonEnabled.get();
                    }
            }
            // 0x1c0 is 0x80 for positiveButtonEnabled plus 0x40 and 0x100. Its slot is 7, the
            // highest one, which is why the base constructor was told there are 8 slots.
            if ((dirtyFlags & 0x1c0L) != 0) {
                    if (twoBottomButtonsViewModel != null) {
                        // read twoBottomButtonsViewModel.positiveButtonEnabled
                        twoBottomButtonsViewModelPositiveButtonEnabled = twoBottomButtonsViewModel.positiveButtonEnabled;
                    }
                    updateRegistration(7, twoBottomButtonsViewModelPositiveButtonEnabled);


                    if (twoBottomButtonsViewModelPositiveButtonEnabled != null) {
                        // read twoBottomButtonsViewModel.positiveButtonEnabled.get()
                        twoBottomButtonsViewModelPositiveButtonEnabledGet = twoBottomButtonsViewModelPositiveButtonEnabled.get();
                    }
            }
        }
        // Write phase. Each test repeats the mask used when reading, so a view property is touched
        // only when the value above was freshly computed. Otherwise the locals still hold their
        // defaults of false, null or 0, and writing those would wrongly clear the views.
        if ((dirtyFlags & 0x160L) != 0) {

            this.negativeBottomButton.setEnabled(twoBottomButtonsViewModelNegativeButtonEnabledGet);
        }
        if ((dirtyFlags & 0x140L) != 0) {

            // Both buttons share the 0x140 mask, so their listeners are always replaced together,
            // or both removed when the model is null.
            this.negativeBottomButton.setOnClickListener(twoBottomButtonsViewModelNegativeButtonClickListenerAndroidViewViewOnClickListener);
            this.positiveBottomButton.setOnClickListener(twoBottomButtonsViewModelPositiveButtonClickListenerAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x150L) != 0) {

            // TextViewBindingAdapter.setText skips the call when the button already shows equal
            // text, avoiding a redundant update.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.negativeBottomButton, twoBottomButtonsViewModelNegativeButtonText1);
        }
        if ((dirtyFlags & 0x148L) != 0) {

            this.negativeBottomButton.setVisibility(twoBottomButtonsViewModelNegativeButtonVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            this.positiveBottomButton.setEnabled(twoBottomButtonsViewModelPositiveButtonEnabledGet);
        }
        if ((dirtyFlags & 0x142L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.positiveBottomButton, twoBottomButtonsViewModelPositiveButtonText1);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            this.positiveBottomButton.setVisibility(twoBottomButtonsViewModelPositiveButtonVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x144L) != 0) {

            // The wheel's visibility is written independently of the positive button's visibility,
            // so both can be VISIBLE at the same time.
            this.positiveBottomButtonProgressWheel.setVisibility(twoBottomButtonsViewModelProgressWheelVisibleViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The model that negative-button clicks are forwarded to. It is replaced on each pass that
         * calls setValue.
         */
        private com.dortedex.acc.configuration.TwoBottomButtonsViewModel value;
        /**
         * Returns null instead of itself for a null model, so the result can go straight to
         * setOnClickListener and clear the listener.
         */
        public OnClickListenerImpl setValue(com.dortedex.acc.configuration.TwoBottomButtonsViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // Hands the clicked view to the model's onNegativeClick.
            this.value.onNegativeClick(view); 
        }
    }
    /**
     * Mirrors OnClickListenerImpl but forwards to onPositiveClick and is attached to the positive
     * button.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dortedex.acc.configuration.TwoBottomButtonsViewModel value;
        public OnClickListenerImpl1 setValue(com.dortedex.acc.configuration.TwoBottomButtonsViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            this.value.onPositiveClick(view); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): twoBottomButtonsViewModel.positiveButtonVisible
        flag 1 (0x2L): twoBottomButtonsViewModel.positiveButtonText
        flag 2 (0x4L): twoBottomButtonsViewModel.progressWheelVisible
        flag 3 (0x8L): twoBottomButtonsViewModel.negativeButtonVisible
        flag 4 (0x10L): twoBottomButtonsViewModel.negativeButtonText
        flag 5 (0x20L): twoBottomButtonsViewModel.negativeButtonEnabled
        flag 6 (0x40L): twoBottomButtonsViewModel
        flag 7 (0x80L): twoBottomButtonsViewModel.positiveButtonEnabled
        flag 8 (0x100L): null
        flag 9 (0x200L): twoBottomButtonsViewModel.positiveButtonVisible.get() ? View.VISIBLE : View.GONE
        flag 10 (0x400L): twoBottomButtonsViewModel.positiveButtonVisible.get() ? View.VISIBLE : View.GONE
        flag 11 (0x800L): twoBottomButtonsViewModel.negativeButtonVisible.get() ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): twoBottomButtonsViewModel.negativeButtonVisible.get() ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): twoBottomButtonsViewModel.progressWheelVisible.get() ? View.VISIBLE : View.GONE
        flag 14 (0x4000L): twoBottomButtonsViewModel.progressWheelVisible.get() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
