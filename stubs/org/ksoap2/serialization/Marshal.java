/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes the content of an element for one mapped Java class (see
 * SoapSerializationEnvelope.addMapping with a Marshal).
 */
public interface Marshal {

    /**
     * Called with the parser on the element's START_TAG; must return with it on the END_TAG.
     * namespace and name are the xsi:type that selected this marshal.
     */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Writes the element content (the start tag is already written). */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    /** Adds this marshal's mappings to the envelope. */
    void register(SoapSerializationEnvelope envelope);
}
