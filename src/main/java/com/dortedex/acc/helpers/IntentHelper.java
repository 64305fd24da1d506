/*
 * Builds the intents for the sites list, camera overview, OAuth, video and app settings screens.
 * Every screen except video starts through start, which adds FLAG_ACTIVITY_NEW_TASK when the
 * context is not an activity. Each sites-list variant begins from the same intent and adds one
 * status extra or extra flags.
 */
package com.dortedex.acc.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dortedex.acc.CameraOverviewActivity;
import com.dortedex.acc.OAuthActivity;
import com.dortedex.acc.SitesActivity;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.video.VideoActivity;

/**
 * Starts the phone screens with the extras each one reads.
 */
public class IntentHelper {
    /** The sites list's extra: the outcome of talking to the cloud (CommunicationStatus). */
    public static final String EXTRA_COMMUNICATION_STATUS = "communicationStatus";
    /** The sites list's extra: why the camera login failed (ConnectionStatus). */
    public static final String EXTRA_CONNECTION_STATUS = "connectionStatus";

    public void startSitesActivity(Context context) {
        start(context, sitesIntent(context));
    }

    public void startSitesActivity(Context context, ConnectionStatus connectionStatus) {
        start(context, sitesIntent(context).putExtra(EXTRA_CONNECTION_STATUS, connectionStatus));
    }

    public void startSitesActivity(Context context, CommunicationStatus communicationStatus) {
        start(context, sitesIntent(context).putExtra(EXTRA_COMMUNICATION_STATUS, communicationStatus));
    }

    /**
     * These flags are added to the clear-top and single-top flags, not put in their place.
     */
    public void startSitesActivity(Context context, int intentFlags) {
        start(context, sitesIntent(context).addFlags(intentFlags));
    }

    public void startCameraOverviewActivity(Context context, String siteId, String password) {
        Intent intent = new Intent(context, CameraOverviewActivity.class)
                .putExtra("siteId", siteId)
                .putExtra("password", password);
        start(context, intent);
    }

    public void startOAuthActivity(Context context, String authorizeUrl) {
        start(context, new Intent(context, OAuthActivity.class).putExtra("authorizeUrl", authorizeUrl));
    }

    public void startVideoActivity(Activity activity, Camera camera, String password) {
        Intent intent = new Intent(activity, VideoActivity.class)
                .putExtra("camera", camera)
                .putExtra("password", password);
        // Started straight from the activity, so this path never needs FLAG_ACTIVITY_NEW_TASK. The
        // camera travels as an extra, which putExtra's overloads allow only for Parcelable or
        // Serializable values.
        activity.startActivity(intent);
    }

    /**
     * Opens the system's settings page of this app.
     */
    public static void startApplicationSettings(Context context) {
        // The "package" URI names which app's details page the settings screen opens, here this
        // app's own.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    private static Intent sitesIntent(Context context) {
        // CLEAR_TOP with SINGLE_TOP brings an existing sites screen forward, closing the screens
        // above it, and hands it the intent instead of creating a second one.
        return new Intent(context, SitesActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * A context that is no activity (the application, for example) starts a new task.
     */
    private static void start(Context context, Intent intent) {
        // Android throws when an activity is started from a non-activity context without this
        // flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
