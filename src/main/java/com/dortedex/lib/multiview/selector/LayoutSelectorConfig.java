/*
 * Bundles what a layout selector needs and sends it through a Parcel. The nested
 * MultiviewLayoutConfig writes its own four ints first, then maxSelection, maxColumns, maxRows and
 * color follow. createFromParcel reads them back in the same order. The fields are
 * package-private, so LayoutSelectorFragment reads them directly.
 */
package com.dortedex.lib.multiview.selector;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;

/**
 * What the layout selector offers: the layout in use, at most maxSelection cells in a grid of at
 * most maxColumns by maxRows, and the colour of the chosen cells.
 */
public class LayoutSelectorConfig implements Parcelable {
    public static final Creator<LayoutSelectorConfig> CREATOR = new Creator<LayoutSelectorConfig>() {
        @Override
        public LayoutSelectorConfig createFromParcel(Parcel in) {
            // The embedded layout is read first through its own CREATOR, which consumes its four
            // ints before the remaining four are read.
            return new LayoutSelectorConfig(MultiviewLayoutConfig.CREATOR.createFromParcel(in),
                    in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public LayoutSelectorConfig[] newArray(int size) {
            return new LayoutSelectorConfig[size];
        }
    };

    final MultiviewLayoutConfig layoutConfig;
    final int maxSelection;
    final int maxColumns;
    final int maxRows;
    /**
     * An ARGB value that LayoutSelectorFragment.paintCells uses as the background of the chosen
     * cells.
     */
    final int color;

    public LayoutSelectorConfig(MultiviewLayoutConfig layoutConfig, int maxSelection, int maxColumns, int maxRows,
                                int color) {
        this.layoutConfig = layoutConfig;
        this.maxSelection = maxSelection;
        this.maxColumns = maxColumns;
        this.maxRows = maxRows;
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        layoutConfig.writeToParcel(dest, flags);
        dest.writeInt(maxSelection);
        dest.writeInt(maxColumns);
        dest.writeInt(maxRows);
        dest.writeInt(color);
    }
}
