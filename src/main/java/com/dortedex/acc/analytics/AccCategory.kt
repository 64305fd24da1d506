package com.dortedex.acc.analytics

import com.dortedex.lib.analytics.events.Category
import java.util.Locale

enum class AccCategory : Category {
    AUDIO, CALL, CALENDAR, DATA_CHANNEL, EXPORT_MODE, EXPORT_SAVE_CLIPS, LIVE_VIEW, MULTIVIEW, OPT,
    PROMOTION, PTZ, SHARE, START, SYSTEM, UNLOCK;

    /**
     * Locale.ROOT keeps the id the same on every device locale, e.g. DATA_CHANNEL is sent as
     * data_channel.
     */
    private val analyticsId = name.lowercase(Locale.ROOT)

    /**
     * This will be sent to analytics when logging.
     * Override if the category should have a different name in analytics
     */
    override fun getAnalyticsId() = analyticsId
}
