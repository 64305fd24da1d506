package com.dortedex.lib.ui.fragments

import android.app.Fragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * A message shown in place of a page's content, e.g. "no devices found". Its text is the string
 * resource given in the argument [ARGUMENT_MESSAGE_TEXT].
 */
@Suppress("DEPRECATION")
class InlineMessageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = (16 * resources.displayMetrics.density).toInt()
        return TextView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            val messageRes = arguments?.getInt(ARGUMENT_MESSAGE_TEXT) ?: 0
            if (messageRes != 0) setText(messageRes)
        }
    }

    companion object {
        const val ARGUMENT_MESSAGE_TEXT = "message_text"
    }
}
