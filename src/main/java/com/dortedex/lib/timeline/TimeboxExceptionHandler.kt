/*
 * Coroutine exception handler for timebox loading. It logs any uncaught failure and removes the
 * timebox's cancel listeners, which loadTimebox registers and otherwise removes only on its normal
 * paths.
 */
package com.dortedex.lib.timeline

import com.dortedex.lib.log.AxisLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class TimeboxExceptionHandler(key: CoroutineContext.Key<*>, private val timebox: Timebox) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        AxisLog.e("Error occurred due to: $exception")
        timebox.removeTimeboxCancelListeners()
    }
}
