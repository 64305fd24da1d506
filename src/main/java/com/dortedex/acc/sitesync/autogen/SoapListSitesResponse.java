/*
 * Wraps the list of site summaries from a listing response. The list is parsed from a SoapObject
 * by property name and exposed to ksoap2 as one indexed property.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoapListSitesResponse extends AttributeContainer implements KvmSerializable {

	public SoapArrayOfSiteInfo ListSitesResult;

	public SoapListSitesResponse() {
		ListSitesResult = new SoapArrayOfSiteInfo();
	}

	/**
	 * ListSitesResult starts as an empty array, so it is not null even when source is null or has
	 * no ListSitesResult child. Only a child with that exact name replaces it.
	 */
	public SoapListSitesResponse(Object source, SoapExtendedSoapSerializationEnvelope envelope) {
		ListSitesResult = new SoapArrayOfSiteInfo();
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
				if (propertyInfo.name.equals("ListSitesResult")) {
					ListSitesResult = new SoapArrayOfSiteInfo(value, envelope);
				}
			}
		}
	}

	public Object getProperty(int index) {
		if (index == 0) {
			return ListSitesResult;
		}
		return null;
	}

	public int getPropertyCount() {
		return 1;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		if (index == 0) {
			// Typed as VECTOR_CLASS to match the collection-valued field returned at index 0.
			info.type = PropertyInfo.VECTOR_CLASS;
			info.name = "ListSitesResult";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	public void setProperty(int index, Object value) {
	}
}
