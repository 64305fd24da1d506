package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView

/**
 * A list of choices, one pre-selected, for framework fragment managers. The listener hears the
 * chosen item's index (the dialog then closes) and the button as its negative
 * DialogInterface constant.
 */
@Suppress("DEPRECATION")
class SingleChoiceDialogFragment : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var items: Array<CharSequence> = emptyArray()
    private var checkedItem = -1
    private var buttonText: String? = null
    private var listener: DialogInterface.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(items, checkedItem) { dialog, which ->
                checkedItem = which
                listener?.onClick(dialog, which)
                dialog.dismiss()
            }
            .setNegativeButton(buttonText, listener)
        // A message set on the builder would take the place of the list, so it shows below it.
        message?.let {
            val padding = (24 * resources.displayMetrics.density).toInt()
            builder.setView(TextView(activity).apply { text = it; setPadding(padding, padding, padding, 0) })
        }
        return builder.create()
    }

    companion object {
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            items: Array<CharSequence>,
            checkedItem: Int,
            buttonText: String?,
            listener: DialogInterface.OnClickListener?,
            fragmentManager: FragmentManager,
            tag: String
        ): Boolean {
            if (fragmentManager.findFragmentByTag(tag) != null) return false
            SingleChoiceDialogFragment().apply {
                this.title = title
                this.message = message
                this.items = items
                this.checkedItem = checkedItem
                this.buttonText = buttonText
                this.listener = listener
            }.show(fragmentManager, tag)
            return true
        }
    }
}
