/*
 * Keeps one what's-new entry whose title, description and image are fixed at construction and
 * returned unchanged by the getters; nothing here checks for null, so a missing image simply comes
 * back as null.
 */
package com.dortedex.acc.whatsnew;

import android.graphics.drawable.Drawable;

/**
 * One what's-new page: resolved title and description, and an optional image.
 */
public class Feature {
    private final String title;
    private final String description;
    private final Drawable image;

    public Feature(String title, String description, Drawable image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Drawable getImage() {
        return image;
    }
}
