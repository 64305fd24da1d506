/*
 * Promotes a companion app during setup and then returns the user to the setup wizard. The
 * download button logs an analytics event and asks the Play Store app to open the companion's
 * listing. If no activity can handle that request, an OK dialog explains that the store is
 * unavailable. The toolbar's close item and the back key both start SetupWizardActivity.
 */
package com.dortedex.acc.setup.wizard

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.dortedex.acc.R
import com.dortedex.acc.analytics.AnalyticsAC4Promotion
import com.dortedex.lib.ui.fragments.DialogManager

class AC4PromotionActivity : AppCompatActivity() {

    private val AC4_PACKAGE_NAME: String = "com.dortedex.companion"
    private val PROMOTION_PLAYSTORE_FAIL_DIALOG_TAG: String = "no_playstore_available"
    /**
     * Property initializers run top to bottom, so the package name must stay declared above this
     * URL that embeds it.
     */
    private val PLAY_STORE_INTENT_URI_STRING: String = "https://play.google.com/store/apps/details?id=${AC4_PACKAGE_NAME}"
    private val PLAY_STORE_INTENT_PACKAGE = "com.android.vending"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ac4_promotion)

        findViewById<Button>(R.id.download_button).setOnClickListener {
            val viewIntent = Intent(Intent.ACTION_VIEW).apply {
                data =  Uri.parse(PLAY_STORE_INTENT_URI_STRING)
                // Limiting the intent to the store app means a device without it throws
                // ActivityNotFoundException instead of opening a browser, which the catch below
                // handles.
                setPackage(PLAY_STORE_INTENT_PACKAGE)
            }
            // The click is logged before the launch, so it is counted even when the launch fails.
            AnalyticsAC4Promotion.logDownloadClicked()
            try {
                startActivity(viewIntent)
            } catch (exception: ActivityNotFoundException) {
                DialogManager.showDialog(this, supportFragmentManager,
                    PROMOTION_PLAYSTORE_FAIL_DIALOG_TAG,
                    DialogManager.OkDialogData(
                        R.string.acc4_error_no_google_play_store_title,
                        R.string.acc4_error_no_google_play_store_description
                    )
                )
            }
        }

        findViewById<Toolbar>(R.id.toolbar).apply {
            inflateMenu(R.menu.ac4_promote_menu)
            setOnMenuItemClickListener(toolbarClickListener)
        }
    }

    private val toolbarClickListener = object : Toolbar.OnMenuItemClickListener {
        // Returns true for every item, marking it handled; only menu_close does anything.
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_close -> launchInstallation()
            }
            return true
        }
    }

    override fun onBackPressed() {
        // The wizard is started first, then super closes this screen, so backing out still
        // continues setup.
        launchInstallation()
        super.onBackPressed()
    }

    private fun launchInstallation() {
        val intent = Intent(this, SetupWizardActivity::class.java)
        startActivityForResult(intent, 4)
    }

    companion object {
        fun getStartIntent(context: Context): Intent {
            return Intent(context, AC4PromotionActivity::class.java)
        }
    }

}
