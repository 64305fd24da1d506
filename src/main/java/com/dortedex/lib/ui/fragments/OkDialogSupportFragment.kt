package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog with a title, a message and an OK button (support fragments). The callback lives in a
 * field, so the instance is retained across configuration changes.
 */
class OkDialogSupportFragment : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var okCallback: DialogInterface.OnClickListener? = null
    private var cancelOnTouchOutside = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, okCallback)
            .create()
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
        return dialog
    }

    companion object {
        /** Shows the dialog unless one with this tag is already shown; OK runs the callback. */
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            tag: String,
            fragmentManager: FragmentManager,
            callback: DialogInterface.OnClickListener?
        ): Boolean = showDialog(title, message, tag, fragmentManager, true, callback)

        @JvmStatic
        @JvmOverloads
        fun showDialog(
            title: String?,
            message: String?,
            tag: String,
            fragmentManager: FragmentManager,
            cancelOnTouchOutside: Boolean = true,
            callback: DialogInterface.OnClickListener? = null
        ): Boolean {
            return TwoButtonsDialogSupportFragment.show(OkDialogSupportFragment().apply {
                retainInstance = true
                this.title = title
                this.message = message
                this.cancelOnTouchOutside = cancelOnTouchOutside
                this.okCallback = callback
            }, fragmentManager, tag)
        }
    }
}
