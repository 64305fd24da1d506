/*
 * Tells a cell whether its snapshot request succeeded or why it failed.
 */
package com.dortedex.lib.multiview.stream;

public interface SnapshotRequestListener {
    void onSnapshotRequestSuccess();

    void onSnapshotRequestError(SnapshotRequestError error);
}
