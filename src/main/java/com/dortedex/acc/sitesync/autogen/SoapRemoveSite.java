/*
 * Carries a site identifier and a version number between Java fields and a ksoap2 SoapObject. The
 * parsing constructor and the index-based accessors both use the lower-case element names siteId
 * and version. These differ in case from the names used by the site record classes.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapRemoveSite extends AttributeContainer implements KvmSerializable {

	public String siteId;

	public Integer version;

	public SoapRemoveSite() {
		version = 0;
	}

	/**
	 * version defaults to 0 and siteId to null. Both keep these values when source is null, is not
	 * a SoapObject, or lacks the matching child.
	 */
	public SoapRemoveSite(Object source, SoapExtendedSoapSerializationEnvelope envelope) {
		version = 0;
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
				// The comparison is case-sensitive, so a child named SiteId or Version is ignored.
				if (propertyInfo.name.equals("siteId")) {
					if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
						SoapPrimitive primitive = (SoapPrimitive)value;
						if (primitive.toString() != null)
							siteId = primitive.toString();
					} else if ((value != null) && ((value instanceof String))) {
						siteId = ((String)value);
					}
				} else if (propertyInfo.name.equals("version"))
					if ((value != null) && (value.getClass().equals(SoapPrimitive.class))) {
						SoapPrimitive primitive = (SoapPrimitive)value;
						if (primitive.toString() != null) {
							// For example, the text 3 sets version to 3. Text that is not a
							// decimal int throws NumberFormatException.
							int parsed = new Integer(primitive.toString()).intValue();
							version = Integer.valueOf(parsed);
						}
					} else if ((value != null) && ((value instanceof Integer))) {
						version = ((Integer)value);
					}
			}
		}
	}

	/**
	 * Index 0 is siteId and index 1 is version, the same order getPropertyInfo declares. Any other
	 * index returns null.
	 */
	public Object getProperty(int index) {
		if (index == 0) {
			return siteId;
		}
		if (index == 1) {
			return version;
		}
		return null;
	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		if (index == 0) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "siteId";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 1) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "version";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	public void setProperty(int index, Object value) {
	}
}
