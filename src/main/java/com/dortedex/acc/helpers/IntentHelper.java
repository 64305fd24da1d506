package com.dortedex.acc.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.enums.CommunicationStatus;

/**
 * Starts the phone face's screens with the extras each of them reads.
 */
public class IntentHelper {

    /** The sites list, started by name. */
    public static final String SITES_ACTIVITY = "com.dortedex.acc.SitesActivity";
    /** The sites list shows this {@link CommunicationStatus} (Serializable). */
    public static final String EXTRA_COMMUNICATION_STATUS = "communicationStatus";
    public static final String EXTRA_SITE_ID = "siteId";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_CAMERA = "camera";
    public static final String EXTRA_AUTHORIZE_URL = "authorizeUrl";

    /** The sites list, on top of what is below it in the task. */
    public void startSitesActivity(Context context) {
        start(context, sitesIntent(context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** The sites list, showing how talking to the cloud went. */
    public void startSitesActivity(Context context, CommunicationStatus communicationStatus) {
        start(context, sitesIntent(context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA_COMMUNICATION_STATUS, communicationStatus));
    }

    /** The sites list, with these intent flags. */
    public void startSitesActivity(Context context, int flags) {
        start(context, sitesIntent(context).addFlags(flags));
    }

    public void startCameraOverviewActivity(Context context, String siteId, String password) {
        start(context, new Intent().setClassName(context, "com.dortedex.acc.CameraOverviewActivity")
                .putExtra(EXTRA_SITE_ID, siteId)
                .putExtra(EXTRA_PASSWORD, password));
    }

    public void startVideoActivity(Context context, Camera camera, String password) {
        start(context, new Intent().setClassName(context, "com.dortedex.acc.video.VideoActivity")
                .putExtra(EXTRA_CAMERA, camera)
                .putExtra(EXTRA_PASSWORD, password));
    }

    public void startOAuthActivity(Context context, String authorizeUrl) {
        start(context, new Intent().setClassName(context, "com.dortedex.acc.OAuthActivity")
                .putExtra(EXTRA_AUTHORIZE_URL, authorizeUrl));
    }

    /** The system's settings page of this app (e.g. to grant a permission). */
    public static void startApplicationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    private static Intent sitesIntent(Context context) {
        return new Intent().setClassName(context, SITES_ACTIVITY);
    }

    /** A context that is no activity starts the screen in a new task. */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
