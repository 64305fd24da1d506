package com.dortedex.acc.accws;

/**
 * The cloud service answered, but with a response the app can't use.
 */
public class AccWsServerResponseException extends Exception {
    public AccWsServerResponseException(String message) {
        super(message);
    }
}
