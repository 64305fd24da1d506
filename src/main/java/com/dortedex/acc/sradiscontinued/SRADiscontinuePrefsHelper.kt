/*
 * Decides whether the information dialog may appear by combining a persisted flag, which defaults
 * to true, with an in-memory flag that lasts only as long as the process. Callers set the session
 * flag when the dialog is shown and write the persisted flag from the user's choice.
 */
package com.dortedex.acc.sradiscontinued

import android.content.Context
import android.content.SharedPreferences
import com.dortedex.acc.AccApplication

object SRADiscontinuePrefsHelper {
    private const val SHOW_DISCONTINUATION_INFO_DIALOG = "show_sra_discontinuation_info_dialog"
    private const val PREFS_NAME = "sra_discontinuation_prefs"

	/** Remember if we've shown the dialog this session or not, so it is not shown twice in one session. */
	private var hasShownSRADiscontinuationDialogThisSession: Boolean = false

    fun shouldShowSRADiscontinuationInfoDialog(): Boolean {
        val shouldShowFromPrefs = getPrefs().getBoolean(SHOW_DISCONTINUATION_INFO_DIALOG, true)
        return shouldShowFromPrefs && !hasShownSRADiscontinuationDialogThisSession
    }

	fun setHasShownSRADiscontinuationDialogThisSession() {
		hasShownSRADiscontinuationDialogThisSession = true
	}

    fun setShouldShowSRADiscontinuationInfoDialog(shouldShowInfoDialog: Boolean) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right afterwards already sees the new value.
        getPrefs().edit().putBoolean(SHOW_DISCONTINUATION_INFO_DIALOG, shouldShowInfoDialog).apply()
    }

    private fun getPrefs(): SharedPreferences {
        return AccApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
