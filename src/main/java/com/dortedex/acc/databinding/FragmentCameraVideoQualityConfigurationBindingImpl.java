/*
 * Binds the video quality screen: a relative layout whose inner linear layout holds three setting
 * rows (the resolution spinner, fps toggle and fps slider), with the two-button row directly under
 * the root, all as included child bindings. The screen has no variables of its own; it passes
 * lifecycle owners, invalidation and rebinds down to the four children. A whole-object change from
 * a child sets one bit in mDirtyFlags, which keeps hasPendingBindings true until executeBindings
 * clears the bits and rebinds the children in a fixed order.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public class FragmentCameraVideoQualityConfigurationBindingImpl extends FragmentCameraVideoQualityConfigurationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 is the root, 1 the linear layout, 2 the spinner, 3 the toggle, 4 the slider
        // and 5 the button row.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The button row is included directly under the root.
        sIncludes.setIncludes(0, 
            new String[] {"two_bottom_buttons"},
            new int[] {5},
            new int[] {R.layout.two_bottom_buttons});
        // The three setting rows are included under the linear layout; names, slots and layouts
        // match by array position.
        sIncludes.setIncludes(1, 
            new String[] {"camera_configuration_spinner", "camera_configuration_toggle", "camera_configuration_slider"},
            new int[] {2, 3, 4},
            new int[] {R.layout.camera_configuration_spinner, R.layout.camera_configuration_toggle,
                R.layout.camera_configuration_slider});
        // No view is mapped by id alone.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentCameraVideoQualityConfigurationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentCameraVideoQualityConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields, one per child. The arguments follow the superclass parameter order,
        // not slot order: the toggle comes from slot 3, the slider from 4, the buttons from 5 and
        // the spinner from 2.
        super(bindingComponent, root, 4
            , (com.dortedex.acc.databinding.CameraConfigurationToggleBinding) bindings[3]
            , (com.dortedex.acc.databinding.CameraConfigurationSliderBinding) bindings[4]
            , (com.dortedex.acc.databinding.TwoBottomButtonsBinding) bindings[5]
            , (com.dortedex.acc.databinding.CameraConfigurationSpinnerBinding) bindings[2]
            );
        setContainedBinding(this.fpsAutoSetting);
        setContainedBinding(this.fpsSliderSetting);
        setContainedBinding(this.groupVideoQualityTwoBottomButtons);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // All four children are tied to this parent before invalidateAll runs, which invalidates
        // each of them.
        setContainedBinding(this.resolutionSetting);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // mDirtyFlags starts as all ones, and this replaces it with 0x10, the full-rebind
                // bit just above the four per-child bits 0x1 to 0x8.
                mDirtyFlags = 0x10L;
        }
        resolutionSetting.invalidateAll();
        fpsAutoSetting.invalidateAll();
        fpsSliderSetting.invalidateAll();
        groupVideoQualityTwoBottomButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Children are checked in the same order executeBindings rebinds them, stopping at the
        // first one with pending work.
        if (resolutionSetting.hasPendingBindings()) {
            return true;
        }
        if (fpsAutoSetting.hasPendingBindings()) {
            return true;
        }
        if (fpsSliderSetting.hasPendingBindings()) {
            return true;
        }
        if (groupVideoQualityTwoBottomButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        resolutionSetting.setLifecycleOwner(lifecycleOwner);
        fpsAutoSetting.setLifecycleOwner(lifecycleOwner);
        fpsSliderSetting.setLifecycleOwner(lifecycleOwner);
        groupVideoQualityTwoBottomButtons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This layout declares no variables; the value is ignored and true is returned for every
        // id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids: 0 is the fps toggle, 1 resolution, 2 the fps slider and 3 the button row,
        // which differs from the constructor's argument order. Unknown ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeFpsAutoSetting((com.dortedex.acc.databinding.CameraConfigurationToggleBinding) object, fieldId);
            case 1 :
                return onChangeResolutionSetting((com.dortedex.acc.databinding.CameraConfigurationSpinnerBinding) object, fieldId);
            case 2 :
                return onChangeFpsSliderSetting((com.dortedex.acc.databinding.CameraConfigurationSliderBinding) object, fieldId);
            case 3 :
                return onChangeGroupVideoQualityTwoBottomButtons((com.dortedex.acc.databinding.TwoBottomButtonsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFpsAutoSetting(com.dortedex.acc.databinding.CameraConfigurationToggleBinding FpsAutoSetting, int fieldId) {
        // Only a whole-child change (fieldId 0) is recorded. For example, a slider change leaves
        // 0x4 set, and returning true makes the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeResolutionSetting(com.dortedex.acc.databinding.CameraConfigurationSpinnerBinding ResolutionSetting, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFpsSliderSetting(com.dortedex.acc.databinding.CameraConfigurationSliderBinding FpsSliderSetting, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGroupVideoQualityTwoBottomButtons(com.dortedex.acc.databinding.TwoBottomButtonsBinding GroupVideoQualityTwoBottomButtons, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The bits are cleared but not read; all four children go through executeBindingsOn on
            // every pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(resolutionSetting);
        executeBindingsOn(fpsAutoSetting);
        executeBindingsOn(fpsSliderSetting);
        executeBindingsOn(groupVideoQualityTwoBottomButtons);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
