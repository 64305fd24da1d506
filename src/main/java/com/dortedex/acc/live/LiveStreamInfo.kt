/*
 * Carries one live video source's stream details (URL, auth choice, profile and tunnel serial) and
 * exposes its id and source name through StreamInfo, with no additional info handler.
 */
package com.dortedex.acc.live

import com.dortedex.lib.multiview.stream.AdditionalInfoHandler
import com.dortedex.lib.multiview.stream.StreamInfo

data class LiveStreamInfo(
  private val videoSourceName: String,
  val url: String,
  private val id: Long,
  val shouldUseHttpAuthentication: Boolean,
  val streamProfileType: StreamProfileType,
  val isTunnelDevice: Boolean,
  val serialNumber: String) : StreamInfo {
  override fun getAdditionalInfoHandler(): AdditionalInfoHandler? {
    return null
  }

  override fun getId(): Long {
    return id
  }

  override fun getName(): String {
    return videoSourceName
  }
}
