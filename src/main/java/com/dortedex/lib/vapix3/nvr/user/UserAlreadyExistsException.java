package com.dortedex.lib.vapix3.nvr.user;

import com.dortedex.lib.vapix3.nvr.NvrErrorException;

/**
 * The recorder refused to create a user because one with that name exists.
 */
public class UserAlreadyExistsException extends NvrErrorException {
    public UserAlreadyExistsException(int code, String message) {
        super(code, message);
    }
}
