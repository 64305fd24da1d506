package com.dortedex.lib.ui.highlightfeature

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * Allows for building a chain (or list) of highlight features.
 *
 * Highlight features can be added using the [highlightFeature] method. When ready to create the
 * required [HighlightChain] call [build]. There is no need to manually call [HighlightChain.startChain]
 * as this is handled automatically.
 *
 * @param showChainLiveData Live data used to determine when the chain should start to show
 */
class HighlightChainBuilder @JvmOverloads constructor(
    private val showChainLiveData: LiveData<Boolean>,
    private val dataStore: HighlightDataStore = HighlightDataStore.instance
) {
    /**
     * Features are shown in the order they were added, skipping those whose shouldShow() is false.
     */
    private val chain: MutableList<HighlightFeatureBuilder>

    init {
        chain = ArrayList()
    }

    /**
     * HighlightChain starts showing from its constructor and holds this same list, so add every
     * feature before calling build.
     */
    fun build(): HighlightChain {
        return HighlightChain(showChainLiveData, chain)
    }

    /**
     * Allows for adding a new custom highlight feature.
     *
     * @param context The context to use for this highlight feature.
     * @param anchor The view to anchor the feature
     * @param data The data specific to the highlight feature we wish to show
     * @param lifecycleOwner The lifecycle of the feature that is to be shown
     */
    fun highlightFeature(
        context: Context,
        anchor: View,
        data: HighlightFeatureData,
        lifecycleOwner: LifecycleOwner
    ) {
        // Every feature shares this builder's dataStore, so show counts for the same limit name
        // are pooled.
        val builder = HighlightFeatureBuilder(
            context, anchor, data, lifecycleOwner, dataStore
        )
        chain.add(builder)
    }
}
