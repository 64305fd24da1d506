/*
 * Runs an HTTP server on the given port with two routes: a GET on /cameralist returns, as a JSON
 * array, the serial numbers from the last setDeviceList call, and a POST on /configure parses the
 * body into a TvConfiguration and passes it to onConfigurationReceivedListener. Any other request
 * gets a 501 with no body. Before the first setDeviceList call, /cameralist returns [].
 */
package com.dortedex.acc.configuration

import com.dortedex.acc.configuration.discovery.BonjourConnectionInfo
import com.dortedex.lib.log.AxisLog
import com.google.gson.Gson
import fi.iki.elonen.NanoHTTPD
import java.io.IOException

class WebServer(port: Int) : NanoHTTPD(port) {

    companion object {
        private const val MIME_TYPE_JSON = "application/json"
        private const val PATH_CAMERA_LIST = "/cameralist"
        private const val PATH_CONFIGURE = "/configure"
        private const val KEY_POST_BODY_DATA = "postData"
    }

    interface OnConfigurationReceivedListener {
        fun onConfigurationReceived(receivedConfig: TvConfiguration)
    }

    private val foundDevices = ArrayList<String>()
    var onConfigurationReceivedListener: OnConfigurationReceivedListener? = null

    override fun serve(session: IHTTPSession) : Response {
        val path = session.uri
        val method = session.method

        // Both the exact path and the method must match, so a POST to /cameralist or a GET to
        // /configure falls through to 501.
        return when {
            (path == PATH_CAMERA_LIST && method == Method.GET) ->
                    newFixedLengthResponse(Response.Status.OK, MIME_TYPE_JSON, Gson().toJson(foundDevices))
            (path == PATH_CONFIGURE && method == Method.POST)  ->
                    handleIncomingConfiguration(session)
            else -> newFixedLengthResponse(Response.Status.NOT_IMPLEMENTED, "text/plain", null)
        }
    }

    /**
     * Replaces rather than appends: the old list is cleared first, so an empty input makes
     * /cameralist return [], and duplicate serial numbers are kept.
     */
    fun setDeviceList(bonjourConnectionInfoList: List<BonjourConnectionInfo>) {
        foundDevices.clear()
        for (deviceInfo in bonjourConnectionInfoList) {
            foundDevices.add(deviceInfo.serialNumber)
        }
    }

    /**
     * Answers 400 when parseBody throws or postData is missing or empty; otherwise the listener
     * runs first and the client then gets a 200 with an empty body.
     */
    private fun handleIncomingConfiguration(session: IHTTPSession) : Response {
        try {
            // The POST body is stored in the map under KEY_POST_BODY_DATA
            val body = HashMap<String, String>()
            session.parseBody(body)

            val configData = body[KEY_POST_BODY_DATA]
            if (configData.isNullOrEmpty()) {
                return badRequestResponse()
            } else {
                val receivedConfig = Gson().fromJson(configData, TvConfiguration::class.java)
                // With no listener set, the parsed configuration is dropped and the client still
                // gets 200.
                onConfigurationReceivedListener?.onConfigurationReceived(receivedConfig)
            }
        } catch (exception: IOException) {
            AxisLog.e("Error while handling the configuration from device.", exception)
            return badRequestResponse()
        } catch (responseException: ResponseException) {
            AxisLog.e("Error while handling the configuration from device.", responseException)
            return badRequestResponse()
        }

        return newFixedLengthResponse(Response.Status.OK, "text/html", "")
    }

    private fun badRequestResponse(): Response {
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html", "")
    }
}
