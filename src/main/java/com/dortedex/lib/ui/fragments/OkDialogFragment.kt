/*
 * Framework DialogFragment showing a title, a message and an OK button. The static showDialog sets
 * the texts on a new instance and shows it under a tag, unless that tag is taken.
 */
package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle

/**
 * A message dialog with an OK button, for framework fragment managers. Kept across configuration
 * changes.
 */
@Suppress("DEPRECATION")
class OkDialogFragment : DialogFragment() {
    /**
     * These are held in fields, not arguments, so they last across configuration changes only
     * because onCreate retains the instance.
     */
    private var title: String? = null
    private var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    /**
     * A null listener on OK means the button just dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        @JvmStatic
        fun showDialog(message: String?, tag: String, fragmentManager: FragmentManager): Boolean =
            showDialog(null, message, tag, fragmentManager)

        /**
         * Shows the dialog unless one is already shown under the tag.
         */
        @JvmStatic
        fun showDialog(title: String?, message: String?, tag: String, fragmentManager: FragmentManager): Boolean {
            // Any fragment already under this tag blocks the call, which returns false instead of
            // adding a second dialog.
            if (fragmentManager.findFragmentByTag(tag) != null) return false
            OkDialogFragment().apply {
                this.title = title
                this.message = message
            }.show(fragmentManager, tag)
            return true
        }
    }
}
