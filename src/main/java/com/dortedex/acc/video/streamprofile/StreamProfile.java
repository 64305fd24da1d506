/*
 * Immutable holder for a stream profile's name, codec, frame rate and resolution, with a static
 * helper that classifies a profile by markers in its name.
 */
package com.dortedex.acc.video.streamprofile;

import com.dortedex.lib.media.data.Resolution;

public class StreamProfile {

  private final String name;
  private final String videoCodec;
  private final int frameRate;
  private final Resolution resolution;

  public StreamProfile(String name, String videoCodec, int frameRate, Resolution resolution) {
    this.name = name;
    this.videoCodec = videoCodec;
    this.frameRate = frameRate;
    this.resolution = resolution;
  }

  public String getName() {
    return name;
  }

  public String getVideoCodec() {
    return videoCodec;
  }

  public int getFrameRate() {
    return frameRate;
  }

  public Resolution getResolution() {
    return resolution;
  }

  /**
   * Checks ACC_Low before ACC_High, so a name containing both maps to LOW. A name with neither
   * yields UNKNOWN, and a null name throws.
   */
  public static StreamProfileType nameToType(String streamProfileName) {

    if (streamProfileName.contains("ACC_Low")) {
      return StreamProfileType.LOW;
    } else if (streamProfileName.contains("ACC_High")) {
      return StreamProfileType.HIGH;
    } else {
      return StreamProfileType.UNKNOWN;
    }
  }

}
