package com.dortedex.lib.vapix3;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reading and writing the XML that VAPIX services answer with. Elements are matched on their local
 * name, so the prefixes a device chooses do not matter.
 */
public final class VapixXml {
    private VapixXml() {
    }

    /**
     * Parses a namespace-aware document and returns its root element.
     */
    public static Element parse(byte[] xml) throws InvalidServerResponseVapixException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Not every platform parser knows the feature; entities stay unexpanded anyway.
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler() {
                @Override
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            return builder.parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new InvalidServerResponseVapixException("Unreadable XML answer", e);
        }
    }

    /**
     * The direct child elements with the given local name, or all child elements for null.
     */
    public static List<Element> children(Element parent, String localName) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(localNameOf(node)))) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    /**
     * The first direct child element with the given local name, or null.
     */
    public static Element child(Element parent, String localName) {
        List<Element> elements = children(parent, localName);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * The trimmed text of the first direct child with the given local name, or null.
     */
    public static String childText(Element parent, String localName) {
        Element element = child(parent, localName);
        return element == null ? null : element.getTextContent().trim();
    }

    /**
     * The attribute's value, or null when the element has no such attribute.
     */
    public static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public static String localNameOf(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /**
     * Escapes text for an element's content or an attribute value.
     */
    public static String escape(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
