package com.dortedex.lib.analytics.events.constants

/**
 * Kind of analytics event: INFO for plain information, FEATURE for the use of a feature.
 * Sent lower-cased as the "event_type" parameter.
 */
enum class EventType {
    INFO,
    FEATURE
}
