package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.VapixException;

/**
 * The application asked to start was already running.
 */
public class VapixApplicationAlreadyRunningException extends VapixException {
    public VapixApplicationAlreadyRunningException(String message) {
        super(message);
    }
}
