package com.dortedex.acc.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.Provider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Plays Android's part for the program under Robolectric: starts activities from the intents the
 * program sends, keeps them in a back stack, hands results back to the activity that asked, and
 * lets time pass on the main looper.
 */
public class ProgramHost {
    private static final long STEP_MILLIS = 50;
    private static final int BRING_BACK = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

    private final Deque<Running> stack = new ArrayDeque<>();
    /** The starts the program asked for, oldest first, as Android carries them out. */
    private final Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();

    /**
     * Gives the program's data a provider of this test's own application. Robolectric makes a
     * provider when it is first asked for, with the asking resolver's context, so a program thread
     * left from the test before could otherwise have made it on that test's data.
     */
    public ProgramHost() {
        Robolectric.setupContentProvider(Provider.class, Contract.AUTHORITY);
    }

    private static class Running {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final boolean forResult;

        Running(ActivityController<? extends Activity> controller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.forResult = forResult;
        }
    }

    /**
     * Puts the phone on a Wi-Fi network whose address is loopback, so that the program's mDNS
     * stays on 127.0.0.1.
     */
    public static void onLoopbackWifi() throws UnknownHostException {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifiInfo);
    }

    /**
     * Starts the launcher activity, as tapping the program's icon does.
     */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new IllegalStateException("The manifest has no launcher activity");
        }
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return start(main, false);
    }

    /**
     * Starts the activity that the intent names, on top of the current one; with
     * FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP, brings back the one already running.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent, boolean forResult) {
        for (Running running : stack) {
            if ((intent.getFlags() & BRING_BACK) == BRING_BACK && running.intent.getComponent().equals(intent.getComponent())) {
                return bringBack(running, intent);
            }
        }
        Running top = stack.peek();
        if (top != null) {
            top.controller.pause();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.push(new Running(controller, intent, forResult));
            if (top != null) {
                top.controller.stop();
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + intent.getComponent(), e);
        }
    }

    /**
     * Finishes the activities above the running one and hands it the new intent, as Android does.
     */
    private Activity bringBack(Running running, Intent intent) {
        Running top = stack.peek();
        top.controller.pause();
        while (stack.peek() != running) {
            stack.pop().controller.stop().destroy();
        }
        running.controller.newIntent(intent);
        (running == top ? running.controller : running.controller.restart()).resume();
        return running.controller.get();
    }

    /**
     * The activity in front, or null once every activity has finished.
     */
    public Activity current() {
        Running top = stack.peek();
        return top == null ? null : top.controller.get();
    }

    /**
     * Turns the device as the qualifiers say (for example "+land"): the activity in front is
     * recreated with its saved state, as Android does.
     */
    public Activity rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        stack.peek().controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        return current();
    }

    /**
     * Lets the given time pass, in small steps of both the main looper's clock and real time (for
     * the program's own threads), carrying out the starts and finishes the program asks for.
     */
    public void pass(long millis) {
        for (long passed = 0; passed < millis; passed += STEP_MILLIS) {
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            settle();
        }
    }

    private void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            // Robolectric hands out the newest start first.
            Deque<ShadowActivity.IntentForResult> newest = new ArrayDeque<>();
            for (ShadowActivity.IntentForResult next = nextStart(); next != null; next = nextStart()) {
                newest.push(next);
            }
            starts.addAll(newest);
            ShadowActivity.IntentForResult started = starts.poll();
            Running top = stack.peek();
            if (top != null && top.controller.get().isFinishing()) {
                finishTop();
                changed = true;
            }
            if (started != null && started.intent.getComponent() != null) {
                start(started.intent, started.requestCode >= 0);
                changed = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ShadowActivity.IntentForResult nextStart() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
    }

    private void finishTop() {
        Running finished = stack.pop();
        Activity activity = finished.controller.get();
        int resultCode = shadowOf(activity).getResultCode();
        Intent resultData = shadowOf(activity).getResultIntent();
        finished.controller.pause().stop().destroy();
        Running caller = stack.peek();
        if (caller != null) {
            if (finished.forResult) {
                shadowOf(caller.controller.get()).receiveResult(finished.intent, resultCode, resultData);
            }
            caller.controller.restart().resume();
        }
    }

    /**
     * What the activity in front shows.
     */
    public Bitmap screenshot() {
        View view = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void save(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
