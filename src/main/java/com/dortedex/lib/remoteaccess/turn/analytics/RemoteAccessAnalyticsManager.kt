package com.dortedex.lib.remoteaccess.turn.analytics

/**
 * Holds the app's [RemoteAccessAnalytics]. Until one is set, remote-access events are not logged.
 */
object RemoteAccessAnalyticsManager {
    @Volatile
    var remoteAccessAnalytics: RemoteAccessAnalytics? = null
}
