package com.dortedex.acc.links

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.dortedex.acc.R
import com.dortedex.lib.log.AxisLog

/**
 * Respect the users default or choice of browser or application for opening links. Show a toast
 * if no application can open the link.
 */
object LinkOpener {

    /**
     * Shows a chooser on every call, so the user can pick a browser or app each time. A default
     * app alone would be skipped.
     */
    fun open(url: String, originatingView: View) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            data = Uri.parse(url)
        }

        val title = originatingView.context.resources
            .getString(R.string.intent_title)
        val chooser = Intent.createChooser(intent, title)
        // The chooser is what gets started, so it needs its own NEW_TASK flag. The view's context
        // may not be an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Thrown when no installed app can handle the chooser intent.
        try {
            originatingView.context.startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            AxisLog.e("No app available for opening URLS. ")
            Toast.makeText(originatingView.context, R.string.app_no_browser, Toast.LENGTH_SHORT)
                .show()
        }
    }

}
