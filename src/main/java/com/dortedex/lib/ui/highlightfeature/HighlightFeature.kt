package com.dortedex.lib.ui.highlightfeature

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * A highlight shown next to its anchor view: a title and a message in a bubble. A tap on it or
 * outside closes it; it also closes, silently, when its lifecycle ends.
 */
class HighlightFeature internal constructor(
    context: Context,
    private val anchor: View,
    data: HighlightFeatureData,
    private val lifecycle: Lifecycle
) {
    private var onDismiss: (() -> Unit)? = null
    private val popup: PopupWindow
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            onDismiss = null
            dismiss()
        }
    }

    init {
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(Color.argb(230, 33, 33, 33))
            addView(TextView(context).apply {
                text = data.title
                setTextColor(Color.WHITE)
            })
            data.message?.let { message ->
                addView(TextView(context).apply {
                    text = message
                    setTextColor(Color.LTGRAY)
                })
            }
        }
        popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            setOnDismissListener {
                lifecycle.removeObserver(lifecycleObserver)
                onDismiss?.invoke()
            }
        }
        content.setOnClickListener { dismiss() }
    }

    internal fun show() {
        lifecycle.addObserver(lifecycleObserver)
        popup.showAsDropDown(anchor)
    }

    /**
     * Runs once the highlight has closed, however it closed.
     */
    fun setOnDialogDismissListener(listener: () -> Unit) {
        onDismiss = listener
    }

    fun dismiss() {
        if (popup.isShowing) popup.dismiss()
    }
}
