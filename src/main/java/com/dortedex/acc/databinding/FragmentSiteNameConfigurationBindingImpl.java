/*
 * Keeps the site name edit text and the included two-button bar in step with
 * SiteNameConfigurationViewModel. Setting the view model, or a change it or the included binding
 * reports, sets bits in mDirtyFlags and asks for a rebind. executeBindings then takes and clears
 * those bits under the lock and applies only the parts they cover. The bits are 0x1 for a replaced
 * view model, 0x2 for a change in the included buttons, 0x4 for a new name and 0x8 for a full
 * rebind.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel;

/**
 * Binds fragment_site_name_configuration: the site name field shows viewModel.name (property 15)
 * and reports each edit to viewModel::onTextChanged. The included two_bottom_buttons binding is
 * set up by its owner through groupSiteNameTwoBottomButtons.
 */
public class FragmentSiteNameConfigurationBindingImpl extends FragmentSiteNameConfigurationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 is the root, 1 the site name edit text (binding_1), 2 the included
        // buttons, and 3 the text input layout found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"two_bottom_buttons"},
            new int[] {2},
            new int[] {R.layout.two_bottom_buttons});
        sViewsWithIds = new android.util.SparseIntArray();
        // edit_name_layout has no binding expression, so it is found by its id and placed
        // in slot 3.
        sViewsWithIds.put(R.id.edit_name_layout, 3);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private OnTextChangedImpl mViewModelOnTextChanged;

    public FragmentSiteNameConfigurationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills four slots from the view tree, using the binding tags, the include
        // table and the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentSiteNameConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: 0 watches the view model and 1 watches the included buttons.
        // The slots are passed in the base constructor's parameter order (fields sorted by name),
        // not in slot order.
        super(bindingComponent, root, 2
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (com.dortedex.acc.databinding.TwoBottomButtonsBinding) bindings[2]
            , (com.dortedex.lib.ui.EditTextNoErrorText) bindings[1]
            );
        this.siteNameEditText.setTag(null);
        setContainedBinding(this.groupSiteNameTwoBottomButtons);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Binds everything once, so the first pass clears the field and installs the watcher even
        // before a view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces any pending bits with 0x8, which is part of both masks
                // in executeBindings, so the next pass redoes the text and the watcher.
                mDirtyFlags = 0x8L;
        }
        // The included binding keeps its own flags, so it is invalidated separately.
        groupSiteNameTwoBottomButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (groupSiteNameTwoBottomButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 45 is the id of the viewModel variable
        if (45 == variableId) {
            setViewModel((SiteNameConfigurationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SiteNameConfigurationViewModel ViewModel) {
        // The observer in local field 0 moves from the old view model to the new one before the
        // field changes. A null view model only drops it.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included buttons get the same owner, so any LiveData they bind follows this screen's
        // lifecycle.
        groupSiteNameTwoBottomButtons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel) object, fieldId);
            case 1 :
                return onChangeGroupSiteNameTwoBottomButtons((com.dortedex.acc.databinding.TwoBottomButtonsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel ViewModel, int fieldId) {
        // Field id 0 means the whole view model changed, so it counts as a replacement (0x1) and
        // rebuilds the listener too.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 15) {
            // A name change sets only 0x4. That bit is outside 0x9, so the text is read again but
            // the listener stays.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGroupSiteNameTwoBottomButtons(com.dortedex.acc.databinding.TwoBottomButtonsBinding GroupSiteNameTwoBottomButtons, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // No mask in executeBindings contains 0x2. Returning true still requests a
                    // rebind, and that pass runs the included binding.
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
            // The bits are copied and cleared under the lock, so a change that arrives during
            // binding sets new bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelName = null;
        OnTextChangedImpl viewModelOnTextChanged = null;
        SiteNameConfigurationViewModel viewModel = mViewModel;

        // 0xd is 0x1, 0x4 and 0x8 together: a replaced view model, a new name or a full rebind.
        if ((dirtyFlags & 0xdL) != 0) {
            // 0x9 is 0x1 with 0x8. Only a replaced view model or a full rebind rebuilds the
            // listener.
            if ((dirtyFlags & 0x9L) != 0) {

                    // reuse the cached listener that forwards to viewModel::onTextChanged
                    viewModelOnTextChanged = (null == viewModel) ? (null) : (((mViewModelOnTextChanged == null) ? (mViewModelOnTextChanged = new OnTextChangedImpl()) : mViewModelOnTextChanged).setValue(viewModel));
            }
            // With no view model the name stays null, and the field is cleared below.
            if (viewModel != null) {
                viewModelName = viewModel.getName();
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // TextViewBindingAdapter.setText leaves the field alone when the text already matches.
            // A name echoed back from typing therefore does not reset the cursor.
            TextViewBindingAdapter.setText(this.siteNameEditText, viewModelName);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // The new watcher replaces the one installed before. When there is no view model the
            // listener is null, so edits are no longer forwarded.
            TextViewBindingAdapter.setTextWatcher(this.siteNameEditText, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)viewModelOnTextChanged, (TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
        }
        // The included binding's pending changes are applied after this binding's own.
        executeBindingsOn(groupSiteNameTwoBottomButtons);
    }
    public static class OnTextChangedImpl implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel value;
        public OnTextChangedImpl setValue(com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel value) {
            this.value = value;
            // Returning null for a null view model makes the caller's expression give no listener.
            // The single cached instance is reused for each new view model.
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a listener holding a view model is ever handed out, so value is set here.
            this.value.onTextChanged(s, start, before, count);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
