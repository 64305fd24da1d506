/*
 * Holds the single siteId string sent when asking for one site, exposed to ksoap2 as property
 * index 0 in the Sites namespace. The two-argument constructor fills siteId from a parsed
 * SoapObject, taking the text of a SoapPrimitive or a plain String value; other value types and
 * other element names are ignored.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapGetSite extends AttributeContainer implements KvmSerializable {
	public String siteId;

	@Override
	public Object getProperty(int index) {
		if (index == 0) {
			// Unlike the error type, a null siteId is returned as null here rather than as
			// SoapPrimitive.NullSkip.
			return siteId;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		if (index == 0) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "siteId";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Do nothing for now
	}

	public SoapGetSite() {
		super();
	}

	public SoapGetSite(Object soapContainer, SoapExtendedSoapSerializationEnvelope envelope) {
		super();
		if (soapContainer == null) {
			return;
		}
		AttributeContainer soap = (AttributeContainer) soapContainer;
		if (soap instanceof SoapObject) {
			SoapObject soapenv = (SoapObject) soap;
			int n = soapenv.getPropertyCount();
			// If siteId appears more than once, the last usable value wins, because each match
			// overwrites the field.
			for (int i = 0; i < n; ++i) {
				PropertyInfo info = soapenv.getPropertyInfo(i);
				Object solidObj = info.getValue();
				if (info.name.equals("siteId")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							siteId = j.toString();
						}
					} else if (solidObj != null && solidObj instanceof String) {
						siteId = (String) solidObj;
					}
				}
			}
		}
	}

}
