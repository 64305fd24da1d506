package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A confirmation dialog with a positive and a negative button (support fragments). The texts and
 * callbacks live in fields, so the instance is retained across configuration changes; subclasses
 * build on [defaultDialogBuilder].
 */
open class TwoButtonsDialogSupportFragment : DialogFragment() {
    var title: String? = null
    var message: String? = null
    var positiveButtonLabel: String? = null
    var negativeButtonLabel: String? = null
    var positiveCallback: DialogInterface.OnClickListener? = null
    var negativeCallback: DialogInterface.OnClickListener? = null

    /** A builder with the title, message and both buttons set, read when called. */
    protected val defaultDialogBuilder: AlertDialog.Builder
        get() = AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonLabel, positiveCallback)
            .setNegativeButton(negativeButtonLabel, negativeCallback)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = defaultDialogBuilder.create()

    companion object {
        /**
         * Shows the dialog unless one with this tag is already shown.
         *
         * @return true when it was shown
         */
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            tag: String,
            fragmentManager: FragmentManager,
            positiveLabel: String,
            negativeLabel: String,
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

        /** Shows a prepared dialog fragment unless one with this tag is already shown. */
        @JvmStatic
        fun show(fragment: DialogFragment, fragmentManager: FragmentManager, tag: String): Boolean {
            if (fragmentManager.findFragmentByTag(tag) != null || fragmentManager.isStateSaved) {
                return false
            }
            fragment.show(fragmentManager, tag)
            return true
        }
    }
}
