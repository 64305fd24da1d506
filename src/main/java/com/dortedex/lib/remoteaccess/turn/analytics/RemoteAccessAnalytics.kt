package com.dortedex.lib.remoteaccess.turn.analytics

import com.dortedex.lib.remoteaccess.accws.AccWsErrorData

/**
 * Receives the remote-access events worth logging. The app supplies the implementation through
 * [RemoteAccessAnalyticsManager].
 */
interface RemoteAccessAnalytics {
    fun logGetDeviceSignalChannel(isSuccess: Boolean, deviceTypeName: String?, errorData: AccWsErrorData?)

    fun logDataChannelCreated(holePunchResult: String?, errorCode: String?)
}
