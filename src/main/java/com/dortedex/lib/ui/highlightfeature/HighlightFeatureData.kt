package com.dortedex.lib.ui.highlightfeature

/**
 * What a highlight says about the view it points at, and how often it may show (no limit when
 * [showLimit] is null).
 */
data class HighlightFeatureData @JvmOverloads constructor(
    val title: String,
    val message: String? = null,
    val showLimit: HighlightShowLimit? = null
)
