/*
 * Holds one stream profile to create on a device, with an immutable name, description, resolution
 * string, frame rate and codec. It turns the last three into the parameter map sent with the
 * profile.
 */
package com.dortedex.acc.setup.installation.streamprofiles;

import java.util.HashMap;
import java.util.Map;

class InstallationStreamProfile {

  private static String PARAMETER_RESOLUTION = "resolution";
  private static String PARAMETER_FRAME_RATE = "fps";
  private static String PARAMETER_VIDEO_CODEC = "videocodec";

  private final String name;
  private final String description;

  private final String resolutionString;
  private final int frameRate;
  private final VideoCodec videoCodec;

  InstallationStreamProfile(String name, String description, String resolutionString, int frameRate,
                            VideoCodec videoCodec) {
    this.name = name;
    this.description = description;
    this.resolutionString = resolutionString;
    this.frameRate = frameRate;
    this.videoCodec = videoCodec;
  }

  String getName() {
    return this.name;
  }

  String getDescription() {
    return this.description;
  }

  String getResolution() {
    return this.resolutionString;
  }

  int getFrameRate() {
    return this.frameRate;
  }

  VideoCodec getVideoCodec() {
    return this.videoCodec;
  }

  /**
   * Builds a fresh map on each call. For example, the resolution string is kept as given, frame
   * rate 15 becomes "15" and H264 becomes "h264"; a null codec would throw here.
   */
  Map<String, String> getParameters() {
    Map<String, String> parameters = new HashMap<>(3);
    parameters.put(PARAMETER_RESOLUTION, this.resolutionString);
    parameters.put(PARAMETER_FRAME_RATE, Integer.toString(this.frameRate));
    parameters.put(PARAMETER_VIDEO_CODEC, this.videoCodec.getVapixString());
    return parameters;
  }

  @Override
  public String toString() {
    // getParameters returns a HashMap, so the printed key order is not fixed.
    return getName() + " ('" + getDescription() + "', " + getParameters() + ")";
  }

  public enum VideoCodec {
    /**
     * Each constant carries the lower-case string placed in the videocodec parameter.
     */
    H264("h264"), MPEG("mpeg4"), JPEG("jpeg");
    private String vapixString;

    VideoCodec(String vapixString) {
      this.vapixString = vapixString;
    }

    public String getVapixString() {
      return this.vapixString;
    }
  }

}
