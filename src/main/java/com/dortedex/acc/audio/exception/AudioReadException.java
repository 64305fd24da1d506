package com.dortedex.acc.audio.exception;

/**
 * Thrown when an exception occurs when reading from the audio stream.
 */
public class AudioReadException extends AudioException {

    /**
     * Creates an AudioReadException with the given message
     * @param message message
     */
    public AudioReadException(String message) {
        super(message);
    }

    /**
     * Creates an AudioReadException with the given message and cause.
     * @param message message
     * @param cause reason for the exception
     */
    public AudioReadException(String message, Throwable cause) {
        // Subclass of AudioException, so handlers catching the base type also catch read failures.
        // The cause is kept for the stack trace.
        super(message, cause);
    }

    /**
     * Creates an AudioReadException with the given cause
     * @param cause reason for the exception
     */
    public AudioReadException(Throwable cause) {
        super(cause);
    }
}
