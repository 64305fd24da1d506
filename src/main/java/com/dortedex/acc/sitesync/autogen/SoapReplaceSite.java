/*
 * Wraps one full site record, cameras included, as the single property site. It reads the record
 * from a SoapObject and exposes it to ksoap2 by index.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapReplaceSite extends AttributeContainer implements KvmSerializable {

	public SoapSite site;

	public SoapReplaceSite() {
	}

	/**
	 * site has no default. It stays null when source is null, is not a SoapObject, or has no child
	 * named site.
	 */
	public SoapReplaceSite(Object source, SoapExtendedSoapSerializationEnvelope envelope) {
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
				// The envelope builds the SoapSite from the raw value. The cast throws
				// ClassCastException if the envelope returns another type.
				if (propertyInfo.name.equals("site"))
					site = ((SoapSite)envelope.get(value, SoapSite.class));
			}
		}
	}

	public Object getProperty(int index) {
		if (index == 0) {
			return site;
		}
		return null;
	}

	public int getPropertyCount() {
		return 1;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		if (index == 0) {
			// Gives the SoapSite class itself as the type, because the field is a nested record
			// rather than a primitive.
			info.type = SoapSite.class;
			info.name = "site";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	public void setProperty(int index, Object value) {
	}
}
