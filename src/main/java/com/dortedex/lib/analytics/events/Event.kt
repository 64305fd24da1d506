package com.dortedex.lib.analytics.events

/**
 * What happened within a [Category], e.g. "light_on" in "acc_live_view_light_on".
 */
interface Event {
    fun getAnalyticsId(): String
}
