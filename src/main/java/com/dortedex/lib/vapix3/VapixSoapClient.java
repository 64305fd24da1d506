package com.dortedex.lib.vapix3;

import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;

import bolts.CancellationToken;

/**
 * Calls the device's SOAP 1.2 web services (action and event services): POST to /vapix/services
 * with content type application/soap+xml. The envelope declares the prefixes the request bodies
 * and topic expressions use: aa (action1), aev (event1), wsnt, wstop, tns1 (ONVIF topics) and
 * tnsaxis (Axis topics). A SOAP fault, in a 2xx or a 500 answer, fails the call.
 */
public class VapixSoapClient {
    public static final String SERVICES_PATH = "/vapix/services";
    public static final String SOAP_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";
    public static final String ACTION_NAMESPACE = "http://www.axis.com/vapix/ws/action1";
    public static final String EVENT_NAMESPACE = "http://www.axis.com/vapix/ws/event1";
    public static final String WSNT_NAMESPACE = "http://docs.oasis-open.org/wsn/b-2";
    public static final String WSTOP_NAMESPACE = "http://docs.oasis-open.org/wsn/t-1";
    public static final String ONVIF_TOPICS_NAMESPACE = "http://www.onvif.org/ver10/topics";
    public static final String AXIS_TOPICS_NAMESPACE = "http://www.axis.com/2009/event/topics";

    private final VapixHttpClient httpClient;

    public VapixSoapClient() {
        this(new VapixHttpClient());
    }

    public VapixSoapClient(VapixHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Sends the body element and returns the first element inside the answer's Body.
     */
    public Element call(VapixDevice device, String bodyXml, CancellationToken cancellationToken)
            throws VapixException {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_NAMESPACE + "\""
                + " xmlns:aa=\"" + ACTION_NAMESPACE + "\""
                + " xmlns:aev=\"" + EVENT_NAMESPACE + "\""
                + " xmlns:wsnt=\"" + WSNT_NAMESPACE + "\""
                + " xmlns:wstop=\"" + WSTOP_NAMESPACE + "\""
                + " xmlns:tns1=\"" + ONVIF_TOPICS_NAMESPACE + "\""
                + " xmlns:tnsaxis=\"" + AXIS_TOPICS_NAMESPACE + "\">"
                + "<soap:Body>" + bodyXml + "</soap:Body></soap:Envelope>";
        byte[] answer;
        try {
            answer = httpClient.post(device, SERVICES_PATH, VapixHttpClient.CONTENT_TYPE_SOAP,
                    envelope.getBytes(StandardCharsets.UTF_8), cancellationToken);
        } catch (HttpStatusVapixException e) {
            if (e.getStatusCode() == 500 && e.getBody().contains("Fault")) {
                throw new InvalidServerResponseVapixException("SOAP fault from " + device + ": "
                        + faultReason(e.getBody().getBytes(StandardCharsets.UTF_8)), e);
            }
            throw e;
        }
        Element body = VapixXml.child(VapixXml.parse(answer), "Body");
        Element content = body == null ? null : VapixXml.child(body, null);
        if (content == null) {
            throw new InvalidServerResponseVapixException("No SOAP body in the answer from " + device);
        }
        if ("Fault".equals(VapixXml.localNameOf(content))) {
            throw new InvalidServerResponseVapixException("SOAP fault from " + device + ": "
                    + content.getTextContent().trim());
        }
        return content;
    }

    private static String faultReason(byte[] answer) {
        try {
            return VapixXml.parse(answer).getTextContent().trim();
        } catch (InvalidServerResponseVapixException e) {
            return "(unreadable fault)";
        }
    }
}
