package com.dortedex.acc.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.dortedex.stubs.keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Runs the program under Robolectric as Android would: from its launcher, or from an intent
 * (activity, action, data, extras) as the host sends one. It keeps the program running for the
 * given seconds, so that peers can reach it, and saves a screenshot of each screen it shows.
 *
 * <pre>
 * --seconds N            how long to run (default 30)
 * --activity CLASS       start this activity instead of the launcher
 * --action ACTION        the intent's action        --data URI   the intent's data
 * --extra NAME=VALUE     a String extra; --extra-int, --extra-long, --extra-bool for other types
 * --click ID             once a view with this id shows, click it (in the order given)
 * --key KEY[,KEY]        then press these keys at once, e.g. DPAD_CENTER,DPAD_CENTER
 * --qualifiers Q         the device, e.g. w411dp-h891dp-port for a phone (default: a TV)
 * --out DIR              where screenshots go (default target/screenshots)
 * </pre>
 */
public class ProgramRunner {
    private static final String ANDROID_ALL = "15-robolectric-14663667-2";
    private static final long STEP_MILLIS = 250;

    /**
     * Robolectric loads the session in its own class loader, so the arguments reach it through a
     * system property.
     */
    private static final String ARGUMENTS = "program.runner.arguments";

    public static void main(String[] args) {
        setIfAbsent("robolectric.usePreinstrumentedJars", "false");
        setIfAbsent("robolectric.offline", "true");
        setIfAbsent("robolectric.dependency.dir",
                System.getProperty("user.home") + "/.m2/repository/org/robolectric/android-all/" + ANDROID_ALL);
        System.setProperty(ARGUMENTS, String.join("\n", args));
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void setIfAbsent(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            List<String> args = new ArrayList<>();
            for (String arg : System.getProperty(ARGUMENTS, "").split("\n")) {
                if (!arg.isEmpty()) {
                    args.add(arg);
                }
            }
            AndroidKeyStoreProvider.install();
            long seconds = Long.parseLong(option(args, "--seconds", "30"));
            File out = new File(option(args, "--out", "target/screenshots"));
            RuntimeEnvironment.setQualifiers(option(args, "--qualifiers", "w960dp-h540dp-land-television-mdpi"));
            String activity = option(args, "--activity", null);
            Deque<String[]> actions = new ArrayDeque<>();
            for (String name = takeAction(args); name != null; name = takeAction(args)) {
                actions.add(name.split(" ", 2));
            }

            ProgramHost host = new ProgramHost();
            if (activity == null) {
                host.launch();
            } else {
                host.start(intent(activity, args), false);
            }
            Activity shown = null;
            int sameFor = 0;
            int count = 0;
            Bitmap last = null;
            for (long passed = 0; passed < seconds * 1000 && host.current() != null; passed += STEP_MILLIS) {
                host.pass(STEP_MILLIS);
                Activity front = host.current();
                sameFor = front == shown ? sameFor + 1 : 0;
                shown = front;
                // A screen is saved once it has settled for a second, and again when it changes;
                // each action waits for a settled screen.
                if (front != null && sameFor == 4) {
                    Bitmap bitmap = host.screenshot();
                    if (last == null || !bitmap.sameAs(last)) {
                        File file = new File(out, String.format("%02d-%s.png", ++count, front.getClass().getSimpleName()));
                        ProgramHost.save(bitmap, file);
                        System.out.println("Screen: " + file);
                        last = bitmap;
                    }
                    if (!actions.isEmpty() && act(front, actions.peek())) {
                        actions.remove();
                    }
                    sameFor = 0;
                }
            }
            System.out.println("Done after " + seconds + " s; in front: "
                    + (host.current() == null ? "nothing" : host.current().getClass().getName()));
        }

        private static String takeAction(List<String> args) {
            for (int i = 0; i + 1 < args.size(); i++) {
                if (args.get(i).equals("--click") || args.get(i).equals("--key")) {
                    String action = args.remove(i) + " " + args.remove(i);
                    return action;
                }
            }
            return null;
        }

        /**
         * Clicks the view, once it shows, or presses the key; false while the view doesn't show.
         */
        private static boolean act(Activity front, String[] action) {
            if (action[0].equals("--key")) {
                for (String key : action[1].split(",")) {
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
                    front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                }
                System.out.println("Pressed " + action[1]);
                return true;
            }
            int id = front.getResources().getIdentifier(action[1], "id", front.getPackageName());
            View view = id == 0 ? null : front.findViewById(id);
            if (view == null || !view.isShown()) {
                return false;
            }
            view.performClick();
            System.out.println("Clicked " + action[1]);
            return true;
        }

        private static Intent intent(String activity, List<String> args) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), activity));
            String action = option(args, "--action", null);
            if (action != null) {
                intent.setAction(action);
            }
            String data = option(args, "--data", null);
            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            for (int i = 0; i + 1 < args.size(); i += 2) {
                String[] extra = args.get(i + 1).split("=", 2);
                switch (args.get(i)) {
                    case "--extra":
                        intent.putExtra(extra[0], extra[1]);
                        break;
                    case "--extra-int":
                        intent.putExtra(extra[0], Integer.parseInt(extra[1]));
                        break;
                    case "--extra-long":
                        intent.putExtra(extra[0], Long.parseLong(extra[1]));
                        break;
                    case "--extra-bool":
                        intent.putExtra(extra[0], Boolean.parseBoolean(extra[1]));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown option " + args.get(i));
                }
            }
            return intent;
        }

        /**
         * Takes an option and its value out of the list.
         */
        private static String option(List<String> args, String name, String fallback) {
            int index = args.indexOf(name);
            if (index < 0) {
                return fallback;
            }
            args.remove(index);
            return args.remove(index);
        }
    }
}
