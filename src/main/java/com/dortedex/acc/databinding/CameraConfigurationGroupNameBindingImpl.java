/*
 * Binds a camera-name row to a CameraNameViewModel and a CameraConfigurationFragment click
 * handler. The setters and the change callbacks set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the object lock, then reads the view
 * model and writes the name text, the enabled state and a click listener onto the views. The
 * constructor maps three views, clears their tags and calls invalidateAll, so the first pass
 * writes every view. Two observable slots are tracked: slot 0 for the cameraNameText field and
 * slot 1 for the view model itself.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class CameraConfigurationGroupNameBindingImpl extends CameraConfigurationGroupNameBinding {

    /**
     * Both tables are null because the layout has no included layouts and no views that are known
     * only by id.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Inner row that receives the click listener; its clickability follows the view model's
     * viewEnabled value.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    // listeners
    private OnClickListenerImpl mCameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener;

    /**
     * mapBindings collects three views into an array indexed by binding position: 0 and 1 are the
     * LinearLayouts and 2 is the camera-name TextView.
     */
    public CameraConfigurationGroupNameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationGroupNameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots, matching localFieldId 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[2]
            );
        // Each mapped view's tag is cleared once it has been found.
        this.cameraNameTextView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Sets the full-refresh flag, so the first executeBindings writes every view even before
        // any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is flag 4, and every mask in executeBindings (0x1f, 0x1e, 0x1a, 0x13)
                // contains it, so a full invalidate refreshes the text, the enabled state and the
                // listener.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than 35 and 4, so the caller can tell that the variable
        // does not belong to this layout.
        boolean variableSet = true;
        // 35: textFieldViewModel
        if (35 == variableId) {
            setTextFieldViewModel((com.dortedex.acc.configuration.camera.name.CameraNameViewModel) variable);
        }
        // 4: cameraNameClickListener
        else if (4 == variableId) {
            setCameraNameClickListener((com.dortedex.acc.configuration.camera.CameraConfigurationFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTextFieldViewModel(@Nullable com.dortedex.acc.configuration.camera.name.CameraNameViewModel TextFieldViewModel) {
        // Moves observation slot 1 to the new model, so later change notifications from it arrive
        // in onFieldChange with localFieldId 1.
        updateRegistration(1, TextFieldViewModel);
        this.mTextFieldViewModel = TextFieldViewModel;
        synchronized(this) {
            // 0x2 falls inside masks 0x1e and 0x13, so a new model triggers a re-read of both
            // viewEnabled and cameraNameText, and the listener is rebuilt.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    @Override
    public void setCameraNameClickListener(@Nullable com.dortedex.acc.configuration.camera.CameraConfigurationFragment CameraNameClickListener) {
        // The fragment is not observed; only bit 0x4 is set. That bit is inside 0x1e but not 0x1a
        // or 0x13, so only the click listener and setOnClick are reapplied.
        this.mCameraNameClickListener = CameraNameClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot ids come from updateRegistration. Returning true tells the base class the change is
        // relevant and a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeTextFieldViewModelCameraNameText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeTextFieldViewModel((com.dortedex.acc.configuration.camera.name.CameraNameViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTextFieldViewModelCameraNameText(androidx.databinding.ObservableField<java.lang.String> TextFieldViewModelCameraNameText, int fieldId) {
        // 0: any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x1 is covered only by 0x1f and 0x13, so a text change re-reads and re-sets
                    // just the TextView text.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTextFieldViewModel(com.dortedex.acc.configuration.camera.name.CameraNameViewModel TextFieldViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 44: viewEnabled
        else if (fieldId == 44) {
            synchronized(this) {
                    // 0x8 lies in 0x1a and 0x1e, so toggling viewEnabled reapplies setEnabled and
                    // setOnClick but leaves the text alone.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and zeroed in one locked step, so a change that lands during this
        // pass sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dortedex.acc.configuration.camera.name.CameraNameViewModel textFieldViewModel = mTextFieldViewModel;
        java.lang.String textFieldViewModelCameraNameText1 = null;
        // Stays false when the view model is null, which disables the TextView and makes the row
        // unclickable.
        boolean textFieldViewModelViewEnabled = false;
        com.dortedex.acc.configuration.camera.CameraConfigurationFragment cameraNameClickListener = mCameraNameClickListener;
        OnClickListenerImpl cameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener = null;
        androidx.databinding.ObservableField<java.lang.String> textFieldViewModelCameraNameText = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x1eL) != 0) {
                    if (textFieldViewModel != null) {
                        // read textFieldViewModel.viewEnabled
                        textFieldViewModelViewEnabled = textFieldViewModel.isViewEnabled();
                    }
            }
            if ((dirtyFlags & 0x13L) != 0) {

                    if (textFieldViewModel != null) {
                        // read textFieldViewModel.cameraNameText
                        textFieldViewModelCameraNameText = textFieldViewModel.cameraNameText;
                    }
                    // Re-points slot 0 at the model's current cameraNameText field, or at null, so
                    // set() calls on that field reach onChangeTextFieldViewModelCameraNameText.
                    updateRegistration(0, textFieldViewModelCameraNameText);


                    // A null field or null model leaves the text null.
                    if (textFieldViewModelCameraNameText != null) {
                        // read textFieldViewModel.cameraNameText.get()
                        textFieldViewModelCameraNameText1 = textFieldViewModelCameraNameText.get();
                    }
            }
        }
        if ((dirtyFlags & 0x1eL) != 0) {

            // With no fragment, the local listener stays null and setOnClick below receives null.
            if (cameraNameClickListener != null) {
                // reuse the cached listener stub
                if (mCameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener == null) {
                    mCameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                // The cached stub is reused across passes; setValue only swaps the fragment it
                // forwards to.
                cameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener = mCameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener.setValue(cameraNameClickListener);
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            this.cameraNameTextView.setEnabled(textFieldViewModelViewEnabled);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cameraNameTextView, textFieldViewModelCameraNameText1);
        }
        if ((dirtyFlags & 0x1eL) != 0) {

            // Passes the listener together with viewEnabled as the clickable flag; for example,
            // viewEnabled false keeps the listener attached but makes the row unclickable.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.mboundView1, cameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener, textFieldViewModelViewEnabled);
        }
    }

    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Fragment that receives the clicks; it is replaced on each rebind that has bit 0x4 or 0x2
         * set.
         */
        private com.dortedex.acc.configuration.camera.CameraConfigurationFragment value;
        public OnClickListenerImpl setValue(com.dortedex.acc.configuration.camera.CameraConfigurationFragment value) {
            this.value = value;
            // Returns null for a null fragment, so the view gets no listener rather than a stub
            // with nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view unchanged to the fragment's onClickCameraName.
            this.value.onClickCameraName(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): textFieldViewModel.cameraNameText
        flag 1 (0x2L): textFieldViewModel
        flag 2 (0x4L): cameraNameClickListener
        flag 3 (0x8L): textFieldViewModel.viewEnabled
        flag 4 (0x10L): null
    flag mapping end*/
}
