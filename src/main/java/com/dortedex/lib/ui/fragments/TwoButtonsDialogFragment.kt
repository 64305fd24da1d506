/*
 * Framework DialogFragment asking for confirmation with a title, a message, and positive and
 * negative buttons. showDialog copies the labels and callbacks onto a new instance and shows it
 * under the tag, unless a fragment already holds that tag.
 */
package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle

/**
 * A confirmation dialog with a positive and a negative button, for framework fragment managers.
 * Kept across configuration changes, with its listeners.
 */
@Suppress("DEPRECATION")
class TwoButtonsDialogFragment : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var positiveButtonLabel: String? = null
    private var negativeButtonLabel: String? = null
    /**
     * Listeners kept in fields reach the recreated dialog after rotation only because onCreate
     * retains the instance.
     */
    private var positiveCallback: DialogInterface.OnClickListener? = null
    private var negativeCallback: DialogInterface.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    /**
     * A null or empty label leaves that button hidden, and a null callback makes its button just
     * dismiss the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonLabel, positiveCallback)
            .setNegativeButton(negativeButtonLabel, negativeCallback)
            .create()

    companion object {
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            positiveButtonLabel: String?,
            negativeButtonLabel: String?,
            tag: String,
            fragmentManager: FragmentManager,
            positiveCallback: DialogInterface.OnClickListener?,
            negativeCallback: DialogInterface.OnClickListener?
        ): Boolean {
            // Returns false and shows nothing when the tag is taken, so repeated calls don't stack
            // dialogs.
            if (fragmentManager.findFragmentByTag(tag) != null) return false
            TwoButtonsDialogFragment().apply {
                this.title = title
                this.message = message
                this.positiveButtonLabel = positiveButtonLabel
                this.negativeButtonLabel = negativeButtonLabel
                this.positiveCallback = positiveCallback
                this.negativeCallback = negativeCallback
            }.show(fragmentManager, tag)
            return true
        }
    }
}
