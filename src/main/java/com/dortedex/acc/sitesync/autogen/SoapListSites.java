package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Request body of ListSites, which has no properties.
 */
public class SoapListSites extends AttributeContainer implements KvmSerializable {

	public SoapListSites() {
	}

	/**
	 * There is nothing to read, so the source is ignored.
	 */
	public SoapListSites(Object source, SoapExtendedSoapSerializationEnvelope envelope) {
	}

	public Object getProperty(int index) {
		return null;
	}

	public int getPropertyCount() {
		return 0;
	}

	@SuppressWarnings({ "rawtypes" })
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	}

	public void setProperty(int index, Object value) {
	}
}
