package com.dortedex.lib.remoteaccess.accws

/**
 * What an ACC WS request failed with: the HTTP status (0 when no response came) and, when the
 * service sent one, its error code and message.
 */
data class AccWsErrorData(
    val httpStatusCode: Int,
    val errorCode: String?,
    val errorMessage: String?
)
