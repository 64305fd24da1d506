package com.dortedex.lib.streaming.ui

/**
 * The size of the media a view shows, before its scaling.
 */
interface ScaleAndTranslationHandler {
    val mediaWidth: Int
    val mediaHeight: Int
}
