/*
 * Builds a list of live streams at construction, one entry per video source of every configured
 * device, then answers count, stream info and view resource lookups by index. Each entry gets an
 * RTSP URL made from the device address, shared credentials and the source's profile name.
 */
package com.dortedex.acc.live

import com.dortedex.acc.configuration.TvConfiguration
import com.dortedex.lib.multiview.MultiviewStreamProvider
import com.dortedex.lib.multiview.stream.StreamInfo
import com.dortedex.lib.multiview.stream.StreamViewResource

class LiveStreamProvider(val configuration: TvConfiguration) : MultiviewStreamProvider {
  private val streamInfoList = getStreamInfoList()

  override fun size(): Int {
    return streamInfoList.size
  }

  override fun getStreamInfo(index: Int): StreamInfo {
    return streamInfoList[index]
  }

  /**
   * Makes a new view resource on each call; the index must lie in 0 until size().
   */
  override fun getStreamViewResource(index: Int): StreamViewResource {
    return LiveStreamViewResource(streamInfoList[index])
  }

  private fun getStreamInfoList(): List<LiveStreamInfo> {
    return ArrayList<LiveStreamInfo>().apply {
      // The id is the list size before the add, so ids run 0, 1, 2 in insertion order and equal
      // each entry's index; null flags count as false.
      configuration.devices.forEach { device ->
        device.videoSources.forEach { source ->
          add(LiveStreamInfo(
            source.name,
            getUrl(device, source.id.toInt(), source.streamProfileName),
            this.size.toLong(),
            device.shouldUseHttpAuthentication == true,
            getStreamProfileFromString(source.streamProfileName),
            device.isTunnelDevice == true,
            device.serialNumber))
        }
      }
    }
  }

  /**
   * Any name containing the LOW profile's name maps to LOW; all others fall back to HIGH.
   */
  private fun getStreamProfileFromString(streamProfileName: String): StreamProfileType {
    return if (streamProfileName.contains(StreamProfileType.LOW.streamProfileName)) {
      StreamProfileType.LOW
    } else {
      StreamProfileType.HIGH
    }
  }

  private fun getUrl(device: TvConfiguration.TvConfigurationDevice, videoSourceId: Int, streamProfileName: String): String {
    val urlBuilder =  RtspStreamUrlBuilder()
      .setAddressAndPort(device.address, device.port.toInt())
      .setUsernameAndPassword(configuration.username, configuration.password)
      .setStreamProfileNameAndCameraSource(streamProfileName, videoSourceId)
      .disableOverlays()

    // Only tunnel devices add their serial number to the URL.
    if (device.isTunnelDevice == true) {
      urlBuilder.setTunnelCameraStreamProfileSerialNumber(device.serialNumber)
    }

    return urlBuilder.toString()
  }
}
