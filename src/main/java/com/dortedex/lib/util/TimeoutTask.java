package com.dortedex.lib.util;

import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.log.AxisLog;

/**
 * Runs a task once when a time has passed since start() (or the last reset()) unless stop() comes
 * first. The task runs on the main thread.
 */
public class TimeoutTask {
    private final String name;
    private final Runnable task;
    private final int timeoutMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            AxisLog.d(name + " timed out after " + timeoutMillis + " ms");
            task.run();
        }
    };

    public TimeoutTask(String name, Runnable task, int timeoutMillis) {
        this.name = name;
        this.task = task;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Starts the countdown; a running countdown starts over.
     */
    public void start() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, timeoutMillis);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
    }

    /**
     * Starts the countdown over, as start() does.
     */
    public void reset() {
        start();
    }
}
