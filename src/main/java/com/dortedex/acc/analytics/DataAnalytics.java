package com.dortedex.acc.analytics;

public class DataAnalytics {

    private DataAnalytics() {
        // Noop
    }

    /**
     * Definitions of the event keys for data analytics.
     */
    public static class Events {

        private Events() {
            // Noop
        }

        /**
         * Changing a value changes the key an event is logged under; keep every value distinct.
         */
        public static final String LIVE_VIEW_LIGHT = "acc_live_view_light_on";
        public static final String LIVE_VIEW_MIC = "acc_live_view_mic_on";
        public static final String UNLOCK_DOOR = "acc_unlock_door";
    }
}
