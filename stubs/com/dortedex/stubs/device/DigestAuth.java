/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP digest authentication (RFC 2617, MD5, qop=auth) against the device's users, used for both
 * HTTP requests and the RTSP requests of a tunnel. Only nonces this device gave out are accepted.
 */
final class DigestAuth {
    private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");
    private static final int MAX_NONCES = 10000;

    private final String realm;
    private final Map<String, String> users;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> nonces = new LinkedHashSet<>();

    DigestAuth(String realm, Map<String, String> users) {
        this.realm = realm;
        this.users = users;
    }

    String realm() {
        return realm;
    }

    /** The value of a WWW-Authenticate header, with a fresh nonce. */
    String challenge() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String nonce = hex(bytes);
        synchronized (nonces) {
            nonces.add(nonce);
            if (nonces.size() > MAX_NONCES) {
                Iterator<String> oldest = nonces.iterator();
                oldest.next();
                oldest.remove();
            }
        }
        return "Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\", qop=\"auth\"";
    }

    /**
     * The user name when the Authorization header is a right digest for this method and request
     * URI (the uri it names must be the request URI), else null.
     */
    String verify(String authorization, String method, String requestUri) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Digest ", 0, 7)) {
            return null;
        }
        Map<String, String> p = new HashMap<>();
        Matcher matcher = PARAM.matcher(authorization.substring(7));
        while (matcher.find()) {
            p.put(matcher.group(1).toLowerCase(Locale.ROOT), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        String user = p.get("username");
        String password = user == null ? null : users.get(user);
        String nonce = p.get("nonce");
        String response = p.get("response");
        boolean knownNonce;
        synchronized (nonces) {
            knownNonce = nonces.contains(nonce);
        }
        if (password == null || !knownNonce || response == null || !realm.equals(p.get("realm"))
                || !requestUri.equals(p.get("uri"))) {
            return null;
        }
        String ha1 = md5(user + ":" + realm + ":" + password);
        String ha2 = md5(method + ":" + p.get("uri"));
        String qop = p.get("qop");
        String expected = qop == null
                ? md5(ha1 + ":" + nonce + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + qop + ":" + ha2);
        return expected.equalsIgnoreCase(response) ? user : null;
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }
}
