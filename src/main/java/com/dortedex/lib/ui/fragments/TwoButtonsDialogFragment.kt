package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle

/**
 * A confirmation dialog with two buttons, for screens on the platform's own fragments.
 *
 * We recommend using [showDialog] to show the dialog.
 */
@Suppress("DEPRECATION")
class TwoButtonsDialogFragment : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var confirmButtonText: String? = null
    private var cancelButtonText: String? = null
    private var confirmClickListener: DialogInterface.OnClickListener? = null
    private var cancelClickListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(confirmButtonText, confirmClickListener)
            .setNegativeButton(cancelButtonText, cancelClickListener)
            .create()
    }

    companion object {
        /**
         * Shows the dialog unless one with the tag is shown already.
         *
         * @return true if the dialog was shown
         */
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            confirmBtnText: String,
            cancelBtnText: String,
            tag: String,
            fragmentManager: FragmentManager,
            confirmClickListener: DialogInterface.OnClickListener?,
            cancelClickListener: DialogInterface.OnClickListener?
        ): Boolean {
            if (fragmentManager.findFragmentByTag(tag) != null) {
                return false
            }
            TwoButtonsDialogFragment().apply {
                retainInstance = true
                this.title = title
                this.message = message
                this.confirmButtonText = confirmBtnText
                this.cancelButtonText = cancelBtnText
                this.confirmClickListener = confirmClickListener
                this.cancelClickListener = cancelClickListener
            }.show(fragmentManager, tag)
            return true
        }
    }
}
