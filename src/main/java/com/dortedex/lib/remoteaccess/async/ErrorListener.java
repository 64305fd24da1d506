/*
 * Callback with no arguments for a step that failed, such as a request.
 */
package com.dortedex.lib.remoteaccess.async;

public interface ErrorListener {
    void onError();
}
