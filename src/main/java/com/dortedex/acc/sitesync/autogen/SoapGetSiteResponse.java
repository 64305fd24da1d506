/*
 * Wraps a GetSiteResult element holding a SoapInternetSite, the reply to a SoapGetSite request, as
 * ksoap2 property index 0. On reading, the constructor hands that element's raw value to the
 * envelope's get method with SoapInternetSite as the target class and casts what comes back, so
 * the nested conversion is left to the envelope.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapGetSiteResponse extends AttributeContainer implements KvmSerializable {
	
	public SoapInternetSite GetSiteResult;

	@Override
	public Object getProperty(int index) {
		if (index == 0) {
			return GetSiteResult;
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
			info.type = SoapInternetSite.class;
			info.name = "GetSiteResult";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Do nothing for now
	}

	public SoapGetSiteResponse() {
		super();
	}

	public SoapGetSiteResponse(Object soapContainer, SoapExtendedSoapSerializationEnvelope envelope) {
		super();
		if (soapContainer == null) {
			return;
		}
		AttributeContainer soap = (AttributeContainer) soapContainer;
		if (soap instanceof SoapObject) {
			SoapObject soapenv = (SoapObject) soap;
			int n = soapenv.getPropertyCount();
			for (int i = 0; i < n; ++i) {
				PropertyInfo info = soapenv.getPropertyInfo(i);
				Object solidObj = info.getValue();
				if (info.name.equals("GetSiteResult")) {
					// The envelope must be non-null whenever a GetSiteResult element is present,
					// or this call throws NullPointerException; a null soapContainer returns
					// before the envelope is used.
					GetSiteResult = (SoapInternetSite)envelope.get(solidObj, SoapInternetSite.class);
				}
			}
		}
	}
}
