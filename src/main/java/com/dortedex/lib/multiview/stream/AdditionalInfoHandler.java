package com.dortedex.lib.multiview.stream;

/**
 * Extra information a stream can show in its multiview cell.
 */
public interface AdditionalInfoHandler {
}
