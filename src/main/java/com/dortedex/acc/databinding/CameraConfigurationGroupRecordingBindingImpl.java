/*
 * Concrete binding for the recording group layout, which holds two included toggle layouts and has
 * no variables of its own. Most of its work is delegation: invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each pass the call on to the motion and continuous child
 * bindings. onFieldChange maps slot 0 to the motion child and slot 1 to the continuous child. A
 * change reported through either slot sets a dirty bit here, and the next executeBindings runs
 * both children.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class CameraConfigurationGroupRecordingBindingImpl extends CameraConfigurationGroupRecordingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized for the three mapped views. setIncludes says the root at index 0 holds two
        // camera_configuration_toggle layouts placed at binding indices 1 and 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"camera_configuration_toggle", "camera_configuration_toggle"},
            new int[] {1, 2},
            new int[] {com.dortedex.acc.R.layout.camera_configuration_toggle,
                com.dortedex.acc.R.layout.camera_configuration_toggle});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public CameraConfigurationGroupRecordingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills three entries: the root LinearLayout and the two toggle child
        // bindings.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationGroupRecordingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[2] becomes continuousSetting and bindings[1] becomes motionSetting, so the
        // first include is motion and the second is continuous.
        super(bindingComponent, root, 2
            , (com.dortedex.acc.databinding.CameraConfigurationToggleBinding) bindings[2]
            , (com.dortedex.acc.databinding.CameraConfigurationToggleBinding) bindings[1]
            );
        // Links the child to this binding as its container.
        setContainedBinding(this.continuousSetting);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.motionSetting);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 marks a full refresh here; the children are invalidated separately just
                // below.
                mDirtyFlags = 0x4L;
        }
        motionSetting.invalidateAll();
        continuousSetting.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work is reported if this binding or either child has any.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (motionSetting.hasPendingBindings()) {
            return true;
        }
        if (continuousSetting.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner to both children, so bindings inside the toggles observe the same
        // lifecycle.
        motionSetting.setLifecycleOwner(lifecycleOwner);
        continuousSetting.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so every id returns true without anything being stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMotionSetting((com.dortedex.acc.databinding.CameraConfigurationToggleBinding) object, fieldId);
            case 1 :
                return onChangeContinuousSetting((com.dortedex.acc.databinding.CameraConfigurationToggleBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMotionSetting(com.dortedex.acc.databinding.CameraConfigurationToggleBinding MotionSetting, int fieldId) {
        // 0: any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Only records that something changed; executeBindings does not check which
                    // bit is set.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeContinuousSetting(com.dortedex.acc.databinding.CameraConfigurationToggleBinding ContinuousSetting, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared without being read, because both children are always rebound.
            mDirtyFlags = 0;
        }
        // Runs each child's pending bindings immediately, motion first and then continuous.
        executeBindingsOn(motionSetting);
        executeBindingsOn(continuousSetting);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): motionSetting
        flag 1 (0x2L): continuousSetting
        flag 2 (0x4L): null
    flag mapping end*/
}
