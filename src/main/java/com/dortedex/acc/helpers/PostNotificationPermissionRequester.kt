/*
 * Handles the notification runtime permission that exists from API 33: checking whether it is
 * held, asking the system for it, and showing a rationale dialog whose confirm button opens the
 * app settings. Below API 33 every method acts as if the permission is present. In that case
 * request and showPermissionRationale do nothing, hasPermission returns true and
 * shouldShowPermissionRationale returns false. The system reports the result of request to the
 * activity's permission callback under REQUEST_CODE.
 */
package com.dortedex.acc.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dortedex.acc.R
import com.dortedex.lib.ui.fragments.TwoButtonsDialogFragment

object PostNotificationPermissionRequester {
    const val REQUEST_CODE = 29
    private const val POST_NOTIFICATION_RATIONALE_DIALOG_TAG = "notification_rationale_dialog_tag"
    /**
     * This flag is held only in memory on the singleton, so it lasts for the life of the process
     * and is never cleared here.
     */
    private var hasRequestedNotificationPermission = false

    fun request(activity: AppCompatActivity) {
        if (Build.VERSION.SDK_INT < 33 || hasRequestedNotificationPermission) return

        if (hasPermission(activity)) return

        // The flag is set before the system request and whatever its outcome. This limits each
        // process to one prompt, even if the user denies it.
        hasRequestedNotificationPermission = true
        ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                REQUEST_CODE
        )
    }

    fun hasPermission(context: Context): Boolean {
        // The OR returns true on older API levels without checking anything, so callers can treat
        // those devices as already granted.
        return Build.VERSION.SDK_INT < 33 ||
                ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
    }

    fun shouldShowPermissionRationale(activity: AppCompatActivity): Boolean {
        return if (Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
        } else false
    }

    fun showPermissionRationale(activity: AppCompatActivity) {
        // Nothing is shown below API 33, which matches shouldShowPermissionRationale returning
        // false there.
        if (Build.VERSION.SDK_INT < 33) return
        TwoButtonsDialogFragment.showDialog(
                /* title = */ activity.getString(R.string.permission_notification_rationale_header),
                /* message = */ activity.getString(R.string.permission_notification_rationale_description),
                /* confirmBtnText = */ activity.getString(R.string.app_go_to_settings),
                /* cancelBtnText = */ activity.getString(R.string.app_cancel),
                /* tag = */ POST_NOTIFICATION_RATIONALE_DIALOG_TAG,
                /* fragmentManager = */ activity.fragmentManager,
                /* confirmClickListener = */ { _, _ -> IntentHelper.startApplicationSettings(activity) },
                /* cancelClickListener = */ null
        )
    }
}
