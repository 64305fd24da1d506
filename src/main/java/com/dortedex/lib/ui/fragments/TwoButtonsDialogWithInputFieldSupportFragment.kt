package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.ui.R

/**
 * A confirmation dialog with two buttons and input field.
 *
 * We recommend using [showDialog] to show the dialog.
 */
class TwoButtonsDialogWithInputFieldSupportFragment : TwoButtonsDialogSupportFragment() {
    private var inputTextPositiveCallback: ((String) -> Unit)? = null
    private var textInput: EditText? = null
    /**
     * Defaults to true here, but showDialog always overwrites it and passes false unless the
     * caller says otherwise.
     */
    private var cancelOnTouchOutside = true
    private var defaultText: String? = null
    private var inputType: Int? = null
    private var hint: String? = null

    /**
     * The positive listener reads the field only when the button is pressed, so the callback gets
     * the text as edited, not defaultText.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        with(View.inflate(activity, R.layout.text_input, null)) {
            textInput = findViewById<EditText>(R.id.text_input)?.apply {
                setText(defaultText)
            }

            // Input type and hint are applied only when given; otherwise the layout's own values
            // stay.
            inputType?.let { textInput?.inputType = it }
            hint?.let { textInput?.hint = it }
            positiveCallback = DialogInterface.OnClickListener { _, _ ->
                inputTextPositiveCallback?.invoke(textInput?.text.toString())
            }

            val dialog = defaultDialogBuilder
                .setView(this)
                .create()
            // Set on the created dialog, because cancel-on-touch-outside is a Dialog setting and
            // not a builder setting.
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
            return dialog
        }
    }

    companion object {
        /**
         * Helper method for showing the dialog.
         *
         * @param title Title of the dialog.
         * @param message Message below the title.
         * @param positiveButtonLabel Positive button label.
         * @param negativeButtonLabel Negative button label.
         * @param tag Fragment tag to add the manager.
         * @param fragmentManager A [FragmentManager].
         * @param inputTextPositiveCallback Invoked with the entered text when the positive button is pressed
         * @param negativeCallback Negative button callback. [DialogInterface.OnClickListener]
         * @param cancelOnTouchOutside If the dialog should be canceled when pressing outside the
         * dialog.
         * @param defaultText Default text into the text field
         * @param inputType Input type of the text field
         * @param hint Set a hint to be displayed in the EditText when it's empty
         */
        fun showDialog(
            title: String?,
            message: String?,
            positiveButtonLabel: String,
            negativeButtonLabel: String,
            tag: String,
            fragmentManager: FragmentManager,
            inputTextPositiveCallback: (String) -> Unit,
            negativeCallback: DialogInterface.OnClickListener?,
            cancelOnTouchOutside: Boolean = false,
            defaultText: String?,
            inputType: Int? = null,
            hint: String? = null
        ): Boolean {
            return TwoButtonsDialogSupportFragment.show(TwoButtonsDialogWithInputFieldSupportFragment().apply {
                // Callbacks live in plain fields, not arguments, so the instance is retained
                // across configuration changes to keep them.
                retainInstance = true
                this.title = title
                this.message = message
                this.positiveButtonLabel = positiveButtonLabel
                this.negativeButtonLabel = negativeButtonLabel
                this.inputTextPositiveCallback = inputTextPositiveCallback
                this.negativeCallback = negativeCallback
                this.cancelOnTouchOutside = cancelOnTouchOutside
                this.defaultText = defaultText
                this.inputType = inputType
                this.hint = hint
            }, fragmentManager, tag)
        }
    }
}
