package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A confirmation dialog with a title, a message and two buttons. Subclasses add content to
 * [defaultDialogBuilder].
 *
 * We recommend using [showDialog] to show the dialog.
 */
open class TwoButtonsDialogSupportFragment : DialogFragment() {
    var title: String? = null
    var message: String? = null
    var positiveButtonLabel: String? = null
    var negativeButtonLabel: String? = null
    var positiveCallback: DialogInterface.OnClickListener? = null
    var negativeCallback: DialogInterface.OnClickListener? = null

    /**
     * A builder with the title, the message and both buttons set, read when it is asked for.
     */
    protected val defaultDialogBuilder: AlertDialog.Builder
        get() = AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonLabel, positiveCallback)
            .setNegativeButton(negativeButtonLabel, negativeCallback)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return defaultDialogBuilder.create()
    }

    companion object {
        /**
         * Shows the dialog unless one with the tag is shown or the state is already saved.
         *
         * @return true if the dialog was shown
         */
        fun show(fragment: DialogFragment, fragmentManager: FragmentManager, tag: String): Boolean {
            if (fragmentManager.findFragmentByTag(tag) != null || fragmentManager.isStateSaved) {
                return false
            }
            fragment.show(fragmentManager, tag)
            return true
        }

        /**
         * Helper method for showing the dialog; the callbacks live in the retained instance.
         */
        fun showDialog(
            title: String?,
            message: String?,
            positiveLabel: String,
            negativeLabel: String,
            tag: String,
            fragmentManager: FragmentManager,
            positiveCallback: DialogInterface.OnClickListener?,
            negativeCallback: DialogInterface.OnClickListener?
        ): Boolean {
            return show(TwoButtonsDialogSupportFragment().apply {
                retainInstance = true
                this.title = title
                this.message = message
                this.positiveButtonLabel = positiveLabel
                this.negativeButtonLabel = negativeLabel
                this.positiveCallback = positiveCallback
                this.negativeCallback = negativeCallback
            }, fragmentManager, tag)
        }
    }
}
