/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP 1.1 over HttpURLConnection: POST of text/xml with a quoted SOAPAction header. The timeout
 * is used for both connecting and reading. A response with an HTTP error status is still parsed
 * when it holds a SOAP Fault (the usual 500 answer); otherwise it raises an IOException.
 */
public class HttpTransportSE extends Transport {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public List<HeaderProperty> call(String soapAction, SoapSerializationEnvelope envelope,
            List<HeaderProperty> headers) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer serializer = new KXmlSerializer();
        serializer.setOutput(request, "UTF-8");
        envelope.write(serializer);
        serializer.flush();
        byte[] requestBytes = request.toByteArray();
        requestDump = debug ? new String(requestBytes, StandardCharsets.UTF_8) : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // This stub sends only Content-Type, the quoted SOAPAction and the caller's headers,
            // unlike ksoap2's HttpTransportSE, which also adds its own User-Agent and
            // Accept-Encoding: gzip headers and unpacks gzip responses.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            String action = soapAction == null ? "" : soapAction;
            if (!action.startsWith("\"")) {
                action = "\"" + action + "\"";
            }
            connection.setRequestProperty("SOAPAction", action);
            if (headers != null) {
                for (HeaderProperty header : headers) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setFixedLengthStreamingMode(requestBytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(requestBytes);
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] responseBytes = in == null ? new byte[0] : readAll(in);
            if (debug) {
                responseDump = new String(responseBytes, StandardCharsets.UTF_8);
            }

            List<HeaderProperty> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        responseHeaders.add(new HeaderProperty(entry.getKey(), value));
                    }
                }
            }

            try {
                parse(envelope, responseBytes);
            } catch (IOException | XmlPullParserException | RuntimeException e) {
                if (status >= 400) {
                    throw new IOException("HTTP request failed, HTTP status: " + status, e);
                }
                throw e;
            }
            if (status >= 400 && !(envelope.bodyIn instanceof SoapFault)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            return responseHeaders;
        } finally {
            connection.disconnect();
        }
    }

    private static void parse(SoapSerializationEnvelope envelope, byte[] response)
            throws IOException, XmlPullParserException {
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(response), null);
        envelope.parse(parser);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
