/*
 * Holds one camera's details for the site service and converts them to and from ksoap2 objects.
 * The two-argument constructor reads a response SoapObject property by property. getPropertyCount,
 * getPropertyInfo and getProperty describe the same five fields in one fixed order, which ksoap2
 * follows when it writes a request.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapCamera extends AttributeContainer implements
		KvmSerializable {
	public String ManualAddress;

	/**
	 * The integer fields start at 0, so a camera read from a response that lacks this element
	 * keeps 0 rather than null.
	 */
	public Integer ManualPort = 0;

	public String Name;

	public String SerialNumber;

	public Integer VideoSource = 0;

	public SoapCamera() {
	}

	/**
	 * Fills the fields by matching each incoming property name. Unknown names are skipped, and a
	 * name that appears twice overwrites the earlier value. A null obj keeps the defaults, an
	 * AttributeContainer that is not a SoapObject sets nothing, and any other type fails the cast
	 * with ClassCastException.
	 */
	public SoapCamera(Object obj,
			SoapExtendedSoapSerializationEnvelope __envelope) {
		if (obj == null)
			return;
		AttributeContainer inObj = (AttributeContainer) obj;
		if (inObj instanceof SoapObject) {
			SoapObject soapObject = (SoapObject) inObj;
			int size = soapObject.getPropertyCount();
			for (int i = 0; i < size; i++) {
				PropertyInfo info = soapObject.getPropertyInfo(i);
				Object value = info.getValue();
				if (info.name.equals("ManualAddress")) {
					if (value != null) {
						// Text arrives either as a SoapPrimitive, copied through toString, or as a
						// plain String taken as is; values of any other type are ignored.
						if (value.getClass().equals(SoapPrimitive.class)) {
							SoapPrimitive primitive = (SoapPrimitive) value;
							if (primitive.toString() != null) {
								this.ManualAddress = primitive.toString();
							}
						} else if (value instanceof String) {
							this.ManualAddress = (String) value;
						}
					}
				} else if (info.name.equals("ManualPort")) {
					if (value != null) {
						if (value.getClass().equals(SoapPrimitive.class)) {
							SoapPrimitive primitive = (SoapPrimitive) value;
							if (primitive.toString() != null) {
								// Parsed as decimal text, so "8080" gives 8080, while non-numeric
								// text throws NumberFormatException out of the constructor.
								this.ManualPort = Integer.parseInt(primitive.toString());
							}
						} else if (value instanceof Integer) {
							this.ManualPort = (Integer) value;
						}
					}
				} else if (info.name.equals("Name")) {
					if (value != null) {
						if (value.getClass().equals(SoapPrimitive.class)) {
							SoapPrimitive primitive = (SoapPrimitive) value;
							if (primitive.toString() != null) {
								this.Name = primitive.toString();
							}
						} else if (value instanceof String) {
							this.Name = (String) value;
						}
					}
				} else if (info.name.equals("SerialNumber")) {
					if (value != null) {
						if (value.getClass().equals(SoapPrimitive.class)) {
							SoapPrimitive primitive = (SoapPrimitive) value;
							if (primitive.toString() != null) {
								this.SerialNumber = primitive.toString();
							}
						} else if (value instanceof String) {
							this.SerialNumber = (String) value;
						}
					}
				} else if (info.name.equals("VideoSource")) {
					if (value != null) {
						if (value.getClass().equals(SoapPrimitive.class)) {
							SoapPrimitive primitive = (SoapPrimitive) value;
							if (primitive.toString() != null) {
								this.VideoSource = Integer.parseInt(primitive.toString());
							}
						} else if (value instanceof Integer) {
							this.VideoSource = (Integer) value;
						}
					}
				}
			}
		}
	}

	/**
	 * The index order must match getPropertyInfo: 0 address, 1 port, 2 name, 3 serial number, 4
	 * video source. Any index outside 0 to 4 returns null.
	 */
	@Override
	public Object getProperty(int propertyIndex) {
		if (propertyIndex == 0) {
			return ManualAddress;
		}
		if (propertyIndex == 1) {
			return ManualPort;
		}
		if (propertyIndex == 2) {
			return Name;
		}
		if (propertyIndex == 3) {
			return SerialNumber;
		}
		if (propertyIndex == 4) {
			return VideoSource;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of indexes that getProperty and getPropertyInfo handle.
		return 5;
	}

	/**
	 * Leaves info untouched for an index outside 0 to 4; every field carries the service namespace
	 * so it is written as an element in that namespace.
	 */
	@Override
	public void getPropertyInfo(int propertyIndex,
			@SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		if (propertyIndex == 0) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ManualAddress";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (propertyIndex == 1) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ManualPort";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (propertyIndex == 2) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Name";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (propertyIndex == 3) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SerialNumber";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (propertyIndex == 4) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "VideoSource";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
