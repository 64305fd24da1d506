package com.dortedex.lib.vapix3.nvr;

import com.dortedex.lib.vapix3.VapixException;

/**
 * The recorder understood a call and refused it: its answer held {@code "error":{"code","message"}}.
 */
public class NvrErrorException extends VapixException {
    private final int code;

    public NvrErrorException(int code, String message) {
        super("Recorder error " + code + ": " + message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
