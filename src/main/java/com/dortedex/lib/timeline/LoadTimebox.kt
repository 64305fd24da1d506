package com.dortedex.lib.timeline

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.timeline.listeners.TimeboxCancelListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Cancelling the timebox cancels this scope until the listeners are removed.
 */
internal fun CoroutineScope.loadTimebox(
    timebox: Timebox,
    fetchTimeboxFromServer: FetchTimeboxFromServer,
    useCache: Boolean
) {

    timebox.addTimeboxCancelListener(object : TimeboxCancelListener {
        override fun onTimeboxCancel() {
            AxisLog.v("cancel, timebox.start=${timebox.start}timebox.end=${timebox.end}")
            cancel()
        }
    })

    // Only INIT timeboxes consult the database; other statuses go straight to building UI events.
    if (TimeboxStatus.INIT == timebox.status) {
        val dbTimebox = TimeboxDb.get(
            timebox,
            fetchTimeboxFromServer.serialNumber,
            fetchTimeboxFromServer.videoSource
        )

        // Fetch from server if the database has no timebox, or only a partial one and the cache is not used
        if (dbTimebox == null || dbTimebox.isPartial() && !useCache) {
            timebox.loading()
            // The partial version is replaced by the one fetched from server
            dbTimebox?.delete()
            // Removed before the server fetch, so a later cancel no longer cancels this scope.
            timebox.removeTimeboxCancelListeners()
            fetchTimeboxFromServer.execute(timebox)
            return
        }

        AxisLog.v("Found in databases: $dbTimebox")
        timebox.events = EventDb.getAll(dbTimebox)
    }

    timebox.createUiEvents()
    timebox.done()
    timebox.removeTimeboxCancelListeners()
}
