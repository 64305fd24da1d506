/*
 * Produces data for a two-button dialog with a don't-show-again checkbox, or null when the prefs
 * helper says it should not appear. Each successful get marks the dialog as shown for this session
 * before returning, so a second call in the same process returns null.
 */
package com.dortedex.acc.sradiscontinued

import android.view.View
import com.dortedex.acc.R
import com.dortedex.acc.links.LinkOpener
import com.dortedex.lib.ui.fragments.DialogManager

class SRADiscontinuedDialog(
    private val preferences: SRADiscontinuePrefsHelper = SRADiscontinuePrefsHelper
) {
    companion object {
        const val DIALOG_TAG = "sra_discontinue_dialog_tag"
        private const val SRA_DISCONTINUED_INFO_URL =
            "https://www.vendor.example/products/companion-classic/support"
    }

    /**
     * Mirrors the checkbox through onCheckboxChanged. Either button stores its inverse, so a
     * checked box stops the dialog in later sessions and an unchecked one keeps it.
     */
    private var isCheckboxChecked = false

    /**
     * The view is used only to supply the context that the read-more button needs when it opens
     * the link.
     */
    fun get(view: View): DialogManager.DialogData? {
        if (!preferences.shouldShowSRADiscontinuationInfoDialog()) {
            return null
        }

        preferences.setHasShownSRADiscontinuationDialogThisSession()
        return DialogManager.TwoButtonWithCheckboxDialogData(
            titleText = R.string.app_name,
            bodyText = R.string.sra_discontinued_message,
            positiveButtonText = R.string.read_more,
            negativeButtonText = R.string.app_ok,
            checkboxText = R.string.app_dont_show_again,
            positiveButtonAction = {
                LinkOpener.open(SRA_DISCONTINUED_INFO_URL, view)
                preferences.setShouldShowSRADiscontinuationInfoDialog(!isCheckboxChecked)
            },
            negativeButtonAction = {
                preferences.setShouldShowSRADiscontinuationInfoDialog(!isCheckboxChecked)
            },
            onCheckboxChanged = { isCheckboxChecked = it },
        )
    }

}
