package com.dortedex.lib.analytics.events

/**
 * The area an analytics event belongs to, e.g. "live_view" in "acc_live_view_light_on".
 */
interface Category {
    fun getAnalyticsId(): String
}
