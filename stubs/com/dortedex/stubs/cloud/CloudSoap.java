/*
 * Stand-in for the cloud's SOAP site service (the cloud is an outside service), written for this
 * project's tests and runs.
 */
package com.dortedex.stubs.cloud;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The site service, SOAP 1.1 document/literal in the Sites namespace: AddSite, ReplaceSite,
 * RemoveSite, GetSite and ListSites, on the sites of {@link CloudSites}. Requests are read by
 * element names (xsi:type is ignored; xsi:nil/xsi:null is null). Refusals are SOAP faults whose
 * detail holds a GeneralError with ErrorCode and ErrorMessage (HTTP 500), also for a request not
 * signed with an access token (ErrorCode 401).
 */
class CloudSoap {
    static final String PATH = "/ws/acc/server_site.php";
    static final String NS = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final int ERROR_NOT_SIGNED_IN = 401;

    private final CloudSites sites;

    CloudSoap(CloudSites sites) {
        this.sites = sites;
    }

    void handle(CloudHttp.Exchange exchange, String user) throws Exception {
        if (!"POST".equals(exchange.method)) {
            exchange.send(405, "text/plain", "POST only");
            return;
        }
        if (user == null) {
            exchange.send(500, "text/xml; charset=utf-8", fault(ERROR_NOT_SIGNED_IN, "Not signed in"));
            return;
        }
        Element operation;
        try {
            operation = operation(exchange.body);
        } catch (Exception e) {
            exchange.send(500, "text/xml; charset=utf-8", fault(CloudSites.ERROR_INVALID_REQUEST, "Unreadable request"));
            return;
        }
        String name = operation.getLocalName();
        try {
            String result;
            switch (name) {
                case "AddSite": {
                    CloudSites.Site site = sites.addFromService(text(operation, "siteName"),
                            cameras(child(operation, "cameras")));
                    result = "<AddSiteResult><Id>" + site.id + "</Id><Version>" + site.version + "</Version></AddSiteResult>";
                    break;
                }
                case "ReplaceSite": {
                    Element site = child(operation, "site");
                    if (site == null) {
                        throw new CloudSites.SiteFault(CloudSites.ERROR_INVALID_REQUEST, "No site given");
                    }
                    int version = sites.replace(text(site, "Id"), integer(site, "Version"), text(site, "Name"),
                            cameras(child(site, "Cameras")));
                    result = "<ReplaceSiteResult>" + version + "</ReplaceSiteResult>";
                    break;
                }
                case "RemoveSite":
                    sites.remove(text(operation, "siteId"), integer(operation, "version"));
                    result = "";
                    break;
                case "GetSite":
                    result = "<GetSiteResult>" + site(sites.existing(text(operation, "siteId"), null)) + "</GetSiteResult>";
                    break;
                case "ListSites": {
                    StringBuilder list = new StringBuilder("<ListSitesResult>");
                    for (CloudSites.Site site : sites.all()) {
                        list.append("<SiteInfo><Id>").append(site.id).append("</Id><Name>").append(xml(site.name))
                                .append("</Name><Version>").append(site.version).append("</Version></SiteInfo>");
                    }
                    result = list.append("</ListSitesResult>").toString();
                    break;
                }
                default:
                    throw new CloudSites.SiteFault(CloudSites.ERROR_INVALID_REQUEST, "Unknown operation " + name);
            }
            exchange.send(200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"" + NS + "\">"
                    + result + "</" + name + "Response>"));
        } catch (CloudSites.SiteFault e) {
            exchange.send(500, "text/xml; charset=utf-8", fault(e.code, e.getMessage()));
        }
    }

    private static String site(CloudSites.Site site) {
        StringBuilder xml = new StringBuilder("<Cameras>");
        for (CloudSites.Camera camera : site.cameras) {
            xml.append("<InternetCamera>")
                    .append(element("ManualAddress", camera.manualAddress))
                    .append(element("ManualPort", String.valueOf(camera.manualPort)))
                    .append(element("Name", camera.name))
                    .append(element("SerialNumber", camera.serialNumber))
                    .append(element("VideoSource", String.valueOf(camera.videoSource)))
                    .append("</InternetCamera>");
        }
        return xml.append("</Cameras>").append(element("Id", String.valueOf(site.id)))
                .append(element("Name", site.name)).append(element("Version", String.valueOf(site.version)))
                .toString();
    }

    private static Element operation(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element body = child(document.getDocumentElement(), "Body");
        Element operation = body == null ? null : firstElement(body);
        if (operation == null || !NS.equals(operation.getNamespaceURI())) {
            throw new IllegalArgumentException("No operation in the Sites namespace");
        }
        return operation;
    }

    private static List<CloudSites.Camera> cameras(Element array) throws CloudSites.SiteFault {
        List<CloudSites.Camera> cameras = new ArrayList<>();
        if (array == null) {
            return cameras;
        }
        for (Node node = array.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element camera = (Element) node;
                String serial = text(camera, "SerialNumber");
                if (serial == null || serial.isEmpty()) {
                    throw new CloudSites.SiteFault(CloudSites.ERROR_INVALID_REQUEST, "A camera needs a serial number");
                }
                Integer videoSource = integer(camera, "VideoSource");
                Integer port = integer(camera, "ManualPort");
                cameras.add(new CloudSites.Camera(serial, videoSource == null ? 0 : videoSource,
                        text(camera, "Name"), text(camera, "ManualAddress"), port == null ? 0 : port));
            }
        }
        return cameras;
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element parent, String localName) {
        Element element = child(parent, localName);
        if (element == null || "true".equals(element.getAttributeNS(XSI, "nil"))
                || "true".equals(element.getAttributeNS(XSI, "null"))) {
            return null;
        }
        return element.getTextContent();
    }

    private static Integer integer(Element parent, String localName) throws CloudSites.SiteFault {
        String text = text(parent, localName);
        try {
            return text == null || text.trim().isEmpty() ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            throw new CloudSites.SiteFault(CloudSites.ERROR_INVALID_REQUEST, localName + " is no number: " + text);
        }
    }

    private static String element(String name, String value) {
        return value == null ? "<" + name + " xmlns:i=\"" + XSI + "\" i:nil=\"true\"/>"
                : "<" + name + ">" + xml(value) + "</" + name + ">";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + body
                + "</s:Body></s:Envelope>";
    }

    static String fault(int code, String message) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>" + xml(message) + "</faultstring>"
                + "<detail><GeneralError xmlns=\"" + NS + "\"><ErrorCode>" + code + "</ErrorCode><ErrorMessage>"
                + xml(message) + "</ErrorMessage></GeneralError></detail></s:Fault>");
    }
}
