/*
 * Holds a fixed pair of grid sizes, columns and rows for portrait and for landscape, and carries
 * them through a Parcel. The getters choose by a Configuration orientation value. The parcel order
 * is portrait columns, portrait rows, landscape columns, landscape rows. writeToParcel and
 * createFromParcel must keep that order, and LayoutSelectorConfig relies on it by embedding these
 * four ints at the front of its own parcel.
 */
package com.dortedex.lib.multiview;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The grid of a Multiview, columns by rows, for each orientation.
 */
public class MultiviewLayoutConfig implements Parcelable {
    public static final Creator<MultiviewLayoutConfig> CREATOR = new Creator<MultiviewLayoutConfig>() {
        @Override
        public MultiviewLayoutConfig createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads match the constructor's
            // parameter order.
            return new MultiviewLayoutConfig(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public MultiviewLayoutConfig[] newArray(int size) {
            return new MultiviewLayoutConfig[size];
        }
    };

    private final int portraitColumns;
    private final int portraitRows;
    private final int landscapeColumns;
    private final int landscapeRows;

    public MultiviewLayoutConfig(int portraitColumns, int portraitRows, int landscapeColumns, int landscapeRows) {
        this.portraitColumns = portraitColumns;
        this.portraitRows = portraitRows;
        this.landscapeColumns = landscapeColumns;
        this.landscapeRows = landscapeRows;
    }

    /** @param orientation a Configuration.ORIENTATION_* value; any but landscape counts as portrait */
    public int getColumns(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeColumns : portraitColumns;
    }

    /**
     * Same choice as getColumns: for a config of (2, 3, 4, 1), landscape gives 1 row and any other
     * value gives 3.
     */
    public int getRows(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeRows : portraitRows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(portraitColumns);
        dest.writeInt(portraitRows);
        dest.writeInt(landscapeColumns);
        dest.writeInt(landscapeRows);
    }
}
