/*
 * Orders resolutions by absolute pixel-count distance from a target resolution, closest first, so
 * the first element after sorting is the nearest match. Ties compare as equal.
 */
package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.Resolution;

import java.util.Comparator;

public class TargetResolutionPixelCountComparator implements Comparator<Resolution> {

    private Resolution targetResolution;

    public TargetResolutionPixelCountComparator(Resolution targetResolution) {
        this.targetResolution = targetResolution;
    }

    @Override
    public int compare(Resolution one, Resolution other) {
        // Example: with a target of 1000 pixels, 900 and 1200 give 100 - 200 = -100, so the
        // 900-pixel resolution sorts first.
        return pixelCountDifference(one) - pixelCountDifference(other);
    }

    private int pixelCountDifference(Resolution resolution) {
        return Math.abs(resolution.getPixelCount() - targetResolution.getPixelCount());
    }

}
