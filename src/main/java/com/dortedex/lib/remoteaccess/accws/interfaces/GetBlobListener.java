package com.dortedex.lib.remoteaccess.accws.interfaces;

/**
 * Told when the remote-access blob has been downloaded and taken into use.
 */
public interface GetBlobListener {
    void onGetBlobDone();
}
