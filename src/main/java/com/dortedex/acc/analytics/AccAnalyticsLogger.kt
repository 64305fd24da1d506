package com.dortedex.acc.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Category
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Status
import com.dortedex.lib.analytics.events.constants.EventType

/**
 * Logs the app's analytics events through DataAnalyticsManager, which drops them while data
 * collection is off. Events are named prefix_category_event, "acc_live_view_light_on" for example.
 */
object AccAnalyticsLogger {
    private const val ACC_PREFIX = "acc"

    fun logEvent(category: Category, event: Event, eventType: EventType) {
        logEvent(ACC_PREFIX, category, event, null, eventType, null)
    }

    fun logEvent(category: Category, event: Event, params: Bundle?, eventType: EventType) {
        logEvent(ACC_PREFIX, category, event, params, eventType, null)
    }

    fun logEvent(prefix: String, category: Category, event: Event, params: Bundle?, eventType: EventType, status: Status?) {
        DataAnalyticsManager.getInstance().logEvent(prefix, category, event, params, eventType, status)
    }
}
