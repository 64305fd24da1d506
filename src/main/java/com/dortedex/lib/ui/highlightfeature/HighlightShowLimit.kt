package com.dortedex.lib.ui.highlightfeature

/**
 * How many times the highlight counted under [name] may be shown at most.
 */
data class HighlightShowLimit(val name: String, val showLimit: Int)
