package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.ui.R

/**
 * A confirmation dialog with two buttons and a check box (e.g. "don't show again").
 *
 * We recommend using [showDialog] to show the dialog.
 */
class TwoButtonsDialogWithCheckboxSupportFragment : TwoButtonsDialogSupportFragment() {
    private var checkboxText: String? = null
    private var checkboxCallback: CompoundButton.OnCheckedChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return defaultDialogBuilder
            .setView(checkboxView(requireActivity(), checkboxText, checkboxCallback))
            .create()
    }

    companion object {
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            positiveLabel: String,
            negativeLabel: String,
            checkboxText: String,
            tag: String,
            fragmentManager: FragmentManager,
            positiveCallback: DialogInterface.OnClickListener?,
            negativeCallback: DialogInterface.OnClickListener?,
            checkboxCallback: CompoundButton.OnCheckedChangeListener?
        ): Boolean {
            return TwoButtonsDialogSupportFragment.show(TwoButtonsDialogWithCheckboxSupportFragment().apply {
                retainInstance = true
                this.title = title
                this.message = message
                this.positiveButtonLabel = positiveLabel
                this.negativeButtonLabel = negativeLabel
                this.checkboxText = checkboxText
                this.positiveCallback = positiveCallback
                this.negativeCallback = negativeCallback
                this.checkboxCallback = checkboxCallback
            }, fragmentManager, tag)
        }
    }
}

/**
 * The check box of the checkbox dialogs, inset like the dialog's message.
 */
internal fun checkboxView(context: Context, text: String?, listener: CompoundButton.OnCheckedChangeListener?): View {
    val content = View.inflate(context, R.layout.two_buttons_dialog_checkbox, null)
    content.findViewById<CheckBox>(R.id.two_buttons_dialog_checkbox).apply {
        this.text = text
        setOnCheckedChangeListener(listener)
    }
    return content
}
