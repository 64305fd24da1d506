/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Node;

/**
 * A SOAP 1.1 Fault read from a response body; the envelope puts it in bodyIn.
 */
public class SoapFault extends IOException {

    public String faultcode;

    public String faultstring;

    /**
     * The fault's detail: child 0 is the {@code detail} element itself, whose children are the
     * detail entries (for example a GeneralError). Null when the fault has no detail.
     */
    public Node detail;

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
