/*
 * Declares typed, non-null handles to the fifteen views of the activity_ac4_promotion layout, and
 * the static entry points that produce them. Callers get an instance from inflate, which builds
 * the hierarchy from R.layout.activity_ac4_promotion, or from bind, which attaches to a view that
 * is already inflated. Both routes go through ViewDataBinding, which returns the concrete binding
 * instance. That instance passes each located view into the constructor, which stores it in the
 * matching final field so activity code can reach each widget without id lookups.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

/**
 * This class holds all views for ActivityAc4Promotion.
 */
public abstract class ActivityAc4PromotionBinding extends ViewDataBinding {

    /**
     * Every view field is final and is assigned once, in the constructor, from the view that the
     * concrete subclass finds by id.
     */
    @NonNull
    public final AppCompatTextView bannerTitle;

    @NonNull
    public final AppCompatTextView contentRow1;

    @NonNull
    public final AppCompatTextView contentRow2;

    @NonNull
    public final AppCompatTextView contentRow3;

    @NonNull
    public final AppCompatTextView contentRow4;

    @NonNull
    public final AppCompatTextView contentRow5;

    @NonNull
    public final TextView contentTitle;

    @NonNull
    public final Button downloadButton;

    @NonNull
    public final ConstraintLayout downloadButtonArea;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView iconBackplate;

    @NonNull
    public final CardView installationCard;

    @NonNull
    public final ImageView partialBackground;

    @NonNull
    public final AppCompatTextView title;

    @NonNull
    public final Toolbar toolbar;

    /**
     * The constructor of class.
     */
    public ActivityAc4PromotionBinding(@NonNull final Object binding,
                                       @NonNull final View root,
                                       final int intValue,
                                       @NonNull final AppCompatTextView bannerTitle,
                                       @NonNull final AppCompatTextView contentRow1,
                                       @NonNull final AppCompatTextView contentRow2,
                                       @NonNull final AppCompatTextView contentRow3,
                                       @NonNull final AppCompatTextView contentRow4,
                                       @NonNull final AppCompatTextView contentRow5,
                                       @NonNull final TextView contentTitle,
                                       @NonNull final Button downloadButton,
                                       @NonNull final ConstraintLayout downloadButtonArea,
                                       @NonNull final ImageView icon,
                                       @NonNull final ImageView iconBackplate,
                                       @NonNull final CardView installationCard,
                                       @NonNull final ImageView partialBackground,
                                       @NonNull final AppCompatTextView title,
                                       @NonNull final Toolbar toolbar) {
        // The first three arguments go to ViewDataBinding unchanged; the concrete subclass passes
        // 0 as intValue.
        super(binding, root, intValue);
        // The subclass supplies these views by position, so any change to the parameter order here
        // must be matched by the argument order in that subclass's constructor call.
        this.bannerTitle = bannerTitle;
        this.contentRow1 = contentRow1;
        this.contentRow2 = contentRow2;
        this.contentRow3 = contentRow3;
        this.contentRow4 = contentRow4;
        this.contentRow5 = contentRow5;
        this.contentTitle = contentTitle;
        this.downloadButton = downloadButton;
        this.downloadButtonArea = downloadButtonArea;
        this.icon = icon;
        this.iconBackplate = iconBackplate;
        this.installationCard = installationCard;
        this.partialBackground = partialBackground;
        this.title = title;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ActivityAc4PromotionBinding inflate(@NonNull final LayoutInflater inflater,
                                                      @Nullable final ViewGroup root,
                                                      final boolean attachToRoot) {
        // Takes the default component from DataBindingUtil, then defers to the four-argument
        // overload below.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAc4PromotionBinding inflate(@NonNull final LayoutInflater inflater,
                                                      @Nullable final ViewGroup root,
                                                      final boolean attachToRoot,
                                                      @Nullable final Object component) {
        // inflateInternal inflates R.layout.activity_ac4_promotion under root, attaching it only
        // when attachToRoot is true, and returns the binding for the new hierarchy.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_ac4_promotion, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityAc4PromotionBinding inflate(@NonNull final LayoutInflater inflater) {
        // Behaves like inflate(inflater, null, false) with the default component, because the
        // two-argument overload below passes a null root and false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAc4PromotionBinding inflate(@NonNull final LayoutInflater inflater,
                                                      @Nullable final Object component) {
        // With a null parent, LayoutInflater ignores the root element's layout params until the
        // caller adds the view to a container.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_ac4_promotion, null, false, component);
    }

    public static ActivityAc4PromotionBinding bind(@NonNull final View view) {
        // Binds an existing view using the default component from DataBindingUtil.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAc4PromotionBinding bind(@NonNull final View view,
                                                   final @Nullable Object component) {
        // The cast assumes view came from activity_ac4_promotion, since that is the layout id
        // handed to ViewDataBinding.bind to find the binding.
        return (ActivityAc4PromotionBinding) ViewDataBinding.bind(component, view, R.layout.activity_ac4_promotion);
    }
}
