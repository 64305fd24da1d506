/*
 * Stand-in for the cloud's OAuth 1.0a sign-in service (the cloud is an outside service), written
 * for this project's tests and runs. A plain stand-in: any user name with any password signs in.
 */
package com.dortedex.stubs.cloud;

import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.HmacSha1MessageSigner;

/**
 * OAuth 1.0a (HMAC-SHA1, parameters in the Authorization header): request tokens for the one
 * consumer (the app's placeholder key and secret), the sign-in page that authorizes them, access
 * tokens for authorized ones, and the check of signed API requests. Signatures are checked with
 * signpost over the method, the URL the client used (https://Host/path) and the header and
 * query parameters.
 */
public class CloudOAuth {
    public static final String CONSUMER_KEY = "YOUR_OAUTH_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_OAUTH_CONSUMER_SECRET";
    public static final String PATH = "/oauth/v1.0/";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Token> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();

    static class Token {
        final String token;
        final String secret;
        String callback;
        String verifier;
        String user;

        Token(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }

    /** A parsed signed request: its OAuth parameters, and whether the signature was right. */
    static class Signed {
        final HttpParameters oauth;
        final boolean valid;

        Signed(HttpParameters oauth, boolean valid) {
            this.oauth = oauth;
            this.valid = valid;
        }

        String get(String name) {
            String value = oauth.getFirst(name);
            return value == null ? null : OAuth.percentDecode(value);
        }
    }

    /**
     * An access token for the user, as signing in gives: {token, secret}.
     */
    public String[] grantAccessToken(String user) {
        Token token = newToken();
        token.user = user;
        accessTokens.put(token.token, token);
        return new String[] {token.token, token.secret};
    }

    public void revokeAccessTokens() {
        accessTokens.clear();
    }

    /**
     * The user of a request signed with an access token; null when unsigned or signed wrongly.
     */
    String userOf(CloudHttp.Exchange exchange) {
        Signed signed = check(exchange, accessTokens);
        if (signed == null || !signed.valid) {
            return null;
        }
        return accessTokens.get(signed.get(OAuth.OAUTH_TOKEN)).user;
    }

    void handle(CloudHttp.Exchange exchange) throws Exception {
        String step = exchange.path.substring(PATH.length());
        switch (step) {
            case "request_token": requestToken(exchange); break;
            case "authorize": exchange.send(200, "text/html; charset=utf-8", page(exchange.query("oauth_token"), null)); break;
            case "login.php": login(exchange); break;
            case "access_token": accessToken(exchange); break;
            default: exchange.send(404, "text/plain", "Not found");
        }
    }

    private void requestToken(CloudHttp.Exchange exchange) throws Exception {
        Signed signed = check(exchange, null);
        if (signed == null || !signed.valid) {
            exchange.send(401, "text/plain", "oauth_problem=signature_invalid");
            return;
        }
        Token token = newToken();
        token.callback = signed.get(OAuth.OAUTH_CALLBACK);
        requestTokens.put(token.token, token);
        exchange.send(200, OAuth.FORM_ENCODED, "oauth_token=" + OAuth.percentEncode(token.token)
                + "&oauth_token_secret=" + OAuth.percentEncode(token.secret) + "&oauth_callback_confirmed=true");
    }

    /**
     * The sign-in form posts here: any non-empty user name and password authorize the token, and
     * the browser is sent on to the callback with the verifier.
     */
    private void login(CloudHttp.Exchange exchange) throws Exception {
        HttpParameters form = OAuth.decodeForm(new String(exchange.body, "UTF-8"));
        String tokenValue = form.getFirst("oauth_token", true);
        String user = form.getFirst("user", true);
        String password = form.getFirst("password", true);
        Token token = tokenValue == null ? null : requestTokens.get(tokenValue);
        if (token == null) {
            exchange.send(400, "text/html; charset=utf-8", page(null, "This sign-in has expired. Start again from the app."));
            return;
        }
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            exchange.send(200, "text/html; charset=utf-8", page(tokenValue, "Enter your user name and password."));
            return;
        }
        token.user = user;
        token.verifier = hex(8);
        String callback = token.callback == null || OAuth.OUT_OF_BAND.equals(token.callback)
                ? "axis-oauth://callback" : token.callback;
        exchange.redirect(OAuth.addQueryParameters(callback, OAuth.OAUTH_TOKEN, token.token,
                OAuth.OAUTH_VERIFIER, token.verifier));
    }

    private void accessToken(CloudHttp.Exchange exchange) throws Exception {
        Signed signed = check(exchange, requestTokens);
        Token request = signed == null ? null : requestTokens.get(signed.get(OAuth.OAUTH_TOKEN));
        if (signed == null || !signed.valid || request == null || request.verifier == null
                || !request.verifier.equals(signed.get(OAuth.OAUTH_VERIFIER))) {
            exchange.send(401, "text/plain", "oauth_problem=token_rejected");
            return;
        }
        requestTokens.remove(request.token);
        String[] access = grantAccessToken(request.user);
        exchange.send(200, OAuth.FORM_ENCODED, "oauth_token=" + OAuth.percentEncode(access[0])
                + "&oauth_token_secret=" + OAuth.percentEncode(access[1]));
    }

    /**
     * Parses the Authorization header and checks its signature: with the consumer secret and, when
     * tokens is given, the secret of the token it names (which must be there). Null when the
     * request carries no OAuth header for this consumer.
     */
    private Signed check(CloudHttp.Exchange exchange, Map<String, Token> tokens) {
        String header = exchange.header("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        HttpParameters params = OAuth.oauthHeaderToParamsMap(header);
        Signed parsed = new Signed(params, false);
        if (!CONSUMER_KEY.equals(parsed.get(OAuth.OAUTH_CONSUMER_KEY))) {
            return null;
        }
        String tokenSecret = "";
        if (tokens != null) {
            Token token = parsed.get(OAuth.OAUTH_TOKEN) == null ? null : tokens.get(parsed.get(OAuth.OAUTH_TOKEN));
            if (token == null) {
                return parsed;
            }
            tokenSecret = token.secret;
        }
        String given = parsed.get(OAuth.OAUTH_SIGNATURE);
        HttpParameters signedParams = new HttpParameters();
        signedParams.putAll(params);
        signedParams.remove(OAuth.OAUTH_SIGNATURE);
        signedParams.remove("realm");
        if (exchange.rawQuery != null) {
            signedParams.putAll(OAuth.decodeForm(exchange.rawQuery), true);
        }
        try {
            HmacSha1MessageSigner signer = new HmacSha1MessageSigner();
            signer.setConsumerSecret(CONSUMER_SECRET);
            signer.setTokenSecret(tokenSecret);
            String expected = signer.sign(new SignedRequest(exchange), signedParams);
            boolean valid = given != null && MessageDigest.isEqual(expected.getBytes("UTF-8"), given.getBytes("UTF-8"));
            return new Signed(params, valid);
        } catch (Exception e) {
            return parsed;
        }
    }

    private Token newToken() {
        return new Token(hex(16), hex(16));
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static String page(String token, String message) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>Sign in</title></head><body><h1>Sign in</h1>");
        if (message != null) {
            html.append("<p class=\"error\">").append(escape(message)).append("</p>");
        }
        if (token != null) {
            html.append("<form method=\"post\" action=\"").append(PATH).append("login.php\">")
                    .append("<input type=\"hidden\" name=\"oauth_token\" value=\"").append(escape(token)).append("\">")
                    .append("<p><label>User name <input name=\"user\"></label></p>")
                    .append("<p><label>Password <input type=\"password\" name=\"password\"></label></p>")
                    .append("<p><button type=\"submit\">Sign in</button></p></form>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The incoming request as signpost reads it for the signature base string. */
    private static class SignedRequest implements HttpRequest {
        private final CloudHttp.Exchange exchange;

        SignedRequest(CloudHttp.Exchange exchange) {
            this.exchange = exchange;
        }

        @Override public String getMethod() { return exchange.method; }
        @Override public String getRequestUrl() { return URI.create(exchange.url()).toString(); }
        @Override public void setRequestUrl(String url) { }
        @Override public void setHeader(String name, String value) { }
        @Override public String getHeader(String name) { return exchange.header(name); }
        @Override public Map<String, String> getAllHeaders() { return java.util.Collections.emptyMap(); }
        @Override public InputStream getMessagePayload() { return null; }
        @Override public String getContentType() { return exchange.header("Content-Type"); }
        @Override public Object unwrap() { return exchange; }
    }
}
