package com.dortedex.lib.vapix3.disks;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.VapixHttpClient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import bolts.CancellationToken;

/**
 * Sends a request to one of the disk management CGIs ({@code /axis-cgi/disks/**}) and reads its
 * XML answer, e.g. {@code <root><disks><disk diskid="SD_DISK" .../></disks></root>}. Shared by
 * {@link DisksClient} and the network share client.
 * <p>
 * The device reports a failure with an {@code <error code=".." message=".."/>} element, or with a
 * {@code result} attribute other than "OK" on the element the request acted on; both become a
 * {@link VapixException} carrying the device's words. A request whose token was cancelled ends in
 * a {@link CancellationException}, which a bolts task turns into a cancelled task.
 */
public final class DisksCgi {
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * GETs {@code path?query} and returns the answer's root element, once checked for errors.
     */
    public Element get(VapixDevice device, String path, Map<String, String> query, CancellationToken ct)
            throws VapixException {
        byte[] answer;
        try {
            answer = httpClient.get(device, path + "?" + encode(query), ct);
        } catch (VapixException e) {
            throwIfCancelled(ct);
            throw e;
        }
        throwIfCancelled(ct);
        return parse(answer);
    }

    /**
     * POSTs the form (used where the request carries a password, so it stays out of URLs and
     * logs) and returns the answer's root element, once checked for errors.
     */
    public Element post(VapixDevice device, String path, Map<String, String> form, CancellationToken ct)
            throws VapixException {
        byte[] answer;
        try {
            answer = httpClient.post(device, path, FORM_CONTENT_TYPE,
                    encode(form).getBytes(StandardCharsets.UTF_8), ct);
        } catch (VapixException e) {
            throwIfCancelled(ct);
            throw e;
        }
        throwIfCancelled(ct);
        return parse(answer);
    }

    /**
     * The elements with the given tag anywhere below the root, in document order.
     */
    public static List<Element> elements(Element root, String tagName) {
        NodeList nodes = root.getElementsByTagName(tagName);
        List<Element> elements = new ArrayList<>(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /**
     * The first element with the given tag, or an {@link InvalidServerResponseVapixException}.
     */
    public static Element element(Element root, String tagName) throws VapixException {
        List<Element> elements = elements(root, tagName);
        if (elements.isEmpty()) {
            throw new InvalidServerResponseVapixException("No <" + tagName + "> in the answer");
        }
        return elements.get(0);
    }

    /**
     * The attribute's value, or null when it is missing or empty.
     */
    public static String attribute(Element element, String name) {
        String value = element.getAttribute(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * The attribute's value, or an {@link InvalidServerResponseVapixException} when it is missing.
     */
    public static String requiredAttribute(Element element, String name) throws VapixException {
        String value = attribute(element, name);
        if (value == null) {
            throw new InvalidServerResponseVapixException("<" + element.getTagName() + "> has no " + name);
        }
        return value;
    }

    /**
     * The request parameters from name, value, name, value, ... in that order.
     */
    public static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    public static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    static boolean isYes(String value) {
        return value != null && ("yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value) || "1".equals(value));
    }

    static void throwIfCancelled(CancellationToken ct) {
        if (ct != null && ct.isCancellationRequested()) {
            throw new CancellationException();
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(urlEncode(param.getKey())).append('=')
                    .append(urlEncode(param.getValue() == null ? "" : param.getValue()));
        }
        return text.toString();
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element parse(byte[] answer) throws VapixException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException | RuntimeException ignored) {
                // Android's parser reads no DTDs anyway.
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(answer));
            root = document.getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new InvalidServerResponseVapixException("Unreadable disk answer: " + preview(answer), e);
        }
        checkErrors(root);
        return root;
    }

    private static void checkErrors(Element root) throws VapixException {
        List<Element> errors = elements(root, "error");
        if ("error".equals(root.getTagName())) {
            errors.add(0, root);
        }
        if (!errors.isEmpty()) {
            Element error = errors.get(0);
            String message = attribute(error, "message");
            if (message == null) {
                message = error.getTextContent().trim();
            }
            throw new VapixException("Device error " + error.getAttribute("code") + ": " + message);
        }
        List<Element> acted = elements(root, "*");
        acted.add(0, root);
        for (Element element : acted) {
            String result = attribute(element, "result");
            if (result != null && !"ok".equals(result.toLowerCase(Locale.US))) {
                String code = attribute(element, "errorcode");
                String message = attribute(element, "message");
                throw new VapixException("Device answered " + element.getTagName() + " result=" + result
                        + (code != null ? " errorcode=" + code : "") + (message != null ? ": " + message : ""));
            }
        }
    }

    private static String preview(byte[] answer) {
        String text = new String(answer, StandardCharsets.UTF_8);
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }
}
