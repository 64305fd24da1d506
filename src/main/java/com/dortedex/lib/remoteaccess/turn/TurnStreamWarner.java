package com.dortedex.lib.remoteaccess.turn;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.remoteaccess.proxy.LocalProxy;

/**
 * Warns, on the main thread, when a stream has gone through a TURN relay for the given time: the
 * time runs while a stream prepared here goes through the local proxy and its data channel is
 * relayed, and starts over with each new stream.
 */
public class TurnStreamWarner implements LocalProxy.DataChannelListener {
    public interface TurnStreamWarningListener {
        void onTurnStreamWarning();
    }

    private final long warningDelayMillis;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable warning;
    private boolean proxiedStream;
    private boolean relayed;

    public TurnStreamWarner(long warningDelayMillis, final TurnStreamWarningListener listener) {
        this.warningDelayMillis = warningDelayMillis;
        this.warning = new Runnable() {
            @Override
            public void run() {
                listener.onTurnStreamWarning();
            }
        };
    }

    /** A stream from the URL has started (null: none did). */
    public synchronized void prepareForStream(String url) {
        proxiedStream = url != null && LocalProxy.isProxyUrl(url);
        schedule();
    }

    /** No warning until the next stream. */
    public synchronized void abort() {
        proxiedStream = false;
        schedule();
    }

    @Override
    public synchronized void onDataChannelConnected(DataChannel.ConnectionType type, Uri uri) {
        relayed = type == DataChannel.ConnectionType.TURN;
        schedule();
    }

    @Override
    public synchronized void onDataChannelDisconnected(Uri uri) {
        relayed = false;
        schedule();
    }

    private void schedule() {
        mainHandler.removeCallbacks(warning);
        if (proxiedStream && relayed) {
            mainHandler.postDelayed(warning, warningDelayMillis);
        }
    }
}
