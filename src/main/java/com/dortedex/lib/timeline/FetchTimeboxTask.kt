package com.dortedex.lib.timeline

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Loads a timebox off the main thread: from the database when it is there, else from the server.
 * Each load has its own scope, which the timebox's cancellation cancels.
 */
class FetchTimeboxTask {
    fun fetchTimebox(fetchTimeboxFromServer: FetchTimeboxFromServer, timebox: Timebox, useCache: Boolean) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO + TimeboxExceptionHandler(CoroutineExceptionHandler, timebox))
            .launch { loadTimebox(timebox, fetchTimeboxFromServer, useCache) }
    }
}
