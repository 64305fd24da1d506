package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the resolution in a list that is closest to a requested one.
 */
public final class ResolutionFinder {

    private ResolutionFinder() {}

    /**
     * A known aspect ratio takes priority over pixel count. A matching resolution is chosen even
     * when a non-matching one is closer in pixels. An empty targetResolutions makes getClosest
     * throw IndexOutOfBoundsException.
     */
    public static Resolution findBestMatch(Collection<Resolution> targetResolutions,
            Resolution resolution, AspectRatio aspectRatio) {
        if (aspectRatio == AspectRatio.UNKNOWN) {
            // Aspect ratio is unknown, so return closest resolution:
            return getClosest(targetResolutions, resolution);
        } else {
            // Aspect ratio is known, so find the resolutions that match the aspect ratio.
            Collection<Resolution> resolutionsMatchingAspectRatio =
                    filterMatchingAspectRatio(targetResolutions, aspectRatio);
            if (resolutionsMatchingAspectRatio.isEmpty()) {
                // No resolutions with the correct aspect ratio were available for the device. Fall
                // back to using all available resolutions and use the closest one pixel-wise.
                return getClosest(targetResolutions, resolution);
            } else {
                // Resolutions with the correct aspect ratio were found. Use the closest
                // resolution pixel-wise among those.
                return getClosest(resolutionsMatchingAspectRatio, resolution);
            }
        }
    }

    public static Resolution findBestMatch(Collection<Resolution> targetResolutions,
            Resolution resolution) {
        return findBestMatch(targetResolutions, resolution, AspectRatio.UNKNOWN);
    }

    /**
     * Get closest resolution pixel-wise from the {@code targetResolutions}.
     * In this comparison, aspect ratio is not taken into account, only pixel count.
     */
    private static Resolution getClosest(Collection<Resolution> targetResolutions, Resolution resolution) {
        // Sorts a copy, so the caller's collection keeps its order. Example for a target of
        // 1280x720 (921,600 px): 1024x768 (diff 135,168) beats 1920x1080 (diff 1,152,000).
        List<Resolution> usableResolutions = new ArrayList<>(targetResolutions);
        Collections.sort(usableResolutions, new TargetResolutionPixelCountComparator(resolution));
        return usableResolutions.get(0);
    }

    private static Set<Resolution> filterMatchingAspectRatio(
            Collection<Resolution> inResolutions, AspectRatio aspectRatio) {
        Set<Resolution> filteredResolutions = new HashSet<>();
        for (Resolution resolution : inResolutions) {
            if (resolution.getAspectRatio() == aspectRatio) {
                filteredResolutions.add(resolution);
            }
        }
        return filteredResolutions;
    }

}
