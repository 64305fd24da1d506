package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog with a message, a check box (e.g. "don't show again") and an OK button that dismisses
 * it (support fragments).
 */
class OkDialogWithCheckboxSupportFragment : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var checkboxText: String? = null
    private var dismissCallback: DialogInterface.OnClickListener? = null
    private var checkboxCallback: CompoundButton.OnCheckedChangeListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val checkBox = CheckBox(requireActivity()).apply {
            text = checkboxText
            setOnCheckedChangeListener(checkboxCallback)
        }
        return AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setView(checkBox)
            .setPositiveButton(android.R.string.ok, dismissCallback)
            .create()
    }

    companion object {
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            checkboxText: String,
            tag: String,
            fragmentManager: FragmentManager,
            dismissCallback: DialogInterface.OnClickListener?,
            checkboxCallback: CompoundButton.OnCheckedChangeListener?
        ): Boolean {
            return TwoButtonsDialogSupportFragment.show(OkDialogWithCheckboxSupportFragment().apply {
                retainInstance = true
                this.title = title
                this.message = message
                this.checkboxText = checkboxText
                this.dismissCallback = dismissCallback
                this.checkboxCallback = checkboxCallback
            }, fragmentManager, tag)
        }
    }
}
