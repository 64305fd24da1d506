/*
 * Keeps the door-station call views in step with a DoorStationCallViewModel by using a bit set of
 * dirty flags. Setting the model, or a change notice for one of its properties, sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings later copies and clears those bits, calls
 * only the model getters whose masks match, and pushes the results into the views. Every mask
 * includes the whole-model bit 0x1 and the invalidate-all bit 0x80, so a new model or
 * invalidateAll refreshes every bound view. Three reusable click listener objects forward button
 * clicks to whichever model is current.
 */
package com.dortedex.acc.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.DoorStationCallViewModel;

public class FragmentDoorStationCallBindingImpl extends FragmentDoorStationCallBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the video view has an id entry, which maps it to slot 8 of the bindings array.
        // Slots 0 to 7 hold the views the layout marks for binding, located by their tags.
        sViewsWithIds.put(R.id.door_station_texture_view, 8);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private OnClickListenerImpl mCallViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener;
    /**
     * Each listener field is created on first use and retargeted with setValue on later rebinds,
     * so replacing the model reuses the same three objects.
     */
    private OnClickListenerImpl1 mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener;

    public FragmentDoorStationCallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Requests 9 slots: index 0 is the root RelativeLayout, 1 to 7 are the bound views, and 8
        // is the video view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentDoorStationCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed objects. setCallViewModel registers the model in slot 0,
        // and onFieldChange reports it back with localFieldId 0. Slot order: 6 accept, 5 dismiss,
        // 7 unlock, 4 status, 3 caller name, 2 snapshot, 1 placeholder.
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (com.dortedex.lib.streaming.ui.VideoView) bindings[8]
            );
        // The tags were only needed to locate these views while the array was built, so they are
        // cleared here.
        this.btnDoorStationAcceptCall.setTag(null);
        this.btnDoorStationDismissCall.setTag(null);
        this.btnDoorStationUnlockDoor.setTag(null);
        this.doorStationCallStatus.setTag(null);
        this.doorStationCallingName.setTag(null);
        this.doorStationSnapshot.setTag(null);
        this.doorStationSnapshotPlaceholder.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root so that a later bind on the same view can return it.
        setRootTag(root);
        // Schedules the first pass, so the views show the current model, or the null defaults,
        // before any property changes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. The 0x80 bit alone matches every mask tested in
                // executeBindings, so any bits already set would add nothing.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock the writers use, so a flag set on another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // callViewModel
        if (2 == variableId) {
            // Uses the same property id 2 that setCallViewModel passes to notifyPropertyChanged.
            // Passing another type under this id fails with ClassCastException.
            setCallViewModel((com.dortedex.acc.doorstation.DoorStationCallViewModel) variable);
        }
        else {
            // Unknown ids return false, so the caller can tell that the variable does not belong
            // to this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallViewModel(@Nullable com.dortedex.acc.doorstation.DoorStationCallViewModel CallViewModel) {
        // Moves the change registration in slot 0 to the new model before storing it, so notices
        // from the old model no longer mark this binding dirty. A null model just removes the
        // registration.
        updateRegistration(0, CallViewModel);
        this.mCallViewModel = CallViewModel;
        synchronized(this) {
            // Bit 0x1 matches every mask in executeBindings, so a new model refreshes all bound
            // views on the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registration made. Any other slot falls through to false, which means
        // no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeCallViewModel((com.dortedex.acc.doorstation.DoorStationCallViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id from the model into one dirty bit, and returning true tells the base
     * class to schedule a rebind. For example, a statusText notice (id 33) sets 0x20. Only the
     * 0xa1 mask matches that bit, so only the status text is rewritten.
     */
    private boolean onChangeCallViewModel(com.dortedex.acc.doorstation.DoorStationCallViewModel CallViewModel, int fieldId) {
        // whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // placeholderVisible
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // snapshot
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // snapshotVisible
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // callerName
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // statusText
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // waitingForDoorUnlockResponse
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // Property ids not listed here do not affect these views and trigger no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock. A change that arrives while the views are
        // being updated then sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the field once, so the whole pass uses one model even if it is replaced meanwhile.
        DoorStationCallViewModel callViewModel = mCallViewModel;
        // With a null model these defaults apply: null strings, no snapshot drawable, both image
        // views GONE, waiting false so the normal unlock drawable is chosen, and no click
        // listeners.
        String callViewModelStatusText = null;
        String callViewModelCallerName = null;
        Drawable callViewModelSnapshot = null;
        Drawable callViewModelWaitingForDoorUnlockResponseUnlockDoorDrawable = null;
        boolean callViewModelWaitingForDoorUnlockResponse = false;
        boolean unlockDoorClickEnabled = false;
        boolean callViewModelIsSnapshotVisible = false;
        boolean callViewModelIsPlaceholderVisible = false;
        int callViewModelIsSnapshotVisibleViewVISIBLEViewGONE = 0;
        int callViewModelIsPlaceholderVisibleViewVISIBLEViewGONE = 0;
        OnClickListenerImpl callViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 callViewModelOnDismissCallClickedAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 callViewModelOnAcceptCallClickedAndroidViewViewOnClickListener = null;

        // 0xff covers all eight flags, so this block runs whenever any flag is set. Each inner
        // test calls a getter only when its own property bit, 0x1 or 0x80 is set.
        if ((dirtyFlags & 0xffL) != 0) {

            // 0x85 is 0x80 plus 0x4 (snapshot) plus 0x1 (model).
            if (((dirtyFlags & 0x85L) != 0) && (callViewModel != null)) {
                    // read callViewModel.snapshot
                    callViewModelSnapshot = callViewModel.getSnapshot();
            }
            // 0xc1 adds the waiting bit 0x40 to 0x81. The unlock listener and the waiting state
            // are read together because both feed the same button. While a response is awaited,
            // the button gets ic_unlock_door_disabled and is made not clickable; with a null
            // model, waiting stays false.
            if ((dirtyFlags & 0xc1L) != 0) {
                if (callViewModel != null) {
                    // read callViewModel::onUnlockDoorClicked
                    callViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener = ((mCallViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mCallViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener).setValue(callViewModel);
                    // read callViewModel.waitingForDoorUnlockResponse
                    callViewModelWaitingForDoorUnlockResponse = callViewModel.isWaitingForDoorUnlockResponse();
                }
                dirtyFlags |= callViewModelWaitingForDoorUnlockResponse ? 0x2000L : 0x1000L;
                // read callViewModel.waitingForDoorUnlockResponse ? @drawable/ic_unlock_door_disabled : @drawable/ic_unlock_door
                callViewModelWaitingForDoorUnlockResponseUnlockDoorDrawable = AppCompatResources.getDrawable(btnDoorStationUnlockDoor.getContext(), callViewModelWaitingForDoorUnlockResponse ? R.drawable.ic_unlock_door_disabled : R.drawable.ic_unlock_door);
                // read !callViewModel.waitingForDoorUnlockResponse
                unlockDoorClickEnabled = !callViewModelWaitingForDoorUnlockResponse;
            }
            // 0x91 is callerName (0x10) plus the model and invalidate-all bits.
            if (((dirtyFlags & 0x91L) != 0) && (callViewModel != null)) {
                    // read callViewModel.callerName
                    callViewModelCallerName = callViewModel.getCallerName();
            }
            // The accept and dismiss listeners depend only on which model is set, so only 0x1 or
            // 0x80 refresh them.
            if (((dirtyFlags & 0x81L) != 0) && (callViewModel != null)) {

                    // read callViewModel::onDismissCallClicked
                    callViewModelOnDismissCallClickedAndroidViewViewOnClickListener = ((mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener).setValue(callViewModel);
                    // read callViewModel::onAcceptCallClicked
                    callViewModelOnAcceptCallClickedAndroidViewViewOnClickListener = ((mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener).setValue(callViewModel);
            }
            // 0x89 covers snapshotVisible (0x8). A false value, or a missing model, maps to GONE,
            // which also takes the view out of layout.
            if ((dirtyFlags & 0x89L) != 0) {
                if (callViewModel != null) {
                    // read callViewModel.isSnapshotVisible()
                    callViewModelIsSnapshotVisible = callViewModel.isSnapshotVisible();
                }
                dirtyFlags |= callViewModelIsSnapshotVisible ? 0x800L : 0x400L;
                // read callViewModel.isSnapshotVisible() ? VISIBLE : GONE
                callViewModelIsSnapshotVisibleViewVISIBLEViewGONE = callViewModelIsSnapshotVisible ? View.VISIBLE : View.GONE;
            }
            // 0x83 covers placeholderVisible (0x2) and is handled the same way for the placeholder
            // image.
            if ((dirtyFlags & 0x83L) != 0) {
                if (callViewModel != null) {
                    // read callViewModel.isPlaceholderVisible()
                    callViewModelIsPlaceholderVisible = callViewModel.isPlaceholderVisible();
                }
                dirtyFlags |= callViewModelIsPlaceholderVisible ? 0x200L : 0x100L;
                // read callViewModel.isPlaceholderVisible() ? VISIBLE : GONE
                callViewModelIsPlaceholderVisibleViewVISIBLEViewGONE = callViewModelIsPlaceholderVisible ? View.VISIBLE : View.GONE;
            }
            // 0xa1 covers statusText (0x20).
            if (((dirtyFlags & 0xa1L) != 0) && (callViewModel != null)) {
                    // read callViewModel.statusText
                    callViewModelStatusText = callViewModel.getStatusText();
            }
        }

        // The write phase repeats each read mask, so a view is touched only when its value was
        // computed above. Otherwise the local would still hold its null or false default and would
        // clear the view.
        if ((dirtyFlags & 0x81L) != 0) {

            this.btnDoorStationAcceptCall.setOnClickListener(callViewModelOnAcceptCallClickedAndroidViewViewOnClickListener);
            this.btnDoorStationDismissCall.setOnClickListener(callViewModelOnDismissCallClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            ViewBindingAdapter.setBackground(this.btnDoorStationUnlockDoor, callViewModelWaitingForDoorUnlockResponseUnlockDoorDrawable);
            // The library adapter sets the listener and the clickable state together, so the
            // unlock button stops taking clicks while a response is awaited.
            ViewBindingAdapter.setOnClick(this.btnDoorStationUnlockDoor, callViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener, unlockDoorClickEnabled);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            TextViewBindingAdapter.setText(this.doorStationCallStatus, callViewModelStatusText);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            TextViewBindingAdapter.setText(this.doorStationCallingName, callViewModelCallerName);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.doorStationSnapshot, callViewModelSnapshot);
        }
        // The snapshot drawable and its visibility use separate bits, so a visibility change does
        // not reload the image.
        if ((dirtyFlags & 0x89L) != 0) {

            this.doorStationSnapshot.setVisibility(callViewModelIsSnapshotVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            this.doorStationSnapshotPlaceholder.setVisibility(callViewModelIsPlaceholderVisibleViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.acc.doorstation.DoorStationCallViewModel value;
        /**
         * Returns null for a null model so that a listener can be cleared rather than installed.
         * The binding here calls it only with a non-null model.
         */
        public OnClickListenerImpl setValue(com.dortedex.acc.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click, and the view that was clicked, to the model last stored by
            // setValue.
            value.onUnlockDoorClicked(arg0); 
        }
    }
    /**
     * Same pattern as above, routing the dismiss button to onDismissCallClicked.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dortedex.acc.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl1 setValue(com.dortedex.acc.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onDismissCallClicked(arg0); 
        }
    }
    /**
     * Same pattern as above, routing the accept button to onAcceptCallClicked.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.dortedex.acc.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl2 setValue(com.dortedex.acc.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onAcceptCallClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): callViewModel
        flag 1 (0x2L): callViewModel.placeholderVisible
        flag 2 (0x4L): callViewModel.snapshot
        flag 3 (0x8L): callViewModel.snapshotVisible
        flag 4 (0x10L): callViewModel.callerName
        flag 5 (0x20L): callViewModel.statusText
        flag 6 (0x40L): callViewModel.waitingForDoorUnlockResponse
        flag 7 (0x80L): null
    flag mapping end*/
}
