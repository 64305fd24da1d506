package com.dortedex.lib.remoteaccess.accws.interfaces;

/**
 * Told when the user's remote access blob has been downloaded and handed to RemoteAccessManager.
 */
public interface GetBlobListener {
    void onGetBlobDone();
}
