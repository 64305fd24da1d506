package com.dortedex.acc.analytics

import com.dortedex.lib.analytics.events.Event
import java.util.Locale

/**
 * Renaming a constant changes the id sent to analytics.
 */
enum class AccEvent : Event {
    ADDSYSTEM_IMPORT,
    DOWNLOAD,
    TRANSMIT_FAILED,
    RINGING,
    ANSWERED,
    FAILED,
    SUPPRESSED,
    STARTED,
    ENTERED,
    INSTALL_DEVICE_DATA,
    LAYOUT_CHANGED,
    IN,
    INSTALL,
    OUT,
    GO_TO_PRESET,
    CENTER,
    ZOOM,
    SUPPORT,
    LOG,
    MIC_ON,
    LIGHT_ON,
    DOOR,
    TIME_SELECTED,
    CREATED;

    /**
     * Lowercased once per constant with Locale.ROOT, e.g. GO_TO_PRESET becomes go_to_preset on any
     * locale.
     */
    private val analyticsId = name.lowercase(Locale.ROOT)

    /**
     * This will be sent to analytics when logging.
     * Override if the event should have a different name in analytics
     */
    override fun getAnalyticsId() = analyticsId
}
