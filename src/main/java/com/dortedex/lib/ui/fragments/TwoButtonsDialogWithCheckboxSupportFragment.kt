package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.ui.R

/**
 * A confirmation dialog with two buttons and a checkbox below the message, such as "Don't show
 * again".
 *
 * We recommend using [showDialog] to show the dialog.
 */
class TwoButtonsDialogWithCheckboxSupportFragment : TwoButtonsDialogSupportFragment() {
    private var checkboxText: String? = null
    private var checkboxCallback: CompoundButton.OnCheckedChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val content = View.inflate(activity, R.layout.two_buttons_dialog_checkbox, null)
        content.findViewById<CheckBox>(R.id.two_buttons_dialog_checkbox).apply {
            text = checkboxText
            setOnCheckedChangeListener(checkboxCallback)
        }
        return defaultDialogBuilder.setView(content).create()
    }

    companion object {
        /**
         * Helper method for showing the dialog.
         *
         * @param checkboxCallback told each time the checkbox is ticked or cleared
         * @return true if the dialog was shown
         */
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
            return show(TwoButtonsDialogWithCheckboxSupportFragment().apply {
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
