package com.dortedex.lib.vapix3;

/**
 * The device has no root password yet, so it answers no request but the one that creates the
 * root user (see {@link VapixHttpClient} for how the device signals it).
 */
public class LockedDeviceVapixException extends VapixException {
    public LockedDeviceVapixException(String message) {
        super(message);
    }
}
