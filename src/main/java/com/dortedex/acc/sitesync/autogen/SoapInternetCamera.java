/*
 * Carries one camera's connection details between Java and a SOAP message: external, local and
 * manual address and port pairs, plus host name, name, serial number and video source. Indices 0
 * to 9 follow the field order in getProperty and getPropertyInfo and match the count of 10, so all
 * three must change together when a field is added or moved. The two-argument constructor walks
 * every child of a parsed SoapObject and sets each field whose element name matches, turning
 * SoapPrimitive text into a String or an Integer as the field needs. Elements with other names
 * leave the object unchanged.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapInternetCamera  extends AttributeContainer implements KvmSerializable {
	public String ExternalAddress;
	public Integer ExternalPort;
	public String HostName;
	public String LocalAddress;
	public Integer LocalPort;
	public String ManualAddress;
	/**
	 * ManualPort and VideoSource start at 0 rather than null, so an object built without those
	 * elements still reports 0; the constructor never sets them to null because each assignment
	 * comes from parseInt or a non-null Integer.
	 */
	public Integer ManualPort = 0;
	public String Name;
	public String SerialNumber;
	public Integer VideoSource = 0;

	@Override
	public Object getProperty(int index) {
		// Indices 0 to 4 substitute SoapPrimitive.NullSkip for a null field, so that element is
		// marked as omitted.
		if (index == 0) {
			return ExternalAddress != null ? ExternalAddress : SoapPrimitive.NullSkip;
		}
		if (index == 1) {
			return ExternalPort != null ? ExternalPort : SoapPrimitive.NullSkip;
		}
		if (index == 2) {
			return HostName != null ? HostName : SoapPrimitive.NullSkip;
		}
		if (index == 3) {
			return LocalAddress != null ? LocalAddress : SoapPrimitive.NullSkip;
		}
		if (index == 4) {
			return LocalPort != null ? LocalPort : SoapPrimitive.NullSkip;
		}
		// Indices 5 to 9 return the field itself, so a null ManualAddress, Name or SerialNumber
		// comes back as null; ManualPort and VideoSource are non-null unless a caller assigns null
		// to them.
		if (index == 5) {
			return ManualAddress;
		}
		if (index == 6) {
			return ManualPort;
		}
		if (index == 7) {
			return Name;
		}
		if (index == 8) {
			return SerialNumber;
		}
		if (index == 9) {
			return VideoSource;
		}
		// Any index outside 0 to 9 yields null.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 10;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Each index writes type, name and namespace into the caller's info; an index outside 0 to
		// 9 leaves info as it was passed in.
		if (index == 0) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ExternalAddress";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 1) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ExternalPort";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 2) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "HostName";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 3) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "LocalAddress";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 4) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "LocalPort";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 5) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ManualAddress";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}

		if (index == 6) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "ManualPort";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}

		if (index == 7) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Name";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 8) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SerialNumber";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
		if (index == 9) {
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "VideoSource";
			info.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Do nothing for now
	}

	public SoapInternetCamera() {
		super();
	}

	public SoapInternetCamera(Object soapContainer, SoapExtendedSoapSerializationEnvelope envelope) {
		super();
		// A null container leaves every field at its initial value: null for the strings and for
		// ExternalPort and LocalPort, 0 for ManualPort and VideoSource.
		if (soapContainer == null) {
			return;
		}
		// The cast throws ClassCastException for anything that is not an AttributeContainer; an
		// AttributeContainer that is not a SoapObject is accepted but sets nothing.
		AttributeContainer soap = (AttributeContainer) soapContainer;
		if (soap instanceof SoapObject) {
			SoapObject soapenv = (SoapObject) soap;
			int n = soapenv.getPropertyCount();
			for (int i = 0; i < n; ++i) {
				PropertyInfo info = soapenv.getPropertyInfo(i);
				Object solidObj = info.getValue();
				// These are separate ifs rather than else-if, so every name is tested for each
				// child; the names are distinct, so at most one matches, and a repeated element
				// overwrites the earlier value.
				if (info.name.equals("ExternalAddress")) {
					// Only an object of exactly class SoapPrimitive takes the text path; a plain
					// String is used directly, and any other value type is skipped.
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							ExternalAddress = j.toString();
						}
					} else if (solidObj != null && solidObj instanceof String) {
						ExternalAddress = (String) solidObj;
					}
				}
				if (info.name.equals("ExternalPort")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							// A port given as text, such as "8080", becomes Integer 8080; text
							// that is not a decimal int, such as "80a" or "99999999999", makes
							// parseInt throw NumberFormatException and aborts construction.
							ExternalPort = Integer.parseInt(j.toString());
						}
					} else if (solidObj != null && solidObj instanceof Integer) {
						ExternalPort = (Integer) solidObj;
					}
				}
				if (info.name.equals("HostName")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							HostName = j.toString();
						}
					} else if (solidObj != null && solidObj instanceof String) {
						HostName = (String) solidObj;
					}
				}
				if (info.name.equals("LocalAddress")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							LocalAddress = j.toString();
						}
					} else if (solidObj != null && solidObj instanceof String) {
						LocalAddress = (String) solidObj;
					}
				}
				if (info.name.equals("LocalPort")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							LocalPort = Integer.parseInt(j.toString());
						}
					} else if (solidObj != null && solidObj instanceof Integer) {
						LocalPort = (Integer) solidObj;
					}
				}
				if (info.name.equals("ManualAddress")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							ManualAddress = j.toString();
						}
					} else if (solidObj != null && solidObj instanceof String) {
						ManualAddress = (String) solidObj;
					}
				}
				if (info.name.equals("ManualPort")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							// ManualPort replaces its default of 0 only when the element carries a
							// value; an element whose value is null keeps 0.
							ManualPort = Integer.parseInt(j.toString());
						}
					} else if (solidObj != null && solidObj instanceof Integer) {
						ManualPort = (Integer) solidObj;
					}
				}
				if (info.name.equals("Name")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							Name = j.toString();
						}
					} else if (solidObj != null && solidObj instanceof String) {
						Name = (String) solidObj;
					}
				}
				if (info.name.equals("SerialNumber")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							SerialNumber = j.toString();
						}
					} else if (solidObj != null && solidObj instanceof String) {
						SerialNumber = (String) solidObj;
					}
				}
				// VideoSource follows the same rules as the ports: text is parsed as a decimal
				// int, an Integer is used directly, and anything else keeps the default of 0.
				if (info.name.equals("VideoSource")) {
					if (solidObj != null && solidObj.getClass().equals(SoapPrimitive.class)) {
						SoapPrimitive j =(SoapPrimitive) solidObj;
						if (j.toString() != null) {
							VideoSource = Integer.parseInt(j.toString());
						}
					} else if (solidObj != null && solidObj instanceof Integer) {
						VideoSource = (Integer) solidObj;
					}
				}
			}
		}
	}

}
