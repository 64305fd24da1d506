/*
 * Builds the OAuth 1.0a Authorization header for one cloud request from the stored access token
 * and secret, for the notification and cloud clients that call it. A fresh signpost consumer signs
 * a bodiless Request stub that holds only the method, the URL and a header map, and the header is
 * read back from that stub.
 */
package com.dortedex.acc.accws;

import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.NotificationAuthorizationHelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpRequest;

/**
 * Signs requests to the cloud with the stored OAuth 1.0a access token: gives the value of the
 * Authorization header for a request.
 */
public class AccWsAuthorizationProvider implements NotificationAuthorizationHelper {
    /**
     * These pair with the stored token in each signature, so they must match what the token was
     * issued for.
     */
    private static final String CONSUMER_KEY = "YOUR_OAUTH_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_OAUTH_CONSUMER_SECRET";
    private static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * Gives null when no access token is stored or the request can't be signed.
     */
    @Override
    public String generateAuthorization(String url, String httpMethod) {
        // The preferences are read on every call, so a token stored or cleared after construction
        // is used at once.
        AuthPrefsHelper authPrefsHelper = new AuthPrefsHelper();
        if (!authPrefsHelper.isAccessTokenStored()) {
            AxisLog.w("No access token stored, request is not signed");
            return null;
        }
        // A new consumer per call keeps one request's token and nonce state away from the next.
        Consumer consumer = new Consumer();
        consumer.setTokenWithSecret(authPrefsHelper.getAccessToken(), authPrefsHelper.getAccessTokenSecret());
        try {
            // sign writes the header into the stub's map through setHeader, and getHeader reads it
            // back by the same exact key.
            return consumer.sign(new Request(url, httpMethod)).getHeader(AUTHORIZATION_HEADER);
        } catch (OAuthException e) {
            AxisLog.e("Could not sign request to " + url, e);
            return null;
        }
    }

    private static class Consumer extends AbstractOAuthConsumer {
        Consumer() {
            super(CONSUMER_KEY, CONSUMER_SECRET);
        }

        @Override
        protected HttpRequest wrap(Object request) {
            // The cast holds because sign is only ever given a Request, which already implements
            // HttpRequest.
            return (HttpRequest) request;
        }
    }

    /**
     * A request with no body, as far as signing it needs.
     */
    private static class Request implements HttpRequest {
        /**
         * A plain HashMap, so header lookups are case-sensitive.
         */
        private final Map<String, String> headers = new HashMap<>();
        private final String method;
        private String url;

        Request(String url, String method) {
            this.url = url;
            this.method = method;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public String getRequestUrl() {
            return url;
        }

        @Override
        public void setRequestUrl(String url) {
            this.url = url;
        }

        @Override
        public void setHeader(String name, String value) {
            headers.put(name, value);
        }

        @Override
        public String getHeader(String name) {
            return headers.get(name);
        }

        @Override
        public Map<String, String> getAllHeaders() {
            return headers;
        }

        @Override
        public InputStream getMessagePayload() {
            // No payload and no content type mean no body parameters go into the signature base
            // string. Only the method, the URL with its query and the OAuth parameters are signed.
            return null;
        }

        @Override
        public String getContentType() {
            return null;
        }

        @Override
        public Object unwrap() {
            // Returns this, so whatever is unwrapped is the same Request that was signed.
            return this;
        }
    }
}
