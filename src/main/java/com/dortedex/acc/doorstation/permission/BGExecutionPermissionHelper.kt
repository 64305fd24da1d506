/*
 * Shows a dialog explaining the background execution restriction. The dialog has a
 * don't-show-again checkbox, and the helper records the user's choice in BGExecutionPreferences.
 * The checkbox listener writes a flag shared through the companion, and the cancel listener later
 * reads that flag to store the decision. The confirm button opens the app's settings screen and
 * leaves the preferences unchanged.
 */
package com.dortedex.acc.doorstation.permission

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import com.dortedex.acc.R
import com.dortedex.acc.helpers.IntentHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ui.fragments.TwoButtonsDialogWithCheckboxSupportFragment

class BGExecutionPermissionHelper @JvmOverloads constructor(
        private val context: AppCompatActivity,
        private val prefs: BGExecutionPreferences = BGExecutionPreferences(context)
) {

    @SuppressLint("CommitPrefEdits")
    fun showBgExecutionRestrictedDialog() {
        // The flag is reset only when no fragment with this tag is attached. So a second call
        // while the dialog is still in the fragment manager keeps the checkbox state the user
        // already set.
        if (context.supportFragmentManager.findFragmentByTag(BACKGROUND_EXECUTION_RESTRICTED_DIALOG_FRAGMENT_TAG) == null)
            isInfoDialogCheckboxChecked = false
        val title = context.getString(R.string.door_station_bg_execution_restriction_title)
        val message = context.getString(R.string.door_station_bg_execution_restriction_message)
        val dontShowAgain = context.getString(R.string.app_dont_show_again)
        val confirmBtnText = context.getString(R.string.door_station_bg_execution_restriction_positive_label)
        val cancelButtonText = context.getString(R.string.app_got_it)
        val dialogCheckboxListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            isInfoDialogCheckboxChecked = isChecked
        }

        // The decision is written on every cancel click, even with the box unchecked, in which
        // case false is stored.
        val cancelDialogListener = DialogInterface.OnClickListener { _, _ ->
            prefs.setDecisionMade(isInfoDialogCheckboxChecked)
            if (isInfoDialogCheckboxChecked)
                AxisLog.d("User decided to not see background restricted dialog again")
        }

        TwoButtonsDialogWithCheckboxSupportFragment.showDialog(
                title,
                message,
                confirmBtnText,
                cancelButtonText,
                dontShowAgain,
                BACKGROUND_EXECUTION_RESTRICTED_DIALOG_FRAGMENT_TAG,
                context.supportFragmentManager,
                DialogInterface.OnClickListener { _, _ -> IntentHelper.startApplicationSettings(context) },
                cancelDialogListener,
                dialogCheckboxListener)
    }

    companion object {
        private const val BACKGROUND_EXECUTION_RESTRICTED_DIALOG_FRAGMENT_TAG = "background_execution_restricted_fragment_tag"
        /**
         * Lives in the companion, so all helpers share it. Showing a new dialog resets it to false.
         */
        private var isInfoDialogCheckboxChecked = false
    }
}
