package com.dortedex.acc.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.enums.CommunicationStatus;
import com.dortedex.acc.enums.ConnectionStatus;

/**
 * Starts the phone screens with the extras each reads. Screens are named by class, so that this
 * helper does not depend on them.
 */
public class IntentHelper {
    public static final String EXTRA_CONNECTION_STATUS = "connectionStatus";
    public static final String EXTRA_COMMUNICATION_STATUS = "communicationStatus";

    private static final String SITES_ACTIVITY = "com.dortedex.acc.SitesActivity";
    private static final String CAMERA_OVERVIEW_ACTIVITY = "com.dortedex.acc.CameraOverviewActivity";
    private static final String OAUTH_ACTIVITY = "com.dortedex.acc.OAuthActivity";
    private static final String VIDEO_ACTIVITY = "com.dortedex.acc.video.VideoActivity";

    /** Opens the app's page in the system settings, where its permissions are. */
    public static void startApplicationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    public void startSitesActivity(Context context) {
        start(context, screen(context, SITES_ACTIVITY));
    }

    public void startSitesActivity(Context context, int intentFlags) {
        start(context, screen(context, SITES_ACTIVITY).addFlags(intentFlags));
    }

    /** The sites list, told how logging in to a site's cameras went. */
    public void startSitesActivity(Context context, ConnectionStatus connectionStatus) {
        start(context, screen(context, SITES_ACTIVITY).putExtra(EXTRA_CONNECTION_STATUS, connectionStatus));
    }

    /** The sites list, told how talking to the cloud went. */
    public void startSitesActivity(Context context, CommunicationStatus communicationStatus) {
        start(context, screen(context, SITES_ACTIVITY).putExtra(EXTRA_COMMUNICATION_STATUS, communicationStatus));
    }

    public void startCameraOverviewActivity(Context context, String siteId, String password) {
        start(context, screen(context, CAMERA_OVERVIEW_ACTIVITY).putExtra("siteId", siteId).putExtra("password", password));
    }

    public void startOAuthActivity(Context context, String authorizeUrl) {
        start(context, screen(context, OAUTH_ACTIVITY).putExtra("authorizeUrl", authorizeUrl));
    }

    public void startVideoActivity(Activity activity, Camera camera, String password) {
        start(activity, screen(activity, VIDEO_ACTIVITY).putExtra("camera", camera).putExtra("password", password));
    }

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    /** From outside an activity the screen needs a task of its own. */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
