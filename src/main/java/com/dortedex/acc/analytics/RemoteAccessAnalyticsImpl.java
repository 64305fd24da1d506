/*
 * Implements the remote access analytics callbacks; only data channel creation produces an event,
 * tagged with the hole punch result.
 */
package com.dortedex.acc.analytics;

import android.os.Bundle;

import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.remoteaccess.accws.AccWsErrorData;
import com.dortedex.lib.remoteaccess.turn.analytics.RemoteAccessAnalytics;

public class RemoteAccessAnalyticsImpl implements RemoteAccessAnalytics {
    private static final String PARAM_HOLE_PUNCH_RESULT = "hole_punch_result";

    @Override
    public void logGetDeviceSignalChannel(boolean isSuccess, String deviceTypeName, AccWsErrorData errorData) {
        // Not logged.
    }

    @Override
    public void logDataChannelCreated(String holePunchResult, String errorCode) {
        // Only the hole punch result is sent; the errorCode argument is not added to the event.
        Bundle eventData = new Bundle();
        eventData.putString(PARAM_HOLE_PUNCH_RESULT, holePunchResult);
        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.DATA_CHANNEL, AccEvent.CREATED, eventData, EventType.INFO);
    }
}
