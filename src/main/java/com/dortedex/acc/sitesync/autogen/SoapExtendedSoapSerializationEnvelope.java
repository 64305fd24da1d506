/*
 * Extends the ksoap2 serialization envelope so typed request objects are written with a suitable
 * xsi:type and response elements become the generated classes. A static table maps
 * "namespace^^name" keys to classes: writeProperty uses it in reverse to name types, and get uses
 * it forward to choose the class to construct. It also rebuilds SoapObjects from fault detail and
 * header elements by writing them out as text and parsing them again.
 */
package com.dortedex.acc.sitesync.autogen;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SoapExtendedSoapSerializationEnvelope extends
		SoapSerializationEnvelope {
	/**
	 * Index of the namespace part after a classNames key is split on "^^"; index 1 holds the type
	 * name.
	 */
	protected static final int QNAME_NAMESPACE = 0;

	/**
	 * Shared by all envelopes and filled once when the class loads. Each key joins a namespace and
	 * an element name with "^^", so the service namespace plus "^^Camera" maps to SoapCamera. Both
	 * writeProperty and get depend on this key format.
	 */
	static HashMap<String, Class> classNames = new HashMap<String, Class>();
	static {
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^Camera", SoapCamera.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^AddedSite", SoapAddedSite.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^GeneralError", SoapGeneralError.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^Site", SoapSite.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^InternetSite", SoapInternetSite.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^InternetCamera", SoapInternetCamera.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^SiteInfo", SoapSiteInfo.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^AddSite", SoapAddSite.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^AddSiteResponse", SoapAddSiteResponse.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^ReplaceSite", SoapReplaceSite.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^ReplaceSiteResponse", SoapReplaceSiteResponse.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^RemoveSite", SoapRemoveSite.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^RemoveSiteResponse", SoapRemoveSiteResponse.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^GetSite", SoapGetSite.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^GetSiteResponse", SoapGetSiteResponse.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^ListSites", SoapListSites.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^ListSitesResponse", SoapListSitesResponse.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^ArrayOfCamera", SoapArrayOfCamera.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^ArrayOfInternetCamera", SoapArrayOfInternetCamera.class);
		classNames.put("http://www.dortedex.com/web/ws/InternetAccess/Sites^^ArrayOfSiteInfo", SoapArrayOfSiteInfo.class);
	}

	/**
	 * Uses the same version value that createEnvelope passes in the service binding.
	 */
	public SoapExtendedSoapSerializationEnvelope() {
		this(110);
	}

	public SoapExtendedSoapSerializationEnvelope(int version) {
		super(version);

		// With implicit types on and adornments off, no type attribute is written by default;
		// writeProperty adds xsi:type only where the runtime class differs from the declared one.
		this.implicitTypes = true;
		this.setAddAdornments(false);

		// And register some custom serializers
		new SoapMarshalGuid().register(this);
		new MarshalFloat().register(this);
	}

	/**
	 * A null value becomes a nil attribute (named null below VER12) and writes no content.
	 */
	@Override
	protected void writeProperty(XmlSerializer writer, Object obj,
			PropertyInfo type) throws IOException {
		if (obj == null || obj == SoapPrimitive.NullNilElement) {
			writer.attribute(xsi,version >= VER12 ?  "nil" : "null", "true");
			return;
		}

		Object[] qName = getInfo(null, obj);

		// Multi-referenced properties, and types whose getInfo result has a non-null third entry,
		// go through the base writer unchanged.
		if (type.multiRef
				|| qName[2] != null) {
			super.writeProperty(writer, obj, type);
			return;
		}

		// Because the constructor turns implicitTypes on, the type attribute is written only when
		// the object's class differs from the declared type, the object is not a Vector and the
		// declared type is not String.
		if (!implicitTypes || obj.getClass() != type.type
				&& !(obj instanceof Vector) && type.type != String.class) {
			// A class found in classNames gets its namespace's prefix and its element name, so a
			// SoapCamera is written as prefix:Camera. Otherwise a declared string type of the form
			// namespace^^name is split the same way, and a plain string name goes under the xsd
			// prefix. The last resort is the Java simple class name under the property's
			// namespace.
			String keyValue = SoapHelper.getKeyByValue(classNames, obj.getClass());
			if (keyValue != null) {
				String [] values = keyValue.split("\\^\\^");
				String prefix = writer.getPrefix(values[QNAME_NAMESPACE], true);
				writer.attribute(xsi, "type", prefix + ":" + values[1]);
			} else if(type.type instanceof String) {
				String prefix = writer.getPrefix(xsd, true);
				String name = (String) type.type;
				String [] values = name.split("\\^\\^");
				if(values.length == 2) {
					prefix = writer.getPrefix(values[QNAME_NAMESPACE], true);
					name = values[1];
				}
				writer.attribute(xsi, "type", prefix + ":" + name);
			} else {
				String prefix = writer.getPrefix(type.namespace, true);
				writer.attribute(xsi, "type", prefix + ":" + obj.getClass().getSimpleName());
			}
		}

		writeElement(writer, obj, type, qName[3]);
	}

	/**
	 * Returns null when the detail has no child with this namespace and name, which is when
	 * indexOf gives -1.
	 */
	public SoapObject GetExceptionDetail(Element detail, String namespace,
			String name) {
		SoapObject soapObject = null;
		int index = detail.indexOf(namespace,
				name, 0);

		if (index > -1) {
			org.kxml2.kdom.Element detailElement = detail
					.getElement(index);
			soapObject = GetSoapObject(detailElement);
		}
		return soapObject;
	}

	/**
	 * Copies the element by writing it to XML text and parsing it back with namespace processing,
	 * so readSerializable can fill a SoapObject named like the element. Errors are printed and
	 * swallowed: a failure before the SoapObject is created returns null, and a later one returns
	 * what was read so far.
	 */
	public SoapObject GetSoapObject(org.kxml2.kdom.Element detailElement) {
		SoapObject soapobject = null;
		try {
			XmlSerializer factory = XmlPullParserFactory.newInstance().newSerializer();
			StringWriter writer = new StringWriter();
			factory.setOutput(writer);
			detailElement.write(factory);
			factory.flush();
			XmlPullParser parser = new KXmlParser();
			String FEATURE = "http://xmlpull.org/v1/doc/features.html#process-namespaces";
			parser.setFeature(FEATURE, true);
			parser.setInput(new StringReader(writer.toString()));
			parser.nextTag();
			soapobject = new SoapObject(detailElement.getNamespace(),detailElement.getName());
			readSerializable(parser, soapobject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return soapobject;
	}

	/**
	 * A header whose first child is text becomes a SoapPrimitive; any other header is parsed as a
	 * structured SoapObject.
	 */
	public Object GetHeader(org.kxml2.kdom.Element headerObject) {
		Object val = null;
		if(headerObject.getText(0) != null) {
			val = new SoapPrimitive(headerObject.getNamespace(), headerObject.getName(),headerObject.getText(0));
		} else {
			val = GetSoapObject(headerObject);
		}
		return val;
	}

	/**
	 * Builds an instance of cl through its (Object, envelope) constructor, which every generated
	 * type needs. For a SoapObject, the classNames entry for its namespace and name overrides cl,
	 * so a Camera element yields SoapCamera whatever class was asked for, and asking for
	 * SoapObject returns the input unchanged. Null input gives null, and any reflection or
	 * constructor error is printed and gives null.
	 */
	public Object get(Object soap, Class cl) {
		Object ret = null;
		try {
			if (soap == null)
				return null;
			else if(soap instanceof Vector)
				ret = cl.getConstructor(new Class[] { Object.class, SoapExtendedSoapSerializationEnvelope.class }).newInstance(new Object[] { soap, this });
			else if (soap instanceof SoapObject) {
				if(cl == SoapObject.class) {
					ret = soap;
				} else {
					String key = String.format("%s^^%s", ((SoapObject) soap).getNamespace(), ((SoapObject) soap).getName());
					if(classNames.containsKey(key))
					cl = classNames.get(key);
					ret = cl.getConstructor(new Class[] { Object.class, SoapExtendedSoapSerializationEnvelope.class }).newInstance(new Object[] { soap, this });
				}
			} else {
				ret = cl.getConstructor(new Class[] { Object.class, SoapExtendedSoapSerializationEnvelope.class }).newInstance(new Object[] { soap, this });
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
