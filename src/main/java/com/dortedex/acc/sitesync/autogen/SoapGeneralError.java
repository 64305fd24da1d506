/*
 * Maps a SOAP error payload, an integer code plus a text message, into a throwable Exception, and
 * exposes the same two values to ksoap2 when it is written out. getPropertyCount, getProperty and
 * getPropertyInfo share one index order, 0 for ErrorCode and 1 for ErrorMessage, so the serializer
 * can pair each value with its element name and namespace. The two-argument constructor reads the
 * fields back from a parsed SoapObject by element name.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * This class is for representing a General Error from a web service request.
 */
public class SoapGeneralError extends Exception implements KvmSerializable {

	public Integer ErrorCode;
	public String ErrorMessage;

	/**
	 * A null field is returned as SoapPrimitive.NullSkip instead of null, so it stands for an
	 * omitted element rather than an empty one.
	 */
	@Override
	public Object getProperty(int index) {
		if (index == 0) {
			return ErrorCode != null ? ErrorCode : SoapPrimitive.NullSkip;
		}
		if (index == 1) {
			return ErrorMessage != null ? ErrorMessage : SoapPrimitive.NullSkip;
		}
		// Indices outside 0 and 1, the range set by getPropertyCount, yield null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		if (index == 0) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ErrorCode";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 1) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ErrorMessage";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Do nothing for now
	}

	public SoapGeneralError() {
		super();
	}

	public SoapGeneralError(Object soapContainer, SoapExtendedSoapSerializationEnvelope envelope) {
		super();
		if (soapContainer == null) {
			return;
		}
		// The cast throws ClassCastException for anything that is not an AttributeContainer; a
		// container that is not a SoapObject is accepted but leaves both fields null.
		AttributeContainer soap = (AttributeContainer) soapContainer;
		if (soap instanceof SoapObject) {
			SoapObject soapenv = (SoapObject) soap;
			int n = soapenv.getPropertyCount();
			for (int i = 0; i < n; ++i) {
				PropertyInfo info = soapenv.getPropertyInfo(i);
				Object solidObj = info.getValue();
				if (info.name.equals("ErrorCode")) {
					// The exact-class test means a SoapPrimitive subclass skips this branch; the
					// text goes through Integer.parseInt, so "404" becomes 404 while non-numeric
					// text such as "E12" throws NumberFormatException out of the constructor.
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							ErrorCode = Integer.parseInt(j.toString());
						}
					} else if (solidObj != null && solidObj instanceof Integer) {
						ErrorCode = (Integer) solidObj;
					}
				} else if (info.name.equals("ErrorMessage")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							ErrorMessage= j.toString();
						}
					} else if (solidObj != null && solidObj instanceof String) {
						ErrorMessage = (String) solidObj;
					}
				}
			}
		}
	}
}
