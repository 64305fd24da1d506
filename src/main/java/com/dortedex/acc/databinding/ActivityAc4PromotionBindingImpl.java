/*
 * Concrete binding for the promotion layout: it finds each mapped view once, hands the views to
 * the parent constructor, and tracks whether a rebind is pending. No variables or observed fields
 * are handled here. The dirty flag therefore only goes between the value set by invalidateAll and
 * zero after executeBindings. setVariable and onFieldChange keep nothing from their input.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public class ActivityAc4PromotionBindingImpl extends ActivityAc4PromotionBinding {

    /**
     * Null here tells mapBindings that the layout has no included layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to its slot in the bindings array; slot 0 is kept for the root
     * ConstraintLayout, so the mapped ids start at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.installation_card, 2);
        sViewsWithIds.put(R.id.partial_background, 3);
        sViewsWithIds.put(R.id.icon_backplate, 4);
        sViewsWithIds.put(R.id.icon, 5);
        sViewsWithIds.put(R.id.content_title, 6);
        sViewsWithIds.put(R.id.content_row1, 7);
        sViewsWithIds.put(R.id.content_row2, 8);
        sViewsWithIds.put(R.id.content_row3, 9);
        sViewsWithIds.put(R.id.content_row4, 10);
        sViewsWithIds.put(R.id.content_row5, 11);
        sViewsWithIds.put(R.id.banner_title, 12);
        sViewsWithIds.put(R.id.title, 13);
        sViewsWithIds.put(R.id.download_button_area, 14);
        sViewsWithIds.put(R.id.download_button, 15);
    }

    private final ConstraintLayout mboundView0;

    /**
     * Starts with every bit set; the constructor then narrows it to 0x1 through invalidateAll, and
     * any nonzero value means bindings are pending.
     */
    private long mDirtyFlags = -1;

    public ActivityAc4PromotionBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // A size of 16 covers the root plus the fifteen mapped views, indexes 0 to 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private ActivityAc4PromotionBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Each cast index must match the slot put in the static block; for example,
        // R.id.banner_title was put at 12, so bindings[12] becomes bannerTitle. A mismatch wires
        // the wrong widget, or throws ClassCastException when the types differ.
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[12]
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[8]
                , (AppCompatTextView) bindings[9]
                , (AppCompatTextView) bindings[10]
                , (AppCompatTextView) bindings[11]
                , (TextView) bindings[6]
                , (Button) bindings[15]
                , (ConstraintLayout) bindings[14]
                , (ImageView) bindings[5]
                , (ImageView) bindings[4]
                , (CardView) bindings[2]
                , (ImageView) bindings[3]
                , (AppCompatTextView) bindings[13]
                , (Toolbar) bindings[1]
        );
        mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root ConstraintLayout's tag, and setRootTag then records this binding on root
        // so that later bind calls on that view can find it.
        mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty at once, so requestRebind schedules the first executeBindings
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Writes and reads of mDirtyFlags all lock on this, so invalidateAll, hasPendingBindings
        // and executeBindings see one consistent value.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        // Reports success for any variableId and stores nothing.
        return true;
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // The parent was given 0 as intValue, so no field change here ever leads to a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // With nothing to bind, this only clears the flag, so hasPendingBindings returns false
            // until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }

}
