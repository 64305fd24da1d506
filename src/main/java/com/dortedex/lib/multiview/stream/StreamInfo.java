package com.dortedex.lib.multiview.stream;

/**
 * One stream of a multiview.
 */
public interface StreamInfo {
    AdditionalInfoHandler getAdditionalInfoHandler();

    long getId();

    String getName();
}
