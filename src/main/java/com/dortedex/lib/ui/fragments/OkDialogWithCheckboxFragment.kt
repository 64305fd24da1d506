/*
 * Framework DialogFragment with a title, a message, an OK button and a custom view that
 * checkboxView builds from the check box text and listener. showDialog stores everything on a new
 * instance and shows it under the tag, and refuses when the tag is taken.
 */
package com.dortedex.lib.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle
import android.widget.CompoundButton

/**
 * A message dialog with a check box (e.g. "don't show again") and an OK button, for framework
 * fragment managers. Kept across configuration changes, with its listeners.
 */
@Suppress("DEPRECATION")
class OkDialogWithCheckboxFragment : DialogFragment() {
    private var title: String? = null
    private var message: String? = null
    private var checkboxText: String? = null
    private var okCallback: DialogInterface.OnClickListener? = null
    /**
     * Both listeners are held in fields, which stay valid only because onCreate retains the
     * instance.
     */
    private var checkboxCallback: CompoundButton.OnCheckedChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    /**
     * The check box view is built anew each time the dialog is created, from the stored text and
     * listener.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setView(checkboxView(activity, checkboxText, checkboxCallback))
            .setPositiveButton(android.R.string.ok, okCallback)
            .create()
    }

    companion object {
        @JvmStatic
        fun showDialog(
            title: String?,
            message: String?,
            checkboxText: String?,
            tag: String,
            fragmentManager: FragmentManager,
            okCallback: DialogInterface.OnClickListener?,
            checkboxCallback: CompoundButton.OnCheckedChangeListener?
        ): Boolean {
            // Returns false with no dialog shown when any fragment already holds the tag.
            if (fragmentManager.findFragmentByTag(tag) != null) return false
            OkDialogWithCheckboxFragment().apply {
                this.title = title
                this.message = message
                this.checkboxText = checkboxText
                this.okCallback = okCallback
                this.checkboxCallback = checkboxCallback
            }.show(fragmentManager, tag)
            return true
        }
    }
}
