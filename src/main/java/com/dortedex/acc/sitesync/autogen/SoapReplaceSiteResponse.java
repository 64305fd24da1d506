/*
 * Holds the single integer carried under the name ReplaceSiteResult, parsed from a SoapObject and
 * exposed to ksoap2 as one indexed property. It reads 0 when the response lacks that element.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapReplaceSiteResponse extends AttributeContainer implements KvmSerializable {

	public Integer ReplaceSiteResult;

	public SoapReplaceSiteResponse() {
		ReplaceSiteResult = 0;
	}

	/**
	 * Sets the 0 default before the null check, so a null source returns early with 0.
	 */
	public SoapReplaceSiteResponse(Object source, SoapExtendedSoapSerializationEnvelope envelope) {
		ReplaceSiteResult = 0;
		if (source == null) {
			return;
		}
		AttributeContainer container = (AttributeContainer)source;
		if ((container instanceof SoapObject)) {
			SoapObject soapObject = (SoapObject)container;
			int propertyCount = soapObject.getPropertyCount();
			for (int i = 0; i < propertyCount; i++) {
				PropertyInfo propertyInfo = soapObject.getPropertyInfo(i);
				Object value = propertyInfo.getValue();
				// A value of exactly class SoapPrimitive is parsed from its text, and an Integer
				// is used as is. Any other value, including null, leaves the 0.
				if (propertyInfo.name.equals("ReplaceSiteResult"))
					if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
						SoapPrimitive primitive = (SoapPrimitive)value;
						if (primitive.toString() != null) {
							// Text such as 5 gives 5. Text that is not numeric or is outside the
							// int range throws NumberFormatException.
							int parsed = new Integer(primitive.toString()).intValue();
							ReplaceSiteResult = Integer.valueOf(parsed);
						}
					} else if ((value != null) && ((value instanceof Integer))) {
						ReplaceSiteResult = ((Integer)value);
					}
			}
		}
	}

	public Object getProperty(int index) {
		if (index == 0) {
			return ReplaceSiteResult;
		}
		return null;
	}

	public int getPropertyCount() {
		return 1;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		if (index == 0) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ReplaceSiteResult";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	public void setProperty(int index, Object value) {
	}
}
