/*
 * Runs a two-screen setup flow: a tutorial list stays on screen while a configuration server,
 * started through ConfigurationModel, waits for a TvConfiguration. When one arrives,
 * onConfigurationReceived hops to the UI thread and crossfades to a summary that lists every video
 * source name. Accept saves the configuration on the IO dispatcher and finishes with RESULT_OK, or
 * re-enables both buttons if saving fails. Decline or back restarts the server and fades back to
 * the tutorial. The server is started in onResume and stopped in onPause and once the summary
 * finishes fading in.
 */
package com.dortedex.acc.configuration

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.coroutineScope

import com.dortedex.acc.R
import com.dortedex.lib.remoteaccess.async.TaskCancellation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfigurationActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener,
    WebServer.OnConfigurationReceivedListener {
    private val layoutConfigSummary: LinearLayout by lazy { findViewById(R.id.layout_config_summary) }
    private val layoutTutorial: LinearLayout by lazy { findViewById(R.id.layout_tutorial) }
    private val listViewTutorial: ListView by lazy { findViewById(R.id.list_view_tutorial) }
    val configButtonAccept: Button by lazy { findViewById(R.id.config_button_accept) }
    val configButtonDecline: Button by lazy { findViewById(R.id.config_button_decline) }
    private lateinit var configurationModel: ConfigurationModel
    /**
     * Holds the tutorial adapter set in initListView, so onItemSelected can look up an item by
     * position.
     */
    private var adapter: TutorialAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuration)

        configurationModel = ConfigurationModel(this)
        initListView()

        // Back from the summary returns to the tutorial; back from the tutorial cancels the whole
        // activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (layoutConfigSummary.visibility == View.VISIBLE) {
                    showTutorial()
                } else {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        configurationModel.stopConfigurationServer()
    }

    override fun onResume() {
        super.onResume()
        // A fresh TaskCancellation on each resume pairs with the stop in onPause.
        configurationModel.startConfigurationServer(TaskCancellation(), this)
    }

    /**
     * Makes toLayout visible at alpha 0 before starting so it can fade in. On end, fromLayout is
     * hidden and its alpha is reset to 1, so it shows fully the next time it is the layout being
     * faded in.
     */
    private fun crossfadeLayoutsAnimation(fromLayout: ViewGroup, toLayout: ViewGroup) = AnimatorSet().apply {
        toLayout.alpha = 0f
        toLayout.visibility = View.VISIBLE
        val fadeToOne = ObjectAnimator.ofFloat(fromLayout, "alpha", 1f, 0f)
        val fadeToZero = ObjectAnimator.ofFloat(toLayout, "alpha", 0f, 1f)
        duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                fromLayout.visibility = View.GONE
                fromLayout.alpha = 1f
            }
        })
        playTogether(fadeToZero, fadeToOne)
    }

    private fun initListView() {
        listViewTutorial.apply {
            // The list is disabled; its selection is set from code, as in showTutorial.
            isEnabled = false
            onItemSelectedListener = this@ConfigurationActivity
            adapter = TutorialAdapter(this@ConfigurationActivity, R.layout.config_tutorial_list_item).apply {
                // Adds one row per TutorialMenuItem value, in declaration order.
                addAll(*TutorialMenuItem.values())
                this@ConfigurationActivity.adapter = this
            }
        }
    }

    private fun initSummaryLayout(configuration: TvConfiguration) {
        // Both buttons are disabled while saving so a second tap cannot start another save; the
        // result is then handled back on the main thread.
        configButtonAccept.setOnClickListener {
            configButtonAccept.isEnabled = false
            configButtonDecline.isEnabled = false
            lifecycle.coroutineScope.launch(Dispatchers.IO) {
                val result = configurationModel.saveConfiguration(configuration)
                withContext(Dispatchers.Main) {
                    if (result) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        // A failed save re-enables the buttons so the user can retry or decline.
                        configButtonAccept.isEnabled = true
                        configButtonDecline.isEnabled = true
                    }
                }
            }
        }
        configButtonDecline.setOnClickListener {
            // Buttons stay disabled here; showSummary re-enables them when the next configuration
            // arrives.
            configButtonAccept.isEnabled = false
            configButtonDecline.isEnabled = false
            showTutorial()
        }
        // Rows are flattened across devices; for example, devices with 2 and 3 video sources give
        // 5 rows.
        val adapter = ArrayAdapter<String>(this@ConfigurationActivity, R.layout.config_summary_list_item)
        configuration.devices.forEach {
            it.videoSources.forEach {
                adapter.add(it.name)
            }
        }
        findViewById<ListView>(R.id.list_view_config_summary).apply {
            this.adapter = adapter
        }
    }

    private fun showSummary(configuration: TvConfiguration) {
        // Each received configuration re-registers the click listeners, so Accept always saves the
        // latest one.
        initSummaryLayout(configuration)
        configButtonAccept.isEnabled = true
        configButtonDecline.isEnabled = true
        configButtonAccept.requestFocus()
        val animation = crossfadeLayoutsAnimation(layoutTutorial, layoutConfigSummary)
        // This listener runs alongside the one crossfadeLayoutsAnimation adds, which hides the
        // tutorial.
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // the configuration server is stopped once the summary is shown
                configurationModel.stopConfigurationServer()
            }
        })
        animation.start()
    }

    private fun showTutorial() {
        // restart the configuration server to wait for a new configuration
        configurationModel.startConfigurationServer(TaskCancellation(), this)
        // Returns the tutorial list to its first item before it fades back in.
        listViewTutorial.setSelection(0)
        crossfadeLayoutsAnimation(layoutConfigSummary, layoutTutorial).start()
    }

    // selected item in list changes content of tutorial ImageView
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The !! assertion depends on initListView having set adapter during onCreate.
        val item = adapter!!.getItem(position)
        item?.let {
            val drawable = this.getDrawable(it.drawableRes)
            findViewById<ImageView>(R.id.tutorial_image).setImageDrawable(drawable)
        } ?: Unit
    }
    override fun onNothingSelected(parent: AdapterView<*>) { }
    override fun onConfigurationReceived(configuration: TvConfiguration) {
        // showSummary changes views, so the call is posted to the UI thread.
        runOnUiThread { showSummary(configuration) }
    }
}
