/*
 * Shows a sequence of highlight features one at a time, starting the first time the given LiveData
 * emits true. Each step scans forward on an IO coroutine for the first builder whose shouldShow()
 * passes, builds it on the main thread and sets its dismiss listener to resume scanning just after
 * it. currentFeature holds the feature on screen and becomes null once no remaining builder
 * qualifies.
 */
package com.dortedex.lib.ui.highlightfeature

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HighlightChain constructor(
    private val chainIsVisible: LiveData<Boolean>,
    private val features: List<HighlightFeatureBuilder>
) {
    private var currentFeature: HighlightFeature? = null
    private val scope: CoroutineScope

    init {
        scope = CoroutineScope(Dispatchers.IO)

        // The observer stays registered until a true value arrives, then removes itself, so later
        // changes never restart the chain.
        chainIsVisible.observeForever(object : Observer<Boolean?> {
            override fun onChanged(value: Boolean?) {
                if (value == true) {
                    chainIsVisible.removeObserver(this)
                    startChain()
                }
            }
        })
    }

    private fun startChain() {
        showNextFeature(0)
    }

    private fun showNextFeature(next: Int) {
        // Also covers an empty feature list or resuming after the last feature.
        if (next >= features.size) return

        scope.launch {
            // index is relative to the sublist starting at next
            features.subList(next, features.size).forEachIndexed { index, nextFeature ->
                if (nextFeature.shouldShow()) {
                    withContext(Dispatchers.Main) {
                        currentFeature = nextFeature.build()
                        // For example, next = 2 and index = 1 shows the feature at position 3, so
                        // its dismissal resumes scanning at 4.
                        attachDismissListenerToCurrent(next + index + 1)
                    }
                    return@launch
                }
            }
            // Reached when no remaining builder passes shouldShow(); this assignment runs on the
            // IO dispatcher.
            currentFeature = null
        }
    }

    internal fun attachDismissListenerToCurrent(nextIndex: Int) {
        currentFeature?.setOnDialogDismissListener {
            showNextFeature(nextIndex)
        }
    }

    fun dismissCurrent() = currentFeature?.dismiss()
}
