package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Response of RemoveSite, which carries no properties: success is the absence of a fault.
 */
public class SoapRemoveSiteResponse extends AttributeContainer implements KvmSerializable {

	public SoapRemoveSiteResponse() {
	}

	/**
	 * There is nothing to read, so the source is ignored.
	 */
	public SoapRemoveSiteResponse(Object source, SoapExtendedSoapSerializationEnvelope envelope) {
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
