package com.dortedex.lib.remoteaccess.turn;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

/**
 * Warns once a stream of the prepared URL has been carried through the TURN relay for the given
 * time (relayed traffic costs the cloud).
 */
public class TurnStreamWarner implements LocalProxy.DataChannelListener {
    public interface TurnStreamWarningListener {
        void onTurnStreamWarning();
    }

    private final long timeUntilWarningMillis;
    private final TurnStreamWarningListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable warning;
    private volatile String streamUrl;

    public TurnStreamWarner(long timeUntilWarningMillis, TurnStreamWarningListener listener) {
        this.timeUntilWarningMillis = timeUntilWarningMillis;
        this.listener = listener;
        this.warning = listener::onTurnStreamWarning;
    }

    /** The stream whose data channel is watched from now on. */
    public void prepareForStream(String url) {
        abort();
        streamUrl = url;
    }

    public void abort() {
        handler.removeCallbacks(warning);
    }

    @Override
    public void onDataChannelConnected(DataChannel.ConnectionType type, Uri uri) {
        if (type == DataChannel.ConnectionType.TURN && streamUrl != null) {
            handler.removeCallbacks(warning);
            handler.postDelayed(warning, timeUntilWarningMillis);
        }
    }

    @Override
    public void onDataChannelDisconnected(Uri uri) {
        abort();
    }
}
