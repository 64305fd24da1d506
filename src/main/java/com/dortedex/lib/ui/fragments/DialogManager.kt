package com.dortedex.lib.ui.fragments

import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import com.dortedex.lib.log.AxisLog

/**
 * Turns resource-based dialog descriptions into resolved strings and shows the fragment that
 * matches the data's concrete subclass.
 */
object DialogManager {

    /**
     * Open so each variant overrides the shared text fields. A plain DialogData instance is
     * accepted too and is shown through the fallback branch of showDialog.
     */
    open class DialogData(
        open val titleRes: Int? = null,
        open val messageRes: Int? = null,
        open val titleArgs: List<String?>? = null,
        open val messageArgs: List<String?>? = null
    )

    /**
     * cancelOnTouchOutside defaults to true, so callers must opt out explicitly.
     */
    data class OkDialogData @JvmOverloads constructor(
        override val titleRes: Int? = null,
        override val messageRes: Int? = null,
        val okAction: (() -> Unit)? = null,
        val cancelOnTouchOutside: Boolean = true,
        override val titleArgs: List<String?>? = null,
        override val messageArgs: List<String?>? = null
    ) : DialogData(titleRes, messageRes, titleArgs, messageArgs)

    data class TwoButtonDialogData @JvmOverloads constructor(
        override val titleRes: Int? = null,
        override val messageRes: Int? = null,
        val positiveLabelRes: Int,
        val negativeLabelRes: Int,
        val positiveAction: (() -> Unit)? = null,
        val negativeAction: (() -> Unit)? = null,
        override val titleArgs: List<String?>? = null,
        override val messageArgs: List<String?>? = null
    ) : DialogData(titleRes, messageRes, titleArgs, messageArgs)

    data class OkCheckboxDialogData @JvmOverloads constructor(
        override val titleRes: Int? = null,
        override val messageRes: Int? = null,
        val checkboxDialogTextRes: Int,
        val dismissAction: (() -> Unit)? = null,
        val checkboxAction: ((isChecked: Boolean) -> Unit)? = null,
        override val titleArgs: List<String?>? = null,
        override val messageArgs: List<String?>? = null
    ) : DialogData(titleRes, messageRes, titleArgs, messageArgs)

    data class TwoButtonWithCheckboxDialogData @JvmOverloads constructor(
        override val titleRes: Int? = null,
        override val messageRes: Int? = null,
        val positiveLabelRes: Int,
        val negativeLabelRes: Int,
        val checkboxDialogTextRes: Int,
        val positiveAction: (() -> Unit)? = null,
        val negativeAction: (() -> Unit)? = null,
        val checkboxAction: ((isChecked: Boolean) -> Unit)? = null,
        override val titleArgs: List<String?>? = null,
        override val messageArgs: List<String?>? = null
    ) : DialogData(titleRes, messageRes, titleArgs, messageArgs)

    data class TwoButtonWithInputTextFieldDialogData @JvmOverloads constructor(
        override val titleRes: Int? = null,
        override val messageRes: Int? = null,
        val positiveLabelRes: Int,
        val negativeLabelRes: Int,
        val inputTextPositiveCallback: (inputText: String) -> Unit,
        val negativeAction: (() -> Unit)? = null,
        override val titleArgs: List<String?>? = null,
        override val messageArgs: List<String?>? = null,
        val cancelOnTouchOutside: Boolean,
        val defaultText: String? = null,
        val inputType: Int? = null,
        val hintRes: Int? = null
    ) : DialogData(titleRes, messageRes, titleArgs, messageArgs)

    /**
     * tag is passed to each fragment's showDialog and appears in the log line.
     */
    fun showDialog(
        context: Context,
        fragmentManager: FragmentManager,
        tag: String,
        data: DialogData
    ) {
        // Stays null when titleRes is null, and that null is passed on to the fragment. Each
        // element of titleArgs fills one format placeholder in order; a null element formats as
        // "null" under %s.
        val title =
            data.titleRes?.let {
                val titleArgs = data.titleArgs
                if (titleArgs != null) {
                    context.getString(it, *titleArgs.toTypedArray()) ?: context.getString(it)
                } else {
                    context.getString(it)
                }
            }
        // Same rules as the title: null without messageRes, and args fill placeholders in order.
        val message =
            data.messageRes?.let {
                val messageArgs = data.messageArgs
                if (messageArgs != null) {
                    context.getString(it, *messageArgs.toTypedArray()) ?: context.getString(it)
                } else {
                    context.getString(it)
                }
            }
        // Logs the resolved text, so format arguments appear in the log.
        AxisLog.d("Showing dialog with title: \"$title\", message: \"$message\", and tag: \"$tag\"")
        // Each branch matches one final data class, so branch order does not change which one
        // runs. The else branch takes a base DialogData or any other subclass.
        when (data) {
            is OkDialogData -> {
                // The fragment's callback arguments are ignored. A null okAction makes the click
                // do nothing here.
                OkDialogSupportFragment.showDialog(
                    title = title,
                    message = message,
                    tag = tag,
                    fragmentManager = fragmentManager,
                    cancelOnTouchOutside = data.cancelOnTouchOutside
                ) { _, _ ->
                    data.okAction?.invoke()
                }
            }

            is TwoButtonDialogData -> {
                TwoButtonsDialogSupportFragment.showDialog(
                    title = title,
                    message = message,
                    tag = tag,
                    fragmentManager = fragmentManager,
                    positiveLabel = context.getString(data.positiveLabelRes),
                    negativeLabel = context.getString(data.negativeLabelRes),
                    positiveCallback = { _, _ ->
                        data.positiveAction?.invoke()
                    },
                    negativeCallback = { _, _ ->
                        data.negativeAction?.invoke()
                    }
                )
            }

            is OkCheckboxDialogData -> {
                // checked is forwarded unchanged to checkboxAction, and dismissAction runs on the
                // fragment's dismiss callback.
                OkDialogWithCheckboxSupportFragment.showDialog(
                    title = title,
                    message = message,
                    checkboxText = context.getString(data.checkboxDialogTextRes),
                    tag = tag,
                    fragmentManager = fragmentManager,
                    dismissCallback = { _, _ ->
                        data.dismissAction?.invoke()
                    },
                    checkboxCallback = { _, checked ->
                        data.checkboxAction?.invoke(checked)
                    })
            }

            is TwoButtonWithCheckboxDialogData -> {
                TwoButtonsDialogWithCheckboxSupportFragment.showDialog(
                    title = title,
                    message = message,
                    tag = tag,
                    fragmentManager = fragmentManager,
                    positiveLabel = context.getString(data.positiveLabelRes),
                    negativeLabel = context.getString(data.negativeLabelRes),
                    checkboxText = context.getString(data.checkboxDialogTextRes),
                    positiveCallback = { _, _ ->
                        data.positiveAction?.invoke()
                    },
                    negativeCallback = { _, _ ->
                        data.negativeAction?.invoke()
                    },
                    checkboxCallback = { _, checked ->
                        data.checkboxAction?.invoke(checked)
                    }
                )
            }

            is TwoButtonWithInputTextFieldDialogData -> {
                // The entered text goes straight to inputTextPositiveCallback, with no null check
                // here.
                TwoButtonsDialogWithInputFieldSupportFragment.showDialog(
                    title = title,
                    message = message,
                    tag = tag,
                    fragmentManager = fragmentManager,
                    positiveButtonLabel = context.getString(data.positiveLabelRes),
                    negativeButtonLabel = context.getString(data.negativeLabelRes),
                    inputTextPositiveCallback = data.inputTextPositiveCallback,
                    negativeCallback = { _, _ ->
                        data.negativeAction?.invoke()
                    },
                    cancelOnTouchOutside = data.cancelOnTouchOutside,
                    defaultText = data.defaultText,
                    inputType = data.inputType,
                    hint = data.hintRes?.let { context.getString(it) }
                )
            }

            else -> {
                // Shows only title and message, with no action and the fragment's own
                // cancelOnTouchOutside default.
                OkDialogSupportFragment.showDialog(
                    title = title,
                    message = message,
                    tag = tag,
                    fragmentManager = fragmentManager
                )
            }
        }
    }
}
