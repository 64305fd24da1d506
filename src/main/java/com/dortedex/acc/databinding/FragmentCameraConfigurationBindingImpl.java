/*
 * Binds the camera configuration screen: a scroll view whose inner linear layout includes three
 * child layouts (the name, recording, and video and audio groups), each with its own binding. The
 * screen has no variables of its own, so its work is to pass lifecycle, invalidation and rebind
 * calls down to the three children. A whole-object change reported by a child sets one bit in
 * mDirtyFlags. hasPendingBindings reports true while any bit is set here or any child has pending
 * work. executeBindings clears the bits and rebinds the children in the order name, recording,
 * video and audio.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public class FragmentCameraConfigurationBindingImpl extends FragmentCameraConfigurationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five binding slots: 0 is the scroll view, 1 the linear layout, and 2 to 4 the included
        // group layouts.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        // The includes hang off slot 1, so the three groups are children of the linear layout;
        // names, slots and layout resources match by position in the three arrays.
        sIncludes.setIncludes(1, 
            new String[] {"camera_configuration_group_name", "camera_configuration_group_recording", "camera_configuration_group_video_and_audio"},
            new int[] {2, 3, 4},
            new int[] {R.layout.camera_configuration_group_name, R.layout.camera_configuration_group_recording,
                R.layout.camera_configuration_group_video_and_audio});
        // No view is mapped by id alone, so all five slots come from the root, the linear layout
        // and the includes.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentCameraConfigurationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a five-element array laid out by
        // sIncludes; the private constructor then takes each view and child binding from its slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentCameraConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields, one per included binding; their ids 0 to 2 are the cases handled in
        // onFieldChange.
        super(bindingComponent, root, 3
            , (com.dortedex.acc.databinding.CameraConfigurationGroupNameBinding) bindings[2]
            , (com.dortedex.acc.databinding.CameraConfigurationGroupRecordingBinding) bindings[3]
            , (com.dortedex.acc.databinding.CameraConfigurationGroupVideoAndAudioBinding) bindings[4]
            );
        // Ties each child binding to this parent before the invalidateAll at the end, which also
        // invalidates the children.
        setContainedBinding(this.groupName);
        setContainedBinding(this.groupRecording);
        setContainedBinding(this.groupVideoAndAudio);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Mapping is finished, so the tags it read are cleared from the root and the linear
        // layout.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // mDirtyFlags starts as all ones, and this call narrows it to the full-rebind bit so the
        // first pass binds all three children.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit, just above the three per-child bits 0x1, 0x2 and
                // 0x4.
                mDirtyFlags = 0x8L;
        }
        groupName.invalidateAll();
        groupRecording.invalidateAll();
        groupVideoAndAudio.invalidateAll();
        // Children are invalidated first, then a single rebind is requested for the whole tree.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own bits are checked first, under the same lock the writers use, then each child in
            // turn, stopping at the first one with pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (groupName.hasPendingBindings()) {
            return true;
        }
        if (groupRecording.hasPendingBindings()) {
            return true;
        }
        if (groupVideoAndAudio.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        groupName.setLifecycleOwner(lifecycleOwner);
        groupRecording.setLifecycleOwner(lifecycleOwner);
        groupVideoAndAudio.setLifecycleOwner(lifecycleOwner);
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
        // localFieldId 0 is the video and audio group, 1 is recording and 2 is name, which differs
        // from the constructor's argument order; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeGroupVideoAndAudio((com.dortedex.acc.databinding.CameraConfigurationGroupVideoAndAudioBinding) object, fieldId);
            case 1 :
                return onChangeGroupRecording((com.dortedex.acc.databinding.CameraConfigurationGroupRecordingBinding) object, fieldId);
            case 2 :
                return onChangeGroupName((com.dortedex.acc.databinding.CameraConfigurationGroupNameBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGroupVideoAndAudio(com.dortedex.acc.databinding.CameraConfigurationGroupVideoAndAudioBinding GroupVideoAndAudio, int fieldId) {
        // Only fieldId 0, a change to the whole child, is recorded. For example, a recording
        // change leaves bit 0x2 set and makes hasPendingBindings true. Returning true asks the
        // base class to schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGroupRecording(com.dortedex.acc.databinding.CameraConfigurationGroupRecordingBinding GroupRecording, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGroupName(com.dortedex.acc.databinding.CameraConfigurationGroupNameBinding GroupName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The per-child bits are cleared here but never read; every child goes through
            // executeBindingsOn on each pass, whatever bits were set.
            mDirtyFlags = 0;
        }
        executeBindingsOn(groupName);
        executeBindingsOn(groupRecording);
        executeBindingsOn(groupVideoAndAudio);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
