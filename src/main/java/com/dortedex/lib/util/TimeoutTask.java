package com.dortedex.lib.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs an action when the given time passes without a reset, on a thread of its own.
 */
public class TimeoutTask {
    private final String name;
    private final Runnable action;
    private final int timeoutMillis;
    private Timer timer;

    public TimeoutTask(String name, Runnable action, int timeoutMillis) {
        this.name = name;
        this.action = action;
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized void start() {
        stop();
        timer = new Timer(name, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                action.run();
            }
        }, timeoutMillis);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Starts the time over, if running. */
    public synchronized void reset() {
        if (timer != null) {
            start();
        }
    }
}
