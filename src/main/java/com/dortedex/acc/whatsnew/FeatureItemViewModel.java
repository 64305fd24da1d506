package com.dortedex.acc.whatsnew;

import android.graphics.drawable.Drawable;

/**
 * The "feature" variable of fragment_whats_new_item: a plain object, read once per bind.
 */
public class FeatureItemViewModel {
    private final Feature feature;

    public FeatureItemViewModel(Feature feature) {
        this.feature = feature;
    }

    public String getTitle() {
        return feature.getTitle();
    }

    public String getDescription() {
        return feature.getDescription();
    }

    public Drawable getImage() {
        return feature.getImage();
    }
}
