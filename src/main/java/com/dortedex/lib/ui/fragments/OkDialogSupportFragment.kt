package com.dortedex.lib.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog with a title, a message and an OK button (support fragments); the listener runs when
 * OK is pressed.
 */
class OkDialogSupportFragment : DialogFragment() {

    private var onClickListener: DialogInterface.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(android.R.string.ok, onClickListener)
            .create()
            .apply { setCanceledOnTouchOutside(args.getBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE, true)) }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_CANCEL_ON_TOUCH_OUTSIDE = "cancel_on_touch_outside"

        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            tag: String?,
            fragmentManager: FragmentManager,
            cancelOnTouchOutside: Boolean = true,
            onClickListener: DialogInterface.OnClickListener? = null
        ) {
            val fragment = OkDialogSupportFragment()
            // The listener lives in a field, so the instance is retained across recreation.
            @Suppress("DEPRECATION")
            fragment.retainInstance = true
            fragment.onClickListener = onClickListener
            fragment.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                putBoolean(ARG_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside)
            }
            fragment.show(fragmentManager, tag)
        }

        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            tag: String?,
            fragmentManager: FragmentManager,
            onClickListener: DialogInterface.OnClickListener?
        ) = showDialog(title, message, tag, fragmentManager, true, onClickListener)
    }
}
