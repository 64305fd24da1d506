package com.dortedex.acc.setup.wizard

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dortedex.acc.R
import com.dortedex.acc.analytics.AnalyticsAC4Promotion
import com.dortedex.lib.ui.fragments.DialogManager

class InstallationRemovedActivity : AppCompatActivity() {

    companion object {

        /**
         * Intent that opens this screen.
         */
        fun getStartIntent(context: Context) =
            Intent(context, InstallationRemovedActivity::class.java)

        private const val PLAY_STORE_INTENT_URI_STRING =
            "https://play.google.com/store/apps/details?id=com.dortedex.companion"

        private const val PLAY_STORE_INTENT_PACKAGE = "com.android.vending"
        private const val AC4_PACKAGE_NAME = "com.dortedex.companion"

        /**
         * Fragment tag for the dialog shown when the Play Store cannot be opened.
         */
        private const val PROMOTION_PLAYSTORE_FAIL_DIALOG_TAG = "no_playstore_available"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installation_removed)
        // The two strings are joined with no separator, so any spacing must be in the resources.
        findViewById<Button>(R.id.download_button).text =
            getString(R.string.installation_removed_button_text) + getString(R.string.app_play_store)

        findViewById<Button>(R.id.download_button).setOnClickListener {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(PLAY_STORE_INTENT_URI_STRING)
                // Limits the intent to the Play Store app, so a browser never handles the link. If
                // the Play Store is not installed, startActivity throws instead.
                setPackage(PLAY_STORE_INTENT_PACKAGE)
                // The click is logged before the launch is tried, so it counts even when the Play
                // Store is missing.
                AnalyticsAC4Promotion.logDownloadClicked()
                try {
                    startActivity(this)
                } catch (e: ActivityNotFoundException) {
                    // If playstore doesn't exist on device, show dialog and allow user to go back
                    DialogManager.showDialog(
                        this@InstallationRemovedActivity,
                        supportFragmentManager,
                        PROMOTION_PLAYSTORE_FAIL_DIALOG_TAG,
                        DialogManager.OkDialogData(
                            titleRes = R.string.acc4_error_no_google_play_store_title,
                            messageRes = R.string.acc4_error_no_google_play_store_description
                        )
                    )
                }
            }
        }

        //Inflate ac4 promotion toolbar menu
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.ac4_promote_menu)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(toolbarClickListener)
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this
     * listener is set when it is attached. It returns true for every item, so all menu clicks are
     * consumed.
     */
    private val toolbarClickListener = Toolbar.OnMenuItemClickListener() { menuItem ->
        when (menuItem.itemId) {
            R.id.menu_close -> finish()
        }
        true
    }

}
