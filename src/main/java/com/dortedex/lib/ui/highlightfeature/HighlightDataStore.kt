/*
 * Counts how often each named highlight has been shown, in a Preferences DataStore keyed by the
 * limit's name, and decides from that count whether it may show again. The private constructor
 * leaves the companion's instance, built from ContextProvider.context, as the only one.
 */
package com.dortedex.lib.ui.highlightfeature

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import com.dortedex.lib.media.ContextProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class HighlightDataStore private constructor(private val context: Context) {

    internal suspend fun incrementShowCount(name: String) {
        val key = intPreferencesKey(name)
        context.highlightFeatureDataStore.edit {
            // A missing key counts as 0, so the first increment stores 1.
            it[key] = ((it[key] ?: 0) + 1)
        }
    }

    /**
     * Only the first emission is read; with showLimit 3, a stored 2 allows showing and a stored 3
     * does not.
     */
    private fun getCurrentShowCount(name: String): Flow<Int?> {
        val key = intPreferencesKey(name)
        return context.highlightFeatureDataStore.data.map {
            return@map it[key]
        }
    }

    // Shows when there is no limit, no stored count, or the count is still below the limit
    suspend fun shouldShowHighlightFeature(highlightShowLimit: HighlightShowLimit?) = (
            highlightShowLimit?.let { limit ->
                getCurrentShowCount(limit.name).firstOrNull()?.let { it < limit.showLimit }
            } ?: true
    )

    companion object {
        val instance = HighlightDataStore(context = ContextProvider.context)
    }
}
