package com.dortedex.acc.audio.exception;

/**
 * Base class for all exceptions that can occur during audio operations.
 */
public class AudioException extends Exception {

    /**
     * Creates an AudioException with the given message
     * @param message message
     */
    public AudioException(String message) {
        // Base type for audio failures, so callers can catch all audio errors with one handler.
        super(message);
    }

    /**
     * Creates an AudioException with the given message and cause.
     * @param message message
     * @param cause reason for the exception
     */
    public AudioException(String message, Throwable cause) {
        // The cause is kept so the stack trace shows the underlying failure, not just this
        // wrapper.
        super(message, cause);
    }

    /**
     * Creates an AudioException with the given cause
     * @param cause reason for the exception
     */
    public AudioException(Throwable cause) {
        super(cause);
    }
}
