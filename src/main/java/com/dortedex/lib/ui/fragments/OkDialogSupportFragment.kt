/*
 * AndroidX dialog with a title, a message and an OK button, whose listener and touch-outside
 * cancelling can be set. showDialog fills a new retained instance, hands it with the manager and
 * the tag to TwoButtonsDialogSupportFragment.show, and returns that call's result.
 */
package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A message dialog with an OK button. Its texts and callback live in fields, so the instance is
 * retained across configuration changes.
 */
class OkDialogSupportFragment : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var cancelOnTouchOutside = true
    private var okCallback: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okCallback)
            .create()
        // Defaults to true, so a tap outside closes the dialog without running okCallback.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
        return dialog
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun showDialog(
            title: String?,
            message: String?,
            tag: String,
            fragmentManager: FragmentManager,
            cancelOnTouchOutside: Boolean = true,
            okCallback: DialogInterface.OnClickListener? = null
        ): Boolean {
            return TwoButtonsDialogSupportFragment.show(OkDialogSupportFragment().apply {
                // Set before showing so the fields, which aren't saved in arguments, survive
                // configuration changes.
                retainInstance = true
                this.title = title
                this.message = message
                this.cancelOnTouchOutside = cancelOnTouchOutside
                this.okCallback = okCallback
            }, fragmentManager, tag)
        }

        /**
         * Lets callers pass okCallback while keeping touch-outside cancelling on, by delegating
         * with true.
         */
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            tag: String,
            fragmentManager: FragmentManager,
            okCallback: DialogInterface.OnClickListener?
        ): Boolean = showDialog(title, message, tag, fragmentManager, true, okCallback)
    }
}
