/*
 * Adapts one LiveStreamInfo to the multiview view resource interface, answering a stream request
 * at once with an RTSP over HTTP request built from the info's URL, profile frame rate and
 * resolution. Snapshot capture, cancellation and snapshot requests do nothing, and no drawable is
 * given. Any player error yields a restart, and the view is set up for streaming only.
 */
package com.dortedex.acc.live

import android.graphics.Bitmap
import android.widget.ImageView
import com.dortedex.lib.multiview.stream.SnapshotRequestListener
import com.dortedex.lib.multiview.stream.StreamInfo
import com.dortedex.lib.multiview.stream.StreamRequestListener
import com.dortedex.lib.multiview.stream.StreamViewAction
import com.dortedex.lib.multiview.stream.StreamViewConfig
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewState
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.StreamingHelper
import com.dortedex.lib.streaming.StreamingMethod
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod
import com.dortedex.lib.streaming.player.VideoPlayerError

class LiveStreamViewResource(private val liveStreamInfo: LiveStreamInfo) : StreamViewResource {
  /**
   * Header name that carries a tunnel device's serial number.
   */
  private val PROPERTY_X_DEVICE_ID = "x-device-id"

  override fun capturedSnapshot(bitmap: Bitmap?) {
  }

  override fun cancelRequests() {
  }

  override fun getDrawableResourceFor(state: StreamViewState?): Int? {
    return null
  }

  override fun getStreamInfo(): StreamInfo {
    return liveStreamInfo
  }

  /**
   * The listener's success callback runs before this method returns, and there is no failure path;
   * the render timeout is derived from the profile's fps.
   */
  override fun getStreamRequest(streamRequestListener: StreamRequestListener) {
    val streamRequestBuilder = StreamRequest.Builder()
      .url(liveStreamInfo.url)
      .streamingMethod(StreamingMethod.RTSP_OVER_HTTP)
      .additionalHeaders(getAdditionalHeaders())
      .targetTimeInMillis(0)
      .renderTimeoutInMillis(StreamingHelper.calculateRenderingTimeoutInMillis(liveStreamInfo.streamProfileType.fps))
      .resolution(liveStreamInfo.streamProfileType.resolution)

    // Uses HTTP authentication when the device flag is set, otherwise RTSP authentication.
    val streamAuthenticationMethod = if (liveStreamInfo.shouldUseHttpAuthentication) StreamAuthenticationMethod.HTTP else StreamAuthenticationMethod.RTSP

    streamRequestListener.onStreamRequestSuccess(streamRequestBuilder
      .streamAuthenticationMethod(streamAuthenticationMethod)
      .frameRate(liveStreamInfo.streamProfileType.fps)
      .build())
  }

  private fun getAdditionalHeaders(): Map<String, String> {
    // Only tunnel devices send the x-device-id header; other devices send no extra headers.
    if (liveStreamInfo.isTunnelDevice) {
      return hashMapOf(
        PROPERTY_X_DEVICE_ID to liveStreamInfo.serialNumber
      )
    }

    return emptyMap()
  }

  /**
   * Every player error, null included, leads to a restart.
   */
  override fun getStreamViewAction(e: VideoPlayerError?): StreamViewAction {
    return StreamViewAction.RESTART
  }

  override fun getStreamViewConfig(): MutableSet<StreamViewConfig> {
    return mutableSetOf(StreamViewConfig.STREAM)
  }

  override fun requestSnapshot(snapshotView: ImageView, snapshotRequestListener: SnapshotRequestListener) {
  }
}
