/*
 * Picks subsets of resolutions. filterUsableResolutions groups resolutions by aspect ratio and
 * keeps each group that has at least two members, at least one of them low quality per
 * ResolutionQualityInfo. If no group qualifies, it keeps each group of two or more regardless of
 * quality. filterHighResolutions and filterLowResolutions are plain per-item quality filters.
 */
package com.dortedex.acc.device.resolution;

import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ResolutionFilter {

    /**
     * Minimum group size; an aspect ratio held by a single resolution is never returned by
     * filterUsableResolutions.
     */
    private static final int USABLE_RESOLUTIONS_LIMIT = 2;

    /**
     * Example: three resolutions share one aspect ratio and a fourth has its own. The lone one is
     * dropped. The three are kept directly if any is low quality, and otherwise through the
     * fallback.
     */
    public static Set<Resolution> filterUsableResolutions(Collection<Resolution> resolutions) {
        Map<AspectRatio, Set<Resolution>> result = groupByAspectRatio(resolutions);
        Set<Resolution> filtered = getUsableResolutions(result);
        // The fallback runs only when no group passes both tests, and it can still give an empty
        // set, for example for empty input or when every aspect ratio is distinct.
        if (filtered.isEmpty()) {
            filtered = getFallbackResolutions(result);
        }
        return filtered;
    }

    public static Set<Resolution> filterHighResolutions(Collection<Resolution> resolutions) {
        Set<Resolution> filteredResolutions = new HashSet<>();
        for (Resolution resolution : resolutions) {
            if (ResolutionQualityInfo.isHighQuality(resolution)) {
                filteredResolutions.add(resolution);
            }
        }
        return filteredResolutions;
    }

    public static Set<Resolution> filterLowResolutions(Collection<Resolution> resolutions) {
        Set<Resolution> filteredResolutions = new HashSet<>();
        for (Resolution resolution : resolutions) {
            if (ResolutionQualityInfo.isLowQuality(resolution)) {
                filteredResolutions.add(resolution);
            }
        }
        return filteredResolutions;
    }

    private static Map<AspectRatio, Set<Resolution>> groupByAspectRatio(
            Collection<Resolution> resolutions) {
        // Each group is a HashSet, so resolutions equal by Resolution.equals collapse into one
        // entry.
        Map<AspectRatio, Set<Resolution>> result = new HashMap<>();
        for (Resolution resolution : resolutions) {
            AspectRatio aspectRatio = resolution.getAspectRatio();
            if (result.containsKey(aspectRatio)) {
                result.get(aspectRatio).add(resolution);
            } else {
                Set<Resolution> aspectRatios = new HashSet<>();
                aspectRatios.add(resolution);
                result.put(aspectRatio, aspectRatios);
            }
        }

        return result;
    }

    private static Set<Resolution> getUsableResolutions(
            Map<AspectRatio, Set<Resolution>> resolutions) {
        Set<Resolution> filtered = new HashSet<>();
        for (Map.Entry<AspectRatio, Set<Resolution>> entry : resolutions.entrySet()) {
            Set<Resolution> resolutionSet = entry.getValue();
            // Only care for aspect ratios that have at least USABLE_RESOLUTIONS_LIMIT resolutions
            if (resolutionSet.size() >= USABLE_RESOLUTIONS_LIMIT && hasLowResolution(
                    resolutionSet)) {
                filtered.addAll(resolutionSet);
            }
        }
        return filtered;
    }

    private static Set<Resolution> getFallbackResolutions(
            Map<AspectRatio, Set<Resolution>> resolutions) {
        Set<Resolution> filtered = new HashSet<>();
        for (Map.Entry<AspectRatio, Set<Resolution>> entry : resolutions.entrySet()) {
            Set<Resolution> resolutionSet = entry.getValue();
            if (resolutionSet.size() >= USABLE_RESOLUTIONS_LIMIT) {
                filtered.addAll(resolutionSet);
            }
        }
        return filtered;
    }

    private static boolean hasLowResolution(Set<Resolution> resolutions) {
        // Reuses filterLowResolutions and is true when any member counts as low quality.
        return !filterLowResolutions(resolutions).isEmpty();
    }
}
