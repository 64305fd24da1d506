package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.Resolution;

/**
 * Which resolutions suit the app's low and high stream profiles: low up to 640x480 pixels, high
 * from 1280x720.
 */
class ResolutionQualityInfo {
    private static final int LOW_QUALITY_MAX_PIXELS = 640 * 480;
    private static final int HIGH_QUALITY_MIN_PIXELS = 1280 * 720;

    private ResolutionQualityInfo() {
    }

    static boolean isLowQuality(Resolution resolution) {
        return resolution.getPixelCount() <= LOW_QUALITY_MAX_PIXELS;
    }

    static boolean isHighQuality(Resolution resolution) {
        return resolution.getPixelCount() >= HIGH_QUALITY_MIN_PIXELS;
    }
}
