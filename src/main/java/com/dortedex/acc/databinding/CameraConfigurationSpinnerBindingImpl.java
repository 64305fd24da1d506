/*
 * Binds the resolution spinner row to a resolution view model. The model's title text goes to the
 * label, its spinnerAdapter goes to the spinner, and its viewEnabled flag enables or disables
 * both. setResolutionModel and the observed-field callbacks only OR bits into mDirtyFlags and
 * request a rebind. executeBindings then snapshots and clears the bits, re-reads the fields whose
 * bits are set and pushes them to the views. Data flows one way only: nothing writes back into the
 * model.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class CameraConfigurationSpinnerBindingImpl extends CameraConfigurationSpinnerBinding {

    /**
     * Both tables are null, so mapBindings has no include or id-only view tables to consult.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public CameraConfigurationSpinnerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings finds the 3 bound views and returns them with slot 0 the root, slot 1 the
        // label and slot 2 the spinner.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationSpinnerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observed slots: 0 title, 1 spinnerAdapter, 2 the model itself.
        super(bindingComponent, root, 3
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.resolutionSetting.setTag(null);
        this.resolutionSpinner.setTag(null);
        this.resolutionTextLabel.setTag(null);
        setRootTag(root);
        // Schedules a first full pass so the views get their initial values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits are 0x1 title, 0x2 spinnerAdapter, 0x4 model, 0x8 viewEnabled and 0x10
                // everything. Setting 0x10 alone is enough because every mask in executeBindings
                // contains it.
                mDirtyFlags = 0x10L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 26 is handled; any other id returns false without changing state, and a wrong
        // type fails the cast.
        boolean variableSet = true;
        // 26: resolutionModel
        if (26 == variableId) {
            setResolutionModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setResolutionModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel ResolutionModel) {
        // Moves observation to the new model on slot 2, so its notifications reach
        // onChangeResolutionModel; null just drops the old registration.
        updateRegistration(2, ResolutionModel);
        this.mResolutionModel = ResolutionModel;
        synchronized(this) {
            // 0x4 is in all three masks (0x15, 0x16, 0x1c), so a new model re-reads the title, the
            // adapter and viewEnabled.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a notification by the slot id used in updateRegistration; a true result from a
        // handler makes the base class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeResolutionModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeResolutionModelSpinnerAdapter((androidx.databinding.ObservableField<android.widget.ArrayAdapter>) object, fieldId);
            case 2 :
                return onChangeResolutionModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeResolutionModelTitle(androidx.databinding.ObservableField<java.lang.String> ResolutionModelTitle, int fieldId) {
        // fieldId 0 is the whole-value change an observable wrapper raises; any other id is
        // ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeResolutionModelSpinnerAdapter(androidx.databinding.ObservableField<android.widget.ArrayAdapter> ResolutionModelSpinnerAdapter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeResolutionModel(com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel ResolutionModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 44: viewEnabled
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so changes arriving during the view updates set fresh
        // bits for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean resolutionModelViewEnabled = false;
        java.lang.String resolutionModelTitleGet = null;
        android.widget.ArrayAdapter resolutionModelSpinnerAdapterGet = null;
        androidx.databinding.ObservableField<java.lang.String> resolutionModelTitle = null;
        com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel resolutionModel = mResolutionModel;
        androidx.databinding.ObservableField<android.widget.ArrayAdapter> resolutionModelSpinnerAdapter = null;

        // With a null model each value keeps its default: title null, adapter null, viewEnabled
        // false. That disables both controls and removes the spinner's adapter.
        if ((dirtyFlags & 0x1fL) != 0) {


                if ((dirtyFlags & 0x15L) != 0) {


                        if (resolutionModel != null) {
                            // read resolutionModel.title
                            resolutionModelTitle = resolutionModel.title;
                        }
                        // Re-registering each pass keeps observation on the current model's title
                        // field, so a later set marks 0x1.
                        updateRegistration(0, resolutionModelTitle);


                        if (resolutionModelTitle != null) {
                            // read resolutionModel.title.get()
                            resolutionModelTitleGet = resolutionModelTitle.get();
                        }
                }
                if ((dirtyFlags & 0x16L) != 0) {


                        if (resolutionModel != null) {
                            // read resolutionModel.spinnerAdapter
                            resolutionModelSpinnerAdapter = resolutionModel.spinnerAdapter;
                        }
                        // Likewise observes the current spinnerAdapter field on slot 1, so
                        // replacing the adapter marks 0x2.
                        updateRegistration(1, resolutionModelSpinnerAdapter);


                        if (resolutionModelSpinnerAdapter != null) {
                            // read resolutionModel.spinnerAdapter.get()
                            resolutionModelSpinnerAdapterGet = resolutionModelSpinnerAdapter.get();
                        }
                }
                if ((dirtyFlags & 0x1cL) != 0) {


                        if (resolutionModel != null) {
                            // read resolutionModel.viewEnabled
                            resolutionModelViewEnabled = resolutionModel.isViewEnabled();
                        }
                }
        }
        // Only the spinner and its label change enabled state; the row's RelativeLayout is never
        // touched.
        if ((dirtyFlags & 0x1cL) != 0) {

            this.resolutionSpinner.setEnabled(resolutionModelViewEnabled);
            this.resolutionTextLabel.setEnabled(resolutionModelViewEnabled);
        }
        if ((dirtyFlags & 0x16L) != 0) {

            // setAdapter runs whenever the adapter field or the model changes, even if the same
            // adapter object comes back.
            this.resolutionSpinner.setAdapter(resolutionModelSpinnerAdapterGet);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.resolutionTextLabel, resolutionModelTitleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
