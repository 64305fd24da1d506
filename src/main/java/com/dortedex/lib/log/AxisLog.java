/*
 * Writes every message to logcat and, once enableFileLogging has set the file, also appends it to
 * that file with a timestamp. The file reference is volatile and is read once per write, so
 * enabling it from another thread takes effect on later lines. Appends are serialised on the class
 * lock, so lines from different threads are not interleaved in the file.
 */
package com.dortedex.lib.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log: every line goes to logcat under one tag and, once file logging is enabled, to
 * a log file in the app's files directory.
 */
public final class AxisLog {
    private static final String TAG = "ACC";
    private static final String LOG_FILE_NAME = "acc.log";
    /**
     * Null until enableFileLogging is called; nothing here sets it back to null.
     */
    private static volatile File logFile;

    private AxisLog() {
    }

    public static void enableFileLogging(Context context) {
        logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG) || logFile != null;
    }

    public static void v(String message) {
        write(Log.VERBOSE, message);
    }

    public static void d(String message) {
        write(Log.DEBUG, message);
    }

    public static void d(String message, Throwable throwable) {
        write(Log.DEBUG, message + " " + throwable);
    }

    public static void i(String message) {
        write(Log.INFO, message);
    }

    public static void w(String message) {
        write(Log.WARN, message);
    }

    public static void w(String message, Throwable throwable) {
        write(Log.WARN, message + " " + throwable);
    }

    public static void e(String message) {
        write(Log.ERROR, message);
    }

    public static void e(String message, Throwable throwable) {
        write(Log.ERROR, message + " " + throwable);
    }

    public static void e(String message, String detail) {
        write(Log.ERROR, message + " " + detail);
    }

    public static void exception(Throwable throwable) {
        write(Log.ERROR, String.valueOf(throwable));
    }

    public static void exceptionWithStackTrace(Throwable throwable) {
        // A null throwable writes an empty line instead of failing.
        StringWriter trace = new StringWriter();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(trace));
        }
        write(Log.ERROR, trace.toString());
    }

    private static void write(int priority, String message) {
        // String.valueOf makes a null message print as "null" instead of being passed on as null.
        Log.println(priority, TAG, String.valueOf(message));
        // Read into a local once, so the null check and the write use the same file even if
        // enableFileLogging runs in between.
        File file = logFile;
        if (file == null) {
            return;
        }
        synchronized (AxisLog.class) {
            // Opens in append mode and closes after each line, so earlier content is kept and each
            // line is written out before the lock is released.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(LogFormat.millisToString(System.currentTimeMillis()) + " " + message + "\n");
            } catch (IOException ignored) {
                // The log file is best effort; logcat has the line.
            }
        }
    }
}
