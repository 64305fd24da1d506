/*
 * Models a site with its cameras, identifier, name and version, using the same four fields and
 * element names as SoapInternetSite but holding a SoapArrayOfCamera. Parsing walks the child
 * properties of a SoapObject and assigns each recognised one. The index accessors number the
 * fields 0 to 3 as Cameras, Id, Name and Version for ksoap2 to write them out.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapSite extends AttributeContainer implements KvmSerializable {

	public SoapArrayOfCamera Cameras;

	public String Id;

	public String Name;

	public Integer Version;

	public SoapSite() {
		Cameras = new SoapArrayOfCamera();
		Version = 0;
	}

	/**
	 * The defaults are set before the null check, so a null or non-SoapObject source still yields
	 * an empty camera array and version 0.
	 */
	public SoapSite(Object source, SoapExtendedSoapSerializationEnvelope envelope) {
		Cameras = new SoapArrayOfCamera();
		Version = 0;
		if (source == null) {
			return;
		}
		AttributeContainer container = (AttributeContainer)source;
		int propertyCount;
		if ((container instanceof SoapObject)) {
			SoapObject soapObject = (SoapObject)container;
			propertyCount = soapObject.getPropertyCount();
			for (int i = 0; i < propertyCount; i++) {
				PropertyInfo propertyInfo = soapObject.getPropertyInfo(i);
				Object value = propertyInfo.getValue();
				if (propertyInfo.name.equals("Cameras")) {
					// The array is rebuilt from the raw value, replacing the default. A later
					// Cameras child would replace it again.
					Cameras = new SoapArrayOfCamera(value, envelope);
				} else if (propertyInfo.name.equals("Id")) {
					if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
						SoapPrimitive primitive = (SoapPrimitive)value;
						if (primitive.toString() != null) {
							Id = primitive.toString();
						}
					} else if ((value != null) && ((value instanceof String))) {
						Id = ((String)value);
					}
				} else if (propertyInfo.name.equals("Name")) {
					// A string value arrives either as a SoapPrimitive, whose text is taken, or as
					// a plain String. A null value leaves Name as it was.
					if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
						SoapPrimitive primitive = (SoapPrimitive)value;
						if (primitive.toString() != null) {
							Name = primitive.toString();
						}
					} else if ((value != null) && ((value instanceof String))) {
						Name = ((String)value);
					}
				} else if (propertyInfo.name.equals("Version"))
					if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
						SoapPrimitive primitive = (SoapPrimitive)value;
						if (primitive.toString() != null) {
							// For example, a primitive with text 42 sets Version to 42. Malformed
							// text throws NumberFormatException and aborts construction.
							int parsed = new Integer(primitive.toString()).intValue();
							Version = Integer.valueOf(parsed);
						}
					} else if ((value != null) && ((value instanceof Integer))) {
						Version = ((Integer)value);
					}
			}
		}
	}

	public Object getProperty(int index) {
		if (index == 0) {
			return Cameras;
		}
		if (index == 1) {
			return Id;
		}
		if (index == 2) {
			return Name;
		}
		if (index == 3) {
			return Version;
		}
		return null;
	}

	/**
	 * Must match the indices 0 to 3 that getProperty and getPropertyInfo handle.
	 */
	public int getPropertyCount() {
		return 4;
	}

	/**
	 * All four fields share one namespace, and only the type and element name differ by index.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		if (index == 0) {
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "Cameras";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 1) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Id";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 2) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Name";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 3) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Version";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	public void setProperty(int index, Object value) {
	}
}
