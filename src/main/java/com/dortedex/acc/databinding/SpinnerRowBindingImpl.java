package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel;

/**
 * Binds spinner_row. Layout contract: the root is the TextView row_text, tagged
 * "layout/spinner_row_0", with enabled from resolutionModel.viewEnabled (property 44), like the
 * spinner and label of camera_configuration_spinner. Dirty bits: 0x1 model, 0x2 viewEnabled, 0x4
 * full rebind.
 */
public class SpinnerRowBindingImpl extends SpinnerRowBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    // listeners

    public SpinnerRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot: the root, which is the row text itself.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private SpinnerRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: 0 watches the resolution model.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[0]
            );
        this.rowText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-rebind bit; it is part of every mask in executeBindings.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 26: resolutionModel
        if (26 == variableId) {
            setResolutionModel((ResolutionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setResolutionModel(@Nullable ResolutionViewModel ResolutionModel) {
        // Registration comes before the field is assigned, so the observer moves from the old
        // model to the new one.
        updateRegistration(0, ResolutionModel);
        this.mResolutionModel = ResolutionModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeResolutionModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeResolutionModel(com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel ResolutionModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 44: viewEnabled
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean resolutionModelViewEnabled = false;
        ResolutionViewModel resolutionModel = mResolutionModel;

        // 0x7 is 0x1, 0x2 and 0x4 together: model replaced, viewEnabled changed, or full rebind.
        if ((dirtyFlags & 0x7L) != 0) {



                if (resolutionModel != null) {
                    // read resolutionModel.viewEnabled
                    resolutionModelViewEnabled = resolutionModel.isViewEnabled();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // With no model the row is disabled, as the camera_configuration_spinner views are.
            this.rowText.setEnabled(resolutionModelViewEnabled);
        }
    }
    // Listener Stub Implementations
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): resolutionModel
        flag 1 (0x2L): resolutionModel.viewEnabled
        flag 2 (0x4L): null
    flag mapping end*/
}
