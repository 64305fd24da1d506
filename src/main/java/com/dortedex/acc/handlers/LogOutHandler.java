/*
 * Handles the log-out confirmation dialog. Only the positive button acts: it removes the current
 * site's stored password, clears that site's runtime camera entries in the background, returns to
 * the sites screen and finishes the activity. If the password cannot be removed, an error dialog
 * is shown and the user stays.
 */
package com.dortedex.acc.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import bolts.Task;

import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.lib.log.AxisLog;

import java.util.List;
import java.util.concurrent.Callable;

public class LogOutHandler implements DialogInterface.OnClickListener {
    private Activity activity;

    public LogOutHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AuthPrefsHelper ah = new AuthPrefsHelper(activity);
        final String siteId = ah.getCurrentSiteId();

        // Without a current site there is nothing to log out of, whichever button was pressed.
        if (ah.isEmpty(siteId)) return;

        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (ah.removeSitePassword(siteId)) {
                // The deletion only starts here and may still be running after the activity
                // finishes below.
                deleteRuntimeCameraEntriesForSiteAsync(siteId);
                new IntentHelper().startSitesActivity(activity);
                activity.finish();
            } else {
                AxisLog.e("Failed to delete password for site: " + siteId);
                showErrorDialog();
            }
        }
    }

    private void deleteRuntimeCameraEntriesForSiteAsync(final String siteId) {
        // Runs on a Bolts background thread; the result is ignored, so failures inside do not
        // reach the caller.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                List<MyAxisCamera> myAxisCameras = MyAxisCamera.getAll(siteId);

                RuntimeCameraDatabaseWriter writer =
                        new RuntimeCameraDatabaseWriter(activity.getContentResolver());

                for (MyAxisCamera myAxisCamera : myAxisCameras) {
                    writer.deleteAsync(myAxisCamera.getLocalDatabaseId());
                }

                return null;
            }
        });
    }

    private void showErrorDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.camera_overview_d_log_out_error_message)
                .setPositiveButton(R.string.app_ok, null)
                .show();
    }

}
