/*
 * Performs blocking calls to the site sync REST API through Retrofit and turns each outcome into
 * either a response body or a SiteSyncException. Each public method gets a SiteApi service from
 * the factory, signs the request URL built by SiteSyncRestUrlBuilder with the authorization
 * provider, makes the call and passes it to executeCall. executeCall maps a transport failure, an
 * empty body and each class of HTTP error to its own exception type.
 */
package com.dortedex.acc.sitesync;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.sitesync.rest.autogen.api.SiteApi;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteCollection;
import com.dortedex.acc.sitesync.rest.autogen.model.SiteDetailResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

class SiteSyncRestClient {
    private SiteSyncServiceFactory siteSyncServiceFactory;
    private AccWsAuthorizationProvider accWsAuthorizationProvider;
    /**
     * Passed to the factory on every service creation; false keeps request logging off.
     */
    private static final boolean REST_REQUEST_LOGGING_ENABLED = false;

    SiteSyncRestClient() {
        this(new SiteSyncServiceFactory(), new AccWsAuthorizationProvider());
    }

    SiteSyncRestClient(SiteSyncServiceFactory siteSyncServiceFactory, AccWsAuthorizationProvider accWsAuthorizationProvider) {
        this.siteSyncServiceFactory = siteSyncServiceFactory;
        this.accWsAuthorizationProvider = accWsAuthorizationProvider;
    }

    SiteCollection getSites() throws SiteSyncException {
        SiteApi siteApi = getRestfulService(SiteApi.class);
        String baseUrl = SiteSyncRestUrlBuilder.buildGetSitesUrl();
        // Signs the URL and method of this very request, freshly for each call.
        String authorization = accWsAuthorizationProvider.generateAuthorization(baseUrl, "GET");
        Call<SiteCollection> getSitesCall = siteApi.getSites(authorization);
        return executeCall(getSitesCall);
    }

    SiteDetailResponse getSiteDetails(String siteId) throws SiteSyncException {
        Long siteIdLong;
        try {
            // A non-numeric id such as "abc" fails here with an unchecked IllegalArgumentException
            // before any request is made, not with a SiteSyncException.
            siteIdLong = Long.valueOf(siteId);
        } catch(NumberFormatException e) {
            throw new IllegalArgumentException("Failed to parse site id " + siteId, e);
        }

        SiteApi siteApi = getRestfulService(SiteApi.class);
        String baseUrl = SiteSyncRestUrlBuilder.buildGetSiteDetailsUrl(siteId);
        String authorization = accWsAuthorizationProvider.generateAuthorization(baseUrl, "GET");
        Call<SiteDetailResponse> getSiteAsJsonStringCall = siteApi.getSiteDetails(authorization, siteIdLong);
        return executeCall(getSiteAsJsonStringCall);
    }

    private <T> T getRestfulService(Class<T> api) {
        return siteSyncServiceFactory.getRestfulService(api, "https://gateway.api.sitesync.example/oauth1-ext/device-repository/v1/", REST_REQUEST_LOGGING_ENABLED);
    }

    private <T> T executeCall(Call<T> call) throws SiteSyncException {
        try {
            // execute() is synchronous and blocks the calling thread until a response or an
            // IOException arrives, so this must run on a background thread.
            Response<T> response = call.execute();

            if (response.isSuccessful()) {
                T body = response.body();

                // A 2xx response can still have no body, for example a 204; that counts as failure
                // because callers expect a parsed object.
                if(body == null) {
                    throw new SiteSyncException("Response missing body, error body: " + response.errorBody());
                }

                return body;
            } else {
                throwExceptionFromResponseCode(response);
            }
        } catch (IOException e) {
            // Network failures and timeouts surface as IOException and become a no-contact error.
            throw new SiteSyncNoContactException(e);
        }

        // throwExceptionFromResponseCode always throws, but Java cannot tell that, so the method
        // needs this final throw.
        throw new SiteSyncException("Unreachable statement reached");
    }

    private void throwExceptionFromResponseCode(Response response) throws SiteSyncException {
        int code = response.code();
        String message = response.message();

        // Codes map as: 400 to invalid request, 401 or 403 to unauthorized, and anything else,
        // such as 404 or 500, to a plain SiteSyncException.
        boolean isInvalidRequest = (code == 400);
        boolean isUnauthorized = (code == 401 || code == 403);

        if (isInvalidRequest) {
            throw new SiteSyncInvalidRequestException("Response message: " + message + " and code: " + code);
        } else if (isUnauthorized) {
            throw new SiteSyncUnauthorizedException("Response message: " + message + " and code: " + code);
        } else {
            throw new SiteSyncException("Response message: " + message + " and code: " + code);
        }
    }
}
