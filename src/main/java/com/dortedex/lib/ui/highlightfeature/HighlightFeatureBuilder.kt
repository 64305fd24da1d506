package com.dortedex.lib.ui.highlightfeature

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * One highlight of a [HighlightChain]: whether it may show, and showing it.
 */
class HighlightFeatureBuilder(
    private val context: Context,
    private val anchor: View,
    private val data: HighlightFeatureData,
    private val lifecycleOwner: LifecycleOwner,
    private val dataStore: HighlightDataStore
) {
    suspend fun shouldShow(): Boolean = dataStore.shouldShowHighlightFeature(data.showLimit)

    /**
     * Shows the highlight at the anchor and counts the showing against its limit. Call on the
     * main thread.
     */
    fun build(): HighlightFeature {
        val feature = HighlightFeature(context, anchor, data, lifecycleOwner.lifecycle)
        feature.show()
        data.showLimit?.let { limit ->
            lifecycleOwner.lifecycleScope.launch { dataStore.incrementShowCount(limit.name) }
        }
        return feature
    }
}
