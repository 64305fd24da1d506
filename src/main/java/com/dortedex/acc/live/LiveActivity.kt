/*
 * Shows live camera streams in a multiview grid and lets the user change its layout through a
 * layout selector fragment laid over it. onCreate restores the saved configuration, builds the
 * layout manager and adapter from it, and installs a key listener on which a double press of the
 * center key opens the selector. The selector reports back through ChangeLayoutListener:
 * onChangeLayout previews a layout, onSaveLayout applies and stores it, and onCancelLayout
 * restores the stored layout and scroll position. onResume calls updateStreams(true) and onPause
 * calls updateStreams(false).
 */
package com.dortedex.acc.live

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.dortedex.acc.R
import com.dortedex.acc.configuration.ConfigurationUtils
import com.dortedex.lib.multiview.Multiview
import com.dortedex.lib.multiview.MultiviewAdapter
import com.dortedex.lib.multiview.MultiviewLayoutConfig
import com.dortedex.lib.multiview.MultiviewLayoutManager
import com.dortedex.lib.multiview.selector.LayoutSelectorConfig
import com.dortedex.lib.multiview.selector.LayoutSelectorFragment

/** ConfigurationUtils' getLayout()/setLayout() as the property this screen reads. */
private var ConfigurationUtils.layout: MultiviewLayoutConfig get() = getLayout(); set(value) = setLayout(value)

class LiveActivity : AppCompatActivity(), LayoutSelectorFragment.ChangeLayoutListener {
    companion object {
        /**
         * MAX_LAYOUT_SIDE_COUNT fills two consecutive LayoutSelectorConfig arguments below.
         */
        private const val MAX_LAYOUT_SELECTION_COUNT = 16
        private const val MAX_LAYOUT_SIDE_COUNT = 6
        /**
         * Two center-key releases less than this many milliseconds apart count as a double tap.
         */
        private const val MAX_DOUBLE_TAP_DELAY_MILLIS = 500
    }

    // Assigned only in initMultiView when restoreConfiguration returns non-null; every method that
    // uses it depends on that.
    private lateinit var multiviewLayoutManager: MultiviewLayoutManager
    private lateinit var configuration: ConfigurationUtils
    // Created on the first show and reused; its arguments are rewritten on each show.
    private var layoutSelectorFragment: LayoutSelectorFragment? = null
    // First visible item when the selector opened, so a preview or cancel can scroll back to it.
    private var positionBeforeLayoutChange = 0

    private val multiview: Multiview by lazy {
        findViewById(R.id.multiview)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_viewer)

        configuration = ConfigurationUtils(this)

        initMultiView()

        // If the selector is visible, back acts as cancel, and onCancelLayout pops it off the back
        // stack; otherwise back finishes the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragment = supportFragmentManager.findFragmentByTag("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT")
                if (fragment != null && fragment.isVisible) {
                    onCancelLayout()
                } else {
                    finish()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        multiview.updateStreams(true)
        // onSaveLayout clears this flag, so until a layout is saved the selector reopens on every
        // resume.
        if (configuration.shouldDisplayLayoutSelector()) {
            showLayoutSelectorFragment()
        }
    }

    override fun onPause() {
        super.onPause()
        multiview.updateStreams(false)
    }

    // Unlike preview and cancel, no scroll position is restored here; after applying the layout,
    // it is stored and the selector's automatic display is turned off.
    override fun onSaveLayout(multiviewLayoutConfig: MultiviewLayoutConfig) {
        supportFragmentManager.popBackStack()
        multiviewLayoutManager.apply {
            updateLayout(this@LiveActivity, multiviewLayoutConfig)
        }

        configuration.layout = multiviewLayoutConfig
        configuration.disableDisplayLayoutSelector()
    }

    // Undoes any preview by reapplying the stored layout, which onChangeLayout never overwrites.
    override fun onCancelLayout() {
        supportFragmentManager.popBackStack()
        multiviewLayoutManager.apply {
            updateLayout(this@LiveActivity, configuration.layout)
            multiview.requestLayout()
            scrollToPosition(positionBeforeLayoutChange)
        }
    }

    override fun onChangeLayout(multiviewLayoutConfig: MultiviewLayoutConfig) {
        multiviewLayoutManager.apply {
            updateLayout(this@LiveActivity, multiviewLayoutConfig)
            multiview.requestLayout()
            scrollToPosition(positionBeforeLayoutChange)
        }
    }

    // Without a restored configuration, no adapter, layout manager or key listener is set up.
    private fun initMultiView() {
        configuration.restoreConfiguration()?.let {
            val provider = LiveStreamProvider(it)
            val multiviewLayoutConfig = configuration.layout
            multiviewLayoutManager = MultiviewLayoutManager(this, multiviewLayoutConfig, false).also {
                multiview.layoutManager = it
            }
            multiview.adapter = MultiviewAdapter(provider, null, resources)
            multiview.activateGravitySnapHelper(Multiview.GravitySnap.HORIZONTALLY)

            addOnKeyListenerToLiveView()
        }
    }

    // Focus is taken so that D-pad events reach this listener.
    private fun addOnKeyListenerToLiveView() {
        findViewById<View>(R.id.live_view).apply {
            isFocusable = true
            requestFocus()
            setOnKeyListener(object : View.OnKeyListener {
                // Set only by a press that is not a double tap: with a press at 1000 ms and
                // another at 1300 ms, the selector opens and the value stays 1000, so a third
                // press at 1400 ms also counts.
                var tappedInMillis: Long = 0;
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    // A double tap on the center key opens the layout selector
                    if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if (System.currentTimeMillis() - tappedInMillis < MAX_DOUBLE_TAP_DELAY_MILLIS) {
                            showLayoutSelectorFragment()
                        } else {
                            tappedInMillis = System.currentTimeMillis()
                        }
                        return true
                    }
                    // Every other key, including the center key's ACTION_DOWN, goes to the
                    // multiview.
                    return multiview.onDelegatedKey(keyCode, event)
                }

            })
        }
    }

    private fun showLayoutSelectorFragment() {
        // The tag check stops a repeated double tap or a resume from adding the fragment twice.
        if (supportFragmentManager.findFragmentByTag("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT") != null) {
            return
        }

        if (layoutSelectorFragment == null) {
            // The new fragment is kept in the field, and this activity is set as its
            // ChangeLayoutListener.
            LayoutSelectorFragment.newInstance().also { layoutSelectorFragment = it }?.setChangeLayoutListener(this)
        }

        positionBeforeLayoutChange = multiviewLayoutManager.findFirstVisibleItemPosition()

        // The selector starts from the stored layout, not from a preview, and its toolbar is
        // hidden.
        Bundle().apply {
            putParcelable(
                "ARGUMENT_LAYOUT_SELECTOR_CONFIG",
                LayoutSelectorConfig(
                    configuration.layout,
                    MAX_LAYOUT_SELECTION_COUNT,
                    MAX_LAYOUT_SIDE_COUNT,
                    MAX_LAYOUT_SIDE_COUNT,
                    getColor(R.color.axis_yellow_4)
                )
            )
            putBoolean("ARGUMENT_DISPLAY_TOOLBAR", false)
            layoutSelectorFragment?.arguments = this
        }

        // The fragment goes on the back stack under the same tag, so popBackStack in save and
        // cancel removes it; it fades in when added and fades out when popped.
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                com.dortedex.lib.multiview.R.anim.abc_fade_in, com.dortedex.lib.multiview.R.anim.abc_fade_out,
                com.dortedex.lib.multiview.R.anim.abc_fade_in, com.dortedex.lib.multiview.R.anim.abc_fade_out
            )
            .add(R.id.fragment_container, layoutSelectorFragment!!, "MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT")
            .addToBackStack("MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT")
            .commit()
    }
}
