/*
 * Converts between UUID values and the text of XML elements typed as guid, once registered on a
 * ksoap2 envelope.
 */
package com.dortedex.acc.sitesync.autogen;

import java.io.IOException;
import java.util.UUID;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapMarshalGuid implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
		// Reads the element's text. Text not in UUID form makes UUID.fromString throw
		// IllegalArgumentException.
		String stringUUID = parser.nextText();
		UUID id = UUID.fromString(stringUUID);
		return id;
	}

	@Override
	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "guid", UUID.class, this);
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		// Writes the UUID's canonical hyphenated form, which is the same form readInstance parses.
		writer.text(obj.toString());
	}
}
