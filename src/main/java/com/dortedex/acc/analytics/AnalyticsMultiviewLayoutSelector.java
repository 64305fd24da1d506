/*
 * Logs a multiview layout change with the number of cameras and the grid size the layout config
 * defines for each orientation.
 */
package com.dortedex.acc.analytics;

import android.content.res.Configuration;
import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.multiview.MultiviewLayoutConfig;

public class AnalyticsMultiviewLayoutSelector {

    private static class Params {
        static final String NBR_OF_CAMERAS = "nbr_of_cameras";
        static final String PORTRAIT_COLUMNS = "portrait_columns";
        static final String PORTRAIT_ROWS = "portrait_rows";
        static final String LANDSCAPE_COLUMNS = "landscape_columns";
        static final String LANDSCAPE_ROWS = "landscape_rows";
    }

    private AnalyticsMultiviewLayoutSelector() {}

    public static void logChangedLayout(int numberOfSources, MultiviewLayoutConfig layoutConfig) {
        Bundle eventData = new Bundle();
        eventData.putInt(Params.NBR_OF_CAMERAS, numberOfSources);
        // Portrait and landscape columns and rows are all recorded whatever the current
        // orientation, by querying the config once per orientation and dimension; a config of 2 by
        // 3 in portrait and 3 by 2 in landscape yields four separate int parameters.
        eventData.putInt(Params.PORTRAIT_COLUMNS, layoutConfig.getColumns(Configuration.ORIENTATION_PORTRAIT));
        eventData.putInt(Params.PORTRAIT_ROWS, layoutConfig.getRows(Configuration.ORIENTATION_PORTRAIT));
        eventData.putInt(Params.LANDSCAPE_COLUMNS, layoutConfig.getColumns(Configuration.ORIENTATION_LANDSCAPE));
        eventData.putInt(Params.LANDSCAPE_ROWS, layoutConfig.getRows(Configuration.ORIENTATION_LANDSCAPE));
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.MULTIVIEW, AccEvent.LAYOUT_CHANGED, eventData, EventType.INFO);
    }
}
