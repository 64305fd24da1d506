package com.dortedex.acc.device.streamprofile;

/**
 * Helper class to generate default stream profile names for different quality levels.
 */
public final class DefaultStreamProfilesHelper {
    public static final String HIGH_STREAM_PROFILE_NAME_PREFIX = "ACC_High";
    public static final String LOW_STREAM_PROFILE_NAME_PREFIX = "ACC_Low";
    public static final String DEFAULT_LOW_QUALITY_STREAM_DESCRIPTION = "Camera Companion low quality stream";
    public static final String DEFAULT_HIGH_QUALITY_STREAM_DESCRIPTION = "Camera Companion high quality stream";

    private DefaultStreamProfilesHelper() {}

    /**
     * Method to get the low quality stream name
     * @param hasSupportAddStreamProfile If true the device supports adding stream profiles
     * @param lowQualityStreamProfileSet If true the Low Stream Profile is set
     * @param nbrOfLowQualityStreamProfileParametersSet Nbr of low quality stream profiles that are set
     * @return Name of the low quality stream
     */
    public static String getLowStreamProfileName(boolean hasSupportAddStreamProfile,
                                                 boolean lowQualityStreamProfileSet,
                                                 int nbrOfLowQualityStreamProfileParametersSet) {
        return getStreamProfileName(hasSupportAddStreamProfile,
                lowQualityStreamProfileSet,
                nbrOfLowQualityStreamProfileParametersSet,
                LOW_STREAM_PROFILE_NAME_PREFIX);
    }


    /**
     * Method to get the high quality stream name
     *
     * @param hasSupportAddStreamProfile              If true the device supports adding stream profiles
     * @param highQualityStreamProfileSet             If true the high Stream Profile is set
     * @param nbrOfHighQualityStreamProfileParametersSet Nbr of high quality stream profiles that are set
     * @return Name of the high quality stream
     */
    public static String getHighStreamProfileName(boolean hasSupportAddStreamProfile,
                                                  boolean highQualityStreamProfileSet,
                                                  int nbrOfHighQualityStreamProfileParametersSet) {
        return getStreamProfileName(hasSupportAddStreamProfile,
                highQualityStreamProfileSet,
                nbrOfHighQualityStreamProfileParametersSet,
                HIGH_STREAM_PROFILE_NAME_PREFIX);
    }

    /**
     * Picks the name for either quality; the parameter names say low but the high getter uses this
     * too. With add support the index depends only on the count. Without it, it depends only on
     * the set flag. Examples: support, count 2 gives "ACC_Low3"; no support, set, count 0 gives
     * "ACC_Low1"; no support, not set gives "ACC_Low" whatever the count.
     */
    private static String getStreamProfileName(boolean hasSupportAddStreamProfile,
                                               boolean lowQualityStreamProfileSet,
                                               int nbrOfLowQualityStreamProfileParametersSet,
                                               String namePrefix) {
        String streamName = namePrefix;
        boolean lowQualityStreamProfileNeedsIndex =
                hasSupportAddStreamProfile ?
                        nbrOfLowQualityStreamProfileParametersSet != 0 :
                        lowQualityStreamProfileSet;

        if (lowQualityStreamProfileNeedsIndex) {
            // The right side is evaluated first, so this appends the number count + 1 rather than
            // the count followed by "1".
            streamName += nbrOfLowQualityStreamProfileParametersSet + 1;
        }
        return streamName;
    }


}
