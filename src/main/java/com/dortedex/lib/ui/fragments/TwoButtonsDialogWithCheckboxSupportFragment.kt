package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.fragment.app.FragmentManager

/**
 * A confirmation dialog with two buttons and a check box (support fragments).
 */
class TwoButtonsDialogWithCheckboxSupportFragment : TwoButtonsDialogSupportFragment() {
    private var checkboxText: String? = null
    private var checkboxCallback: CompoundButton.OnCheckedChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val checkBox = CheckBox(requireActivity()).apply {
            text = checkboxText
            setOnCheckedChangeListener(checkboxCallback)
        }
        return defaultDialogBuilder.setView(checkBox).create()
    }

    companion object {
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            tag: String,
            fragmentManager: FragmentManager,
            positiveLabel: String,
            negativeLabel: String,
            checkboxText: String,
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
