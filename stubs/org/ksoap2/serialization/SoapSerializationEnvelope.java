/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope in document/literal form.
 *
 * <p>Writing: {@code Envelope}, an empty {@code Header} and a {@code Body} holding the output
 * object; each property of a KvmSerializable (SoapObject included) becomes a child element named
 * by its PropertyInfo, in the PropertyInfo's namespace. Strings and numbers are written as text,
 * values with a registered Marshal through it, null as an empty element with xsi:null="true",
 * and {@link SoapPrimitive#NullSkip} not at all. xsi:type is added when implicitTypes is off (or
 * where a subclass's writeProperty adds it).
 *
 * <p>Reading: the first element of the Body goes to {@link #bodyIn}: a {@link SoapFault} for a
 * Fault, otherwise a tree where an element with child elements is a {@link SoapObject}, a text
 * element a {@link SoapPrimitive}, an element whose xsi:type has a registered Marshal the
 * marshal's value, and a nil element null. An element without children or text is an empty
 * SoapObject (an empty array), unless its xsi:type is an XML Schema type (then an empty
 * SoapPrimitive). The generated classes are built from these trees by their own constructors.
 */
public class SoapSerializationEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    private static final String env = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String enc = "http://schemas.xmlsoap.org/soap/encoding/";

    public final int version;
    public final String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    public final String xsd = "http://www.w3.org/2001/XMLSchema";

    /** The response body: a SoapFault, a SoapObject, a SoapPrimitive, a marshalled value or null. */
    public Object bodyIn;

    /** The request body object. */
    public Object bodyOut;

    /** When false, every written value carries xsi:type. */
    protected boolean implicitTypes;

    private boolean addAdornments = true;

    /** Class to {namespace, name, null, marshal}: the slots getInfo returns. */
    private final Map<Class<?>, Object[]> classToQName = new HashMap<>();
    /** "namespace|name" of an xsi:type to its Marshal. */
    private final Map<String, Marshal> qNameToMarshal = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("Only SOAP 1.1 (" + VER11 + ") is supported: " + version);
        }
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** When true (the default), the body object gets SOAP-encoding id="o0" and c:root="1". */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /** Maps a class to an XML type name, used as its xsi:type when one is written. */
    @SuppressWarnings("rawtypes")
    public void addMapping(String namespace, String name, Class clazz) {
        addMapping(namespace, name, clazz, null);
    }

    /**
     * As above; with a marshal, values of clazz are written by it, and elements with this
     * xsi:type are read by it.
     */
    @SuppressWarnings("rawtypes")
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        classToQName.put(clazz, new Object[] {namespace, name, null, marshal});
        if (marshal != null) {
            qNameToMarshal.put(namespace + "|" + name, marshal);
        }
    }

    /**
     * The XML type of a value (or of the declared type when instance is null):
     * {namespace, name, null, marshal}. Slot 2 is always null: this stand-in writes no
     * SOAP-encoded arrays. A SoapObject gives its own namespace and name.
     */
    public Object[] getInfo(Object type, Object instance) {
        if (instance instanceof SoapObject) {
            SoapObject so = (SoapObject) instance;
            return new Object[] {so.getNamespace(), so.getName(), null, null};
        }
        Object key = instance != null ? instance.getClass() : type;
        Object[] mapped = classToQName.get(key);
        if (mapped != null) {
            return mapped.clone();
        }
        if (key == String.class) {
            return new Object[] {xsd, "string", null, null};
        }
        if (key == Integer.class) {
            return new Object[] {xsd, "int", null, null};
        }
        return new Object[] {xsd, "anyType", null, null};
    }

    // ---------------------------------------------------------------- writing

    /** Writes the whole envelope and ends the document. */
    public void write(XmlSerializer writer) throws IOException {
        writer.startDocument("UTF-8", null);
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header");
        writer.endTag(env, "Header");
        writer.startTag(env, "Body");
        Object[] qName = getInfo(null, bodyOut);
        String namespace = nonNull((String) qName[0]);
        String name = (String) qName[1];
        writer.startTag(namespace, name);
        if (addAdornments) {
            writer.attribute(null, "id", "o0");
            writer.attribute(enc, "root", "1");
        }
        writeElement(writer, bodyOut, null, qName[3]);
        writer.endTag(namespace, name);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
        writer.endDocument();
    }

    /** Writes every property of obj as a child element. */
    protected void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException {
        int count = obj.getPropertyCount();
        for (int i = 0; i < count; i++) {
            Object value = obj.getProperty(i);
            if (value == SoapPrimitive.NullSkip) {
                continue;
            }
            PropertyInfo info = new PropertyInfo();
            obj.getPropertyInfo(i, null, info);
            String namespace = nonNull(info.namespace);
            writer.startTag(namespace, info.name);
            writeProperty(writer, value, info);
            writer.endTag(namespace, info.name);
        }
    }

    /**
     * Writes the attributes and content of one property element (its start tag is written):
     * xsi:null for null, xsi:type when implicitTypes is off, then the value.
     */
    protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
        if (obj == null || obj == SoapPrimitive.NullNilElement) {
            writer.attribute(xsi, "null", "true");
            return;
        }
        Object[] qName = getInfo(null, obj);
        if (!implicitTypes) {
            String prefix = writer.getPrefix(nonNull((String) qName[0]), true);
            writer.attribute(xsi, "type", prefix + ":" + qName[1]);
        }
        writeElement(writer, obj, type, qName[3]);
    }

    /** Writes the content of an element: through the marshal, as properties, or as text. */
    protected void writeElement(XmlSerializer writer, Object element, PropertyInfo type, Object marshal)
            throws IOException {
        if (marshal != null) {
            ((Marshal) marshal).writeInstance(writer, element);
        } else if (element instanceof KvmSerializable) {
            writeObjectBody(writer, (KvmSerializable) element);
        } else if (element instanceof String || element instanceof Number || element instanceof Boolean) {
            writer.text(element.toString());
        } else {
            throw new IllegalArgumentException("Cannot serialize " + element.getClass().getName());
        }
    }

    private static String nonNull(String namespace) {
        return namespace == null ? "" : namespace;
    }

    // ---------------------------------------------------------------- reading

    /**
     * Reads a whole response envelope; the parser must process namespaces and stand before the
     * document. Sets bodyIn.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && "Header".equals(parser.getName())) {
            skipElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        boolean first = true;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            Object value;
            if (env.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
                value = readFault(parser);
            } else {
                value = read(parser);
            }
            if (first) {
                bodyIn = value;
                first = false;
            }
        }
        parser.require(XmlPullParser.END_TAG, env, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Envelope");
    }

    /**
     * Reads the child elements of the element whose START_TAG the parser is on into obj, one
     * property each; returns on that element's END_TAG.
     */
    protected void readSerializable(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            readProperty(parser, obj);
        }
    }

    /** Reads the element at the parser (START_TAG) as a property of obj; ends on its END_TAG. */
    private void readProperty(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
        PropertyInfo info = new PropertyInfo();
        info.namespace = parser.getNamespace();
        info.name = parser.getName();
        info.setValue(read(parser));
        obj.addProperty(info);
    }

    /** Reads the element at the parser (START_TAG) into a value; ends on its END_TAG. */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        String nil = parser.getAttributeValue(xsi, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(xsi, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skipElement(parser);
            return null;
        }
        String typeNamespace = null;
        String typeName = null;
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            typeName = type.substring(colon + 1);
            typeNamespace = parser.getNamespace(colon < 0 ? "" : type.substring(0, colon));
            Marshal marshal = qNameToMarshal.get(typeNamespace + "|" + typeName);
            if (marshal != null) {
                return marshal.readInstance(parser, typeNamespace, typeName, null);
            }
        }
        StringBuilder text = new StringBuilder();
        int event = parser.next();
        while (event == XmlPullParser.TEXT) {
            text.append(parser.getText());
            event = parser.next();
        }
        if (event == XmlPullParser.END_TAG) {
            if (text.toString().trim().isEmpty() && !xsd.equals(typeNamespace)) {
                return new SoapObject(namespace, name);
            }
            return new SoapPrimitive(namespace, name, text.toString());
        }
        SoapObject obj = new SoapObject(namespace, name);
        do {
            readProperty(parser, obj);
        } while (parser.nextTag() == XmlPullParser.START_TAG);
        return obj;
    }

    /** Reads a SOAP 1.1 Fault (parser on its START_TAG); ends on its END_TAG. */
    private SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapFault fault = new SoapFault();
        int event = parser.nextTag();
        while (event == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("detail".equals(name)) {
                Node detail = new Node();
                Element element = detail.createElement(parser.getNamespace(), name);
                element.parse(parser); // leaves the parser on the token after </detail>
                detail.addChild(Node.ELEMENT, element);
                fault.detail = detail;
                event = parser.getEventType();
                if (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG) {
                    event = parser.nextTag();
                }
                continue;
            }
            if ("faultcode".equals(name)) {
                fault.faultcode = parser.nextText();
            } else if ("faultstring".equals(name)) {
                fault.faultstring = parser.nextText();
            } else {
                skipElement(parser);
            }
            event = parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, env, "Fault");
        return fault;
    }

    /** Skips the element at the parser (START_TAG); ends on its END_TAG. */
    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
