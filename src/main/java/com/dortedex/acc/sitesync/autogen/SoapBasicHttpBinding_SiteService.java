/*
 * Calls the site web service over SOAP with ksoap2, with one public method per remote operation:
 * add, replace, remove, get and list sites. Each operation passes execute an anonymous
 * SoapIWcfMethod whose CreateSoapEnvelope builds the request body and whose ProcessResult turns
 * the response body into a typed value. execute makes a fresh transport per call from url and
 * timeOut and sends with the shared httpHeaders. It logs the dumps when enableLogging is set and
 * turns a SoapFault body into an exception through convertToException. Response objects are built
 * through getResult and the envelope's get, which picks the class from the element's namespace and
 * name.
 */
package com.dortedex.acc.sitesync.autogen;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.Transport;
import org.kxml2.kdom.Element;

public class SoapBasicHttpBinding_SiteService {
	SoapIServiceEvents callback;
	/**
	 * Default endpoint; the constructors that take a url replace it, and createTransport parses it
	 * again for every operation.
	 */
	String url = "https://service.example/ws/acc/server_site.php";

	/**
	 * Passed to the ksoap2 transport as its timeout in milliseconds, so the default is one minute.
	 */
	int timeOut = 60000;

	/**
	 * Read by sendRequest on each call, so a change applies to the next request.
	 */
	public List<HeaderProperty> httpHeaders;

	/**
	 * Copied into the transport's debug flag for each call; when true, execute logs the request
	 * and response dumps.
	 */
	public boolean enableLogging;

	public SoapBasicHttpBinding_SiteService() {
	}

	public SoapBasicHttpBinding_SiteService(SoapIServiceEvents callback) {
		this.callback = callback;
	}

	public SoapBasicHttpBinding_SiteService(SoapIServiceEvents callback,
			String url) {
		this.callback = callback;
		this.url = url;
	}

	public SoapBasicHttpBinding_SiteService(SoapIServiceEvents callback, String url,
			int timeOut) {
		this.callback = callback;
		this.url = url;
		this.timeOut = timeOut;
	}

	protected Transport createTransport() {
		try {
			URI uri = new URI(url);
			if (uri.getScheme().equalsIgnoreCase("https")) {
				int port = uri.getPort() > 0 ? uri.getPort() : 443;
				return new HttpsTransportSE(uri.getHost(), port, uri.getPath(),
						timeOut);
			}
			return new HttpTransportSE(url, timeOut);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
    		}
	}

	/**
	 * Each operation gets a new envelope, so a mapping added by one operation does not carry into
	 * the next.
	 */
	protected SoapExtendedSoapSerializationEnvelope createEnvelope() {
		return new SoapExtendedSoapSerializationEnvelope(110);
	}

	/**
	 * The single point where every request goes out, so overriding it changes how all operations
	 * are sent; execute ignores the header list it returns.
	 */
	protected List sendRequest(String tag,
			SoapExtendedSoapSerializationEnvelope envelope, Transport transport)
			throws Exception {
		return transport.call(tag, envelope, httpHeaders);
	}

	/**
	 * Pulls a named value out of a response body and converts it to class c through the envelope.
	 * A primitive is converted only if its own name matches. For an object, a child property with
	 * that name wins over the object itself: a body holding AddSiteResult converts that child,
	 * while a body that is itself named AddSiteResult is converted whole. Null input, a null child
	 * or no matching name all give null, and any input that is neither a primitive nor a
	 * SoapObject fails the cast.
	 */
	Object getResult(Class c, Object instance, String name,
			SoapExtendedSoapSerializationEnvelope __envelope) throws Exception {
		if (instance == null)
			return null;
		if (instance instanceof SoapPrimitive) {
			if (((SoapPrimitive) instance).getName().equals(name))
				return __envelope.get(instance, c);
		} else {
			SoapObject soapobj = ((SoapObject) instance);
			if (soapobj.hasProperty(name)) {
				Object __result = soapobj.getProperty(name);
				if (__result == null)
					return null;
				return __envelope.get(__result, c);
			} else if (soapobj.getName().equals(name)) {
				return __envelope.get(instance, c);
			}
		}
		return null;
	}

	/**
	 * Sends the site name and the camera array; the mapping registers SoapArrayOfCamera under the
	 * element name "cameras" so the envelope can handle that type.
	 */
	public SoapAddedSite AddSite(final String siteName,
			final SoapArrayOfCamera cameras) throws Exception {
		return (SoapAddedSite) execute(
				new SoapIWcfMethod() {
					public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
							throws Exception {
						SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
						__envelope
								.addMapping(
										"http://www.dortedex.com/web/ws/InternetAccess/Sites",
										"cameras",
										(new SoapArrayOfCamera())
												.getClass());
						SoapObject __request = new SoapObject(
								"http://www.dortedex.com/web/ws/InternetAccess/Sites",
								"AddSite");
						__envelope.setOutputSoapObject(__request);

						// set property siteName
						PropertyInfo __info0 = new PropertyInfo();
						__info0.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
						__info0.name = "siteName";
						__info0.type = PropertyInfo.STRING_CLASS;
						__info0.setValue(siteName);
						__request.addProperty(__info0);
						// set property cameras
						PropertyInfo __info1 = new PropertyInfo();
						__info1.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
						__info1.name = "cameras";
						__info1.type = PropertyInfo.VECTOR_CLASS;
						__info1.setValue(cameras);
						__request.addProperty(__info1);
						return __envelope;
					}

					// Gives null when the body carries no AddSiteResult.
					public Object ProcessResult(
							SoapExtendedSoapSerializationEnvelope __envelope,
							Object __result) throws Exception {
						return (SoapAddedSite) getResult(
								SoapAddedSite.class, __result, "AddSiteResult",
								__envelope);
					}

				}, "AddSiteRequest");
	}

	/**
	 * Returns the integer the service sends back as ReplaceSiteResult.
	 */
	public Integer ReplaceSite(final SoapSite site) throws Exception {
		return (Integer) execute(
				new SoapIWcfMethod() {
					public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
							throws Exception {
						SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
						__envelope.addMapping(
								"http://www.dortedex.com/web/ws/InternetAccess/Sites",
								"site", (new SoapSite()).getClass());
						SoapObject __request = new SoapObject(
								"http://www.dortedex.com/web/ws/InternetAccess/Sites",
								"ReplaceSite");
						__envelope.setOutputSoapObject(__request);

						// set property site
						PropertyInfo __info0 = new PropertyInfo();
						__info0.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
						__info0.name = "site";
						__info0.type = (SoapSite.class);
						__info0.setValue(site);
						__request.addProperty(__info0);
						return __envelope;
					}

					public Object ProcessResult(
							SoapExtendedSoapSerializationEnvelope __envelope,
							Object __result) throws Exception {
						// The body is cast to SoapObject here. The result may arrive as a
						// SoapPrimitive, whose text is parsed, so non-numeric text throws
						// NumberFormatException; it may also arrive as an Integer already. Any
						// other type, or a null result, gives null.
						SoapObject __soapresult = (SoapObject) __result;
						Object __resultVal = (Object) __soapresult
								.getProperty("ReplaceSiteResult");
						if (__resultVal == null)
							return null;

						if (__resultVal.getClass().equals(SoapPrimitive.class))
							return (Integer) Integer.parseInt(((SoapPrimitive) __resultVal)
									.toString());
						else if (__resultVal instanceof Integer)
							return (Integer) __resultVal;
						else
							return null;
					}

				}, "ReplaceSiteRequest");
	}

	/**
	 * The response body is ignored, so only faults and transport errors reach the caller, as
	 * exceptions; version is sent as an integer next to siteId.
	 */
	public void RemoveSite(final String siteId, final Integer version)
			throws Exception {
		execute(
				new SoapIWcfMethod() {
					public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
							throws Exception {
						SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
						SoapObject __request = new SoapObject(
								"http://www.dortedex.com/web/ws/InternetAccess/Sites",
								"RemoveSite");
						__envelope.setOutputSoapObject(__request);

						// set property siteId
						PropertyInfo __info0 = new PropertyInfo();
						__info0.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
						__info0.name = "siteId";
						__info0.type = PropertyInfo.STRING_CLASS;
						__info0.setValue(siteId);
						__request.addProperty(__info0);
						// set property version
						PropertyInfo __info1 = new PropertyInfo();
						__info1.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
						__info1.name = "version";
						__info1.type = PropertyInfo.INTEGER_CLASS;
						__info1.setValue(version);
						__request.addProperty(__info1);
						return __envelope;
					}

					public Object ProcessResult(
							SoapExtendedSoapSerializationEnvelope __envelope,
							Object __result) throws Exception {
						return null;
					}
				}, "RemoveSiteRequest");
	}

	/**
	 * Fetches one site by its id; gives null when the body has no GetSiteResult.
	 */
	public SoapInternetSite GetSite(final String siteId) throws Exception {
		return (SoapInternetSite) execute(
				new SoapIWcfMethod() {
					public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
							throws Exception {
						SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
						SoapObject __request = new SoapObject(
								"http://www.dortedex.com/web/ws/InternetAccess/Sites",
								"GetSite");
						__envelope.setOutputSoapObject(__request);

						// set property siteId
						PropertyInfo __info0 = new PropertyInfo();
						__info0.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
						__info0.name = "siteId";
						__info0.type = PropertyInfo.STRING_CLASS;
						__info0.setValue(siteId);
						__request.addProperty(__info0);
						return __envelope;
					}

					public Object ProcessResult(
							SoapExtendedSoapSerializationEnvelope __envelope,
							Object __result) throws Exception {
						return (SoapInternetSite) getResult(SoapInternetSite.class,
								__result, "GetSiteResult", __envelope);
					}

				}, "GetSiteRequest");
	}

	/**
	 * Sends a request with no parameters and converts ListSitesResult into the array type.
	 */
	public SoapArrayOfSiteInfo ListSites() throws Exception {
		return (SoapArrayOfSiteInfo) execute(
				new SoapIWcfMethod() {
					public SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
							throws Exception {
						SoapExtendedSoapSerializationEnvelope __envelope = createEnvelope();
						SoapObject __request = new SoapObject(
								"http://www.dortedex.com/web/ws/InternetAccess/Sites",
								"ListSites");
						__envelope.setOutputSoapObject(__request);
						return __envelope;
					}

					public Object ProcessResult(
							SoapExtendedSoapSerializationEnvelope __envelope,
							Object __result) throws Exception {
						return (SoapArrayOfSiteInfo) getResult(
								SoapArrayOfSiteInfo.class, __result,
								"ListSitesResult", __envelope);
					}

				}, "ListSitesRequest");
	}

	/**
	 * The order matters. The debug flag is set before sending so the dumps are captured, and the
	 * finally block logs them even when sending throws. bodyIn is read only after a send that did
	 * not throw: a SoapFault becomes an exception, and anything else goes to ProcessResult.
	 */
	protected Object execute(SoapIWcfMethod wcfMethod, String SoapAction)
			throws Exception {
		Transport httpTransport = createTransport();
		httpTransport.debug = this.enableLogging;
		SoapExtendedSoapSerializationEnvelope envelope = wcfMethod
				.CreateSoapEnvelope();
		try {
			sendRequest(SoapAction, envelope, httpTransport);
		} finally {
			if(httpTransport.debug) {
				if(httpTransport.requestDump != null) {
					Log.i("requestDump", httpTransport.requestDump);
				}

				if(httpTransport.responseDump != null) {
					Log.i("responseDump", httpTransport.responseDump);
				}
			}
		}
		Object bodyIn = envelope.bodyIn;
		if (bodyIn instanceof SoapFault) {
			throw convertToException(((SoapFault) bodyIn), envelope);
		} else {
			return wcfMethod.ProcessResult(envelope, bodyIn);
		}

	}

	/**
	 * Contract between execute and each operation: CreateSoapEnvelope runs once before sending,
	 * and ProcessResult runs only when the body is not a fault, receiving that same envelope for
	 * its conversions.
	 */
	interface SoapIWcfMethod {
		SoapExtendedSoapSerializationEnvelope CreateSoapEnvelope()
				throws Exception;

		Object ProcessResult(
				SoapExtendedSoapSerializationEnvelope soapSerializationEnvelope,
				Object resultObject) throws Exception;
	}

	/**
	 * Maps a fault to a typed exception. The first child of the fault detail is searched for a
	 * GeneralError element in the service namespace, and a match is wrapped in SoapGeneralError.
	 * No detail, no children, no match or an error while reading the detail all fall back to a
	 * plain Exception carrying the fault string.
	 */
	Exception convertToException(SoapFault fault,
			SoapExtendedSoapSerializationEnvelope envelope) {
		if (fault.detail != null) {
            if (fault.detail.getChildCount() > 0) {
				Element detail = (Element) fault.detail.getChild(0);
				try {
					SoapObject soapObject = null;
					soapObject = envelope.GetExceptionDetail(detail,
							"http://www.dortedex.com/web/ws/InternetAccess/Sites",
							("GeneralError"));
					if (soapObject != null) {
						return new SoapGeneralError(soapObject, envelope);
					}
					soapObject = envelope.GetExceptionDetail(detail,
							"http://www.dortedex.com/web/ws/InternetAccess/Sites",
							("GeneralError"));
					if (soapObject != null) {
						return new SoapGeneralError(soapObject, envelope);
					}
					soapObject = envelope.GetExceptionDetail(detail,
							"http://www.dortedex.com/web/ws/InternetAccess/Sites",
							("GeneralError"));
					if (soapObject != null) {
						return new SoapGeneralError(soapObject, envelope);
					}
					soapObject = envelope.GetExceptionDetail(detail,
							"http://www.dortedex.com/web/ws/InternetAccess/Sites",
							("GeneralError"));
					if (soapObject != null) {
						return new SoapGeneralError(soapObject, envelope);
					}
					soapObject = envelope.GetExceptionDetail(detail,
							"http://www.dortedex.com/web/ws/InternetAccess/Sites",
							("GeneralError"));
					if (soapObject != null) {
						return new SoapGeneralError(soapObject, envelope);
					}
				} catch (Exception e) {
					e.printStackTrace();
                }
            }
        }

		return new Exception(fault.faultstring);
	}

}
