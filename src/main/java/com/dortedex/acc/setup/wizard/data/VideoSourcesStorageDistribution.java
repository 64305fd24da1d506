/*
 * Pairs one storage entry with a mutable count of video sources that can still be assigned to it;
 * callers read the count and lower it as each source is placed.
 */
package com.dortedex.acc.setup.wizard.data;

public class VideoSourcesStorageDistribution {

    private final UiStorageInfo uiStorageInfo;
    private int freeVideoSourceSpots;

    public VideoSourcesStorageDistribution(UiStorageInfo uiStorageInfo, int freeVideoSourceSpots) {
        this.uiStorageInfo = uiStorageInfo;
        this.freeVideoSourceSpots = freeVideoSourceSpots;
    }

    public int getFreeVideoSourceSpots() {
        return freeVideoSourceSpots;
    }

    public UiStorageInfo getUiStorageInfo() {
        return uiStorageInfo;
    }

    /**
     * No lower bound is applied, so calling this at zero makes the count negative.
     */
    public void decrementVideoSourcesLeftToAdd() {
        freeVideoSourceSpots--;
    }

}
