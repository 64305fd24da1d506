package com.dortedex.acc.sitesync;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets real time and the main looper's clock pass together (the program's background threads
 * post back to the main thread, some with delays) until a condition holds.
 */
public final class MainLooperWait {
    private MainLooperWait() {
    }

    public static void until(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Not done within " + maxMillis + " ms");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
