/*
 * Creates clients for the site sync backend: a SOAP site service with a fixed endpoint, timeout
 * and signed Authorization header, and Retrofit REST services through ApiServiceFactory. The async
 * variant builds the SOAP service on a Bolts background thread and hands it to a listener.
 */
package com.dortedex.acc.sitesync;

import bolts.Task;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.sitesync.autogen.SoapBasicHttpBinding_SiteService;
import com.dortedex.acc.sitesync.autogen.SoapIServiceEvents;
import com.dortedex.lib.http.retrofit.ApiServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.ksoap2.HeaderProperty;

class SiteSyncServiceFactory {
    private static final String SOAP_HTTP_METHOD_POST = "POST";
    /**
     * 30 seconds, used as the timeout for both the SOAP and the REST clients.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    SoapBasicHttpBinding_SiteService getDefaultSiteService(SoapIServiceEvents callback) {
        String defaultServerUrl = "https://accws.sitesync.example/ws/acc/server_site.php";
        SoapBasicHttpBinding_SiteService siteService = new SoapBasicHttpBinding_SiteService(callback, defaultServerUrl, TIMEOUT_MILLIS);
        // The header list is computed once here, so the signature stays fixed for the lifetime of
        // this service object.
        siteService.httpHeaders = getHeaderProperties();
        return siteService;
    }

    void getDefaultSiteServiceAsync(final SoapIServiceEvents callback, final SiteServiceFactoryListener listener) {
        // Checked up front on the caller's thread, since a null listener could not receive the
        // service.
        if (listener == null) {
            throw new IllegalArgumentException("SiteServiceFactoryListener required as parameter");
        }

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                SoapBasicHttpBinding_SiteService siteService = getDefaultSiteService(callback);
                // Called on the Bolts background thread, not the UI thread.
                listener.onSiteServiceCreated(siteService);
                return null;
            }
        });
    }

    <T> T getRestfulService(Class<T> api, String baseUrl, boolean enableLogging) {
        return ApiServiceFactory.createService(api, baseUrl, TIMEOUT_MILLIS, enableLogging);
    }

    private List<HeaderProperty> getHeaderProperties() {
        AccWsAuthorizationProvider authorizationProvider = new AccWsAuthorizationProvider();
        List<HeaderProperty> result = new ArrayList<>();
        String defaultServerUrl = "https://accws.sitesync.example/ws/acc/server_site.php";
        // Signed for POST on the same endpoint the SOAP service is created with.
        result.add(new HeaderProperty("Authorization", authorizationProvider.generateAuthorization(defaultServerUrl, SOAP_HTTP_METHOD_POST)));
        return result;
    }

    interface SiteServiceFactoryListener {
        void onSiteServiceCreated(SoapBasicHttpBinding_SiteService siteService);
    }
}
