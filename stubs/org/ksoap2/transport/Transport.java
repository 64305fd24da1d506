/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends an envelope's request and reads the response into the same envelope.
 */
public abstract class Transport {

    /** When true, requestDump and responseDump keep the last request and response text. */
    public boolean debug;

    public String requestDump;

    public String responseDump;

    /**
     * Posts envelope's request with the given SOAPAction and extra HTTP headers (may be null) and
     * parses the response into envelope.bodyIn; a SOAP Fault ends up there as a SoapFault, it is
     * not thrown. Returns the response's HTTP headers.
     */
    public abstract List<HeaderProperty> call(String soapAction, SoapSerializationEnvelope envelope,
            List<HeaderProperty> headers) throws IOException, XmlPullParserException;
}
