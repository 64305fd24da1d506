package com.dortedex.lib.vapix3.applications;

import com.dortedex.lib.vapix3.VapixException;

/**
 * The device has no application of the given name.
 */
public class VapixApplicationNotFoundException extends VapixException {
    public VapixApplicationNotFoundException(String message) {
        super(message);
    }
}
