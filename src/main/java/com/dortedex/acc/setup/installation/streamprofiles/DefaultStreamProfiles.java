/*
 * Holds the default settings for the low and high quality stream profiles created during
 * installation, and builds profiles from them. Names come from DefaultStreamProfilesHelper, using
 * the multi-port and multi-view flags plus the video source index, so each video source gets its
 * own pair. The resolution pickers narrow the device's resolutions with ResolutionFilter and ask
 * ResolutionFinder for the closest match to the default target. The get*StreamProfile builders
 * take a chosen resolution string, while the getDefault* builders use the fixed default
 * resolution.
 */
package com.dortedex.acc.setup.installation.streamprofiles;

import com.dortedex.acc.device.resolution.ResolutionConverter;
import com.dortedex.acc.device.resolution.ResolutionFilter;
import com.dortedex.acc.device.resolution.ResolutionFinder;
import com.dortedex.acc.device.streamprofile.DefaultStreamProfilesHelper;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;

import java.util.Set;

public final class DefaultStreamProfiles {
  /**
   * High quality defaults are H.264 at 15 fps with a 1920x1080 target; the low quality defaults
   * below are H.264 at 5 fps with a 640x360 target.
   */
  public static final int DEFAULT_HIGH_QUALITY_STREAM_FPS = 15;
  static final int DEFAULT_LOW_QUALITY_STREAM_FPS = 5;
  static final InstallationStreamProfile.VideoCodec DEFAULT_HIGH_QUALITY_STREAM_VIDEO_CODEC = InstallationStreamProfile.VideoCodec.H264;
  static final Resolution DEFAULT_HIGH_QUALITY_STREAM_RESOLUTION =
      new Resolution(1920, 1080);
  static final InstallationStreamProfile.VideoCodec DEFAULT_LOW_QUALITY_STREAM_VIDEO_CODEC = InstallationStreamProfile.VideoCodec.H264;
  static final Resolution DEFAULT_LOW_QUALITY_STREAM_RESOLUTION =
      new Resolution(640, 360);

  private DefaultStreamProfiles() {
  }

  public static String getLowStreamProfileName(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
    return DefaultStreamProfilesHelper.getLowStreamProfileName(multiPortMultiViewStatus.isMultipleView(), multiPortMultiViewStatus.isMultiplePort(), videoSourceIndex);
  }

  static InstallationStreamProfile getLowStreamProfile(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex,
      String resolutionString) {
    return new InstallationStreamProfile(getLowStreamProfileName(multiPortMultiViewStatus, videoSourceIndex),
        "Camera Companion low quality stream", resolutionString, DEFAULT_LOW_QUALITY_STREAM_FPS,
        DEFAULT_LOW_QUALITY_STREAM_VIDEO_CODEC);
  }

  /**
   * Returns null when no low resolution survives the filter; StreamProfileInstallation turns that
   * null into a StreamProfileInstallationException.
   */
  static Resolution getLowStreamProfileResolution(AspectRatio aspectRatio, Set<Resolution> resolutions) {
    Set<Resolution> filteredResolutions = ResolutionFilter.filterLowResolutions(resolutions);
    if (filteredResolutions.isEmpty()) {
      // The device doesn't have any resolution appropriate for this profile.
      return null;
    }
    return ResolutionFinder.findBestMatch(filteredResolutions, DEFAULT_LOW_QUALITY_STREAM_RESOLUTION, aspectRatio);
  }

  static InstallationStreamProfile getDefaultLowStreamProfile(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
    return new InstallationStreamProfile(getLowStreamProfileName(multiPortMultiViewStatus, videoSourceIndex),
        "Camera Companion low quality stream",
        ResolutionConverter.resolutionString(DEFAULT_LOW_QUALITY_STREAM_RESOLUTION),
        DEFAULT_LOW_QUALITY_STREAM_FPS,
        DEFAULT_LOW_QUALITY_STREAM_VIDEO_CODEC);
  }

  public static String getHighStreamProfileName(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
    return DefaultStreamProfilesHelper.getHighStreamProfileName(multiPortMultiViewStatus.isMultipleView(), multiPortMultiViewStatus.isMultiplePort(), videoSourceIndex);
  }

  static InstallationStreamProfile getHighStreamProfile(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex,
      String resolutionString) {
    return new InstallationStreamProfile(getHighStreamProfileName(multiPortMultiViewStatus, videoSourceIndex),
        "Camera Companion high quality stream", resolutionString, DEFAULT_HIGH_QUALITY_STREAM_FPS,
        DEFAULT_HIGH_QUALITY_STREAM_VIDEO_CODEC);
  }

  /**
   * Unlike the low picker, this returns null at once for empty input. When the high filter leaves
   * nothing, it falls back to the closest match among all given resolutions, without the aspect
   * ratio.
   */
  static Resolution getHighStreamProfileResolution(AspectRatio aspectRatio, Set<Resolution> resolutions) {
    if (resolutions.isEmpty()) {
      return null;
    }

    Set<Resolution> filteredResolutions = ResolutionFilter.filterHighResolutions(resolutions);
    // Fallback example: if the device offers only resolutions that the high filter rejects, the
    // one nearest 1920x1080 among them is used anyway.
    if (filteredResolutions.isEmpty()) {
      // The device doesn't have any appropriate resolution for the high quality profile - use the next best resolution.
      return ResolutionFinder.findBestMatch(resolutions, DEFAULT_HIGH_QUALITY_STREAM_RESOLUTION);
    }
    return ResolutionFinder.findBestMatch(filteredResolutions, DEFAULT_HIGH_QUALITY_STREAM_RESOLUTION, aspectRatio);
  }

  /**
   * Uses the fixed 1920x1080 default converted to a string, without looking at the device's
   * resolutions.
   */
  static InstallationStreamProfile getDefaultHighStreamProfile(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
    return new InstallationStreamProfile(getHighStreamProfileName(multiPortMultiViewStatus, videoSourceIndex),
        "Camera Companion high quality stream", ResolutionConverter.resolutionString(DEFAULT_HIGH_QUALITY_STREAM_RESOLUTION),
        DEFAULT_HIGH_QUALITY_STREAM_FPS,
        DEFAULT_HIGH_QUALITY_STREAM_VIDEO_CODEC);
  }
}
