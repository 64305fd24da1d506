/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;

/**
 * {@code POST /vapix/services}: the SOAP 1.2 web services. The operation (the first element in
 * the Body) goes to the action service (action1 namespace) or the event service (event1); the
 * answer is an envelope around the operation's response, or a 500 with a SOAP fault.
 */
final class SoapCgi implements Cgi {
    static final String SOAP_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";
    static final String ACTION_NAMESPACE = "http://www.axis.com/vapix/ws/action1";
    static final String EVENT_NAMESPACE = "http://www.axis.com/vapix/ws/event1";
    private static final String CONTENT_TYPE = "application/soap+xml; charset=utf-8";

    /** A request the service refuses; answered as a SOAP fault with this reason. */
    static final class Fault extends Exception {
        Fault(String reason) {
            super(reason);
        }
    }

    /** One web service: the response element (with the envelope's prefixes) for an operation. */
    @FunctionalInterface
    interface Service {
        String call(Element operation) throws Fault;
    }

    private final Service actions;
    private final Service events;

    SoapCgi(Service actions, Service events) {
        this.actions = actions;
        this.events = events;
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        if (!"POST".equals(request.method)) {
            return fault("The web services take POST");
        }
        Element operation;
        try {
            operation = Xml.child(Xml.child(Xml.parse(request.body), "Body"), null);
        } catch (Exception e) {
            return fault("Unreadable SOAP request: " + e.getMessage());
        }
        if (operation == null) {
            return fault("No operation in the SOAP body");
        }
        try {
            if (ACTION_NAMESPACE.equals(operation.getNamespaceURI())) {
                return answer(200, "OK", actions.call(operation));
            }
            if (EVENT_NAMESPACE.equals(operation.getNamespaceURI())) {
                return answer(200, "OK", events.call(operation));
            }
            throw new Fault("No service for " + operation.getNamespaceURI());
        } catch (Fault e) {
            return fault(e.getMessage());
        }
    }

    static Fault unknownOperation(Element operation) {
        return new Fault("Unknown operation " + operation.getLocalName());
    }

    private static HttpResponse fault(String reason) {
        return answer(500, "Internal Server Error", "<SOAP-ENV:Fault><SOAP-ENV:Code><SOAP-ENV:Value>SOAP-ENV:Sender"
                + "</SOAP-ENV:Value></SOAP-ENV:Code><SOAP-ENV:Reason><SOAP-ENV:Text xml:lang=\"en\">"
                + Xml.escape(reason) + "</SOAP-ENV:Text></SOAP-ENV:Reason></SOAP-ENV:Fault>");
    }

    private static HttpResponse answer(int status, String reason, String body) {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
                + " xmlns:SOAP-ENV=\"" + SOAP_NAMESPACE + "\""
                + " xmlns:aa=\"" + ACTION_NAMESPACE + "\""
                + " xmlns:aev=\"" + EVENT_NAMESPACE + "\""
                + " xmlns:wsnt=\"http://docs.oasis-open.org/wsn/b-2\""
                + " xmlns:wstop=\"http://docs.oasis-open.org/wsn/t-1\""
                + " xmlns:tns1=\"http://www.onvif.org/ver10/topics\""
                + " xmlns:tnsaxis=\"http://www.axis.com/2009/event/topics\">"
                + "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        return new HttpResponse(status, reason, CONTENT_TYPE, envelope.getBytes(StandardCharsets.UTF_8));
    }
}
