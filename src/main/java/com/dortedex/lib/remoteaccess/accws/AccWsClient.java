package com.dortedex.lib.remoteaccess.accws;

import android.util.Base64;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.NotificationAuthorizationHelper;
import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.SHA512WithRSAHelper;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.interfaces.GetBlobListener;
import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import bolts.Continuation;
import bolts.Task;

/**
 * Client of the cloud service (ACC WS) for remote access: the user's blob (the document in which
 * the cloud keeps the user's remote access certificate and device fingerprints), the app
 * certificate and key, and the devices' own users and their sign-in. Requests are signed with the
 * OAuth header helper.
 */
public class AccWsClient {
    private static final String API_VERSION = "1.0";
    private static final String BLOB_PATH = "Blob";
    private static final String CERTIFICATE_PATH = "Certificate";
    private static final String USERS_PATH = "Users";
    private static final String LOGIN_PATH = "Session/Login";
    private static final String BLOB_DATE_HEADER = "X-Blob-Date";
    private static final String JSON = "application/json";
    private static final int TIMEOUT_MILLIS = 30000;

    private final NotificationAuthorizationHelper oauthHeaderHelper;

    public AccWsClient() {
        this(RemoteAccessManager.getOauthHeaderHelper());
    }

    public AccWsClient(NotificationAuthorizationHelper oauthHeaderHelper) {
        this.oauthHeaderHelper = oauthHeaderHelper;
    }

    /**
     * The blob as the cloud service keeps it ("" when the user has none yet). Its date is kept as
     * RemoteAccessManager's blob date.
     *
     * @param accwsHost for example "https://accws.example", without a trailing '/'
     */
    public String getBlob(String accwsHost) throws AccWsException {
        String[] answer = exchange("GET", accwsHost, BLOB_PATH, true, null, null, null);
        RemoteAccessManager.setBlobDate(answer[1] == null ? null : Long.valueOf(answer[1]));
        return answer[0];
    }

    /**
     * Saves the blob over the one of the given date (null: the user has none yet); gives the
     * saved blob's date. The cloud refuses it when its blob is of another date.
     */
    public long saveBlob(String accwsHost, Long blobDate, String blobData) throws AccWsException {
        String[] answer = exchange("PUT", accwsHost, BLOB_PATH, true, "text/plain; charset=utf-8", blobData,
                blobDate == null ? null : String.valueOf(blobDate));
        try {
            return new JSONObject(answer[0]).getLong("BlobDate");
        } catch (JSONException e) {
            throw new AccWsException("Unreadable answer to save blob", e);
        }
    }

    /**
     * The app's remote access certificate and key, made for the signed-in user.
     */
    public PKCS12Helper getCertificateAndKey(String accwsHost) throws AccWsException {
        try {
            JSONObject answer = new JSONObject(exchange("GET", accwsHost, CERTIFICATE_PATH, true, null, null, null)[0]);
            return new PKCS12Helper(answer.getString("Certificate"), answer.getString("Password"));
        } catch (JSONException e) {
            throw new AccWsException("Unreadable certificate answer", e);
        }
    }

    /**
     * Makes a device's own cloud user, with the device's signature of password and salt; the
     * request is signed with the app certificate's key (over the text SignedData gives).
     */
    public UnilUser addUser(String accwsHost, String salt, String password, String cameraMac, byte[] deviceSignature,
                            CertificateManager certificateManager, SHA512WithRSAHelper sha512WithRSAHelper)
            throws AccWsException {
        PKCS12Helper appCertificate = certificateManager.getAppCertificate();
        if (appCertificate == null || sha512WithRSAHelper == null) {
            throw new AccWsException("No app certificate to sign the new user with");
        }
        try {
            String signatureText = Base64.encodeToString(deviceSignature, Base64.NO_WRAP);
            JSONObject user = new JSONObject();
            user.put("Salt", salt);
            user.put("Password", password);
            user.put("CameraMac", cameraMac);
            user.put("DeviceSignature", signatureText);
            user.put("AppCertificate", Base64.encodeToString(appCertificate.getCertificate().getEncoded(), Base64.NO_WRAP));
            user.put("AppSignature", sha512WithRSAHelper.sign(signedData(salt, password, cameraMac, signatureText)));
            JSONObject answer = new JSONObject(exchange("POST", accwsHost, USERS_PATH, true, JSON, user.toString(), null)[0]);
            return new UnilUser(answer.getString("Username"));
        } catch (JSONException | GeneralSecurityException e) {
            throw new AccWsException("Could not add the device user: " + e.getMessage(), e);
        }
    }

    /**
     * The text the app signs when adding a device user.
     */
    public static String signedData(String salt, String password, String cameraMac, String deviceSignature) {
        return "Salt=" + salt + "&Password=" + password + "&CameraMac=" + cameraMac + "&DeviceSignature=" + deviceSignature;
    }

    /**
     * Signs a user in with user name and password; gives the user's access token.
     */
    public OAuthCredentials oauthLogin(String accwsHost, String username, String password) throws AccWsException {
        try {
            JSONObject login = new JSONObject();
            login.put("Username", username);
            login.put("Password", password);
            JSONObject answer = new JSONObject(exchange("POST", accwsHost, LOGIN_PATH, false, JSON, login.toString(), null)[0]);
            return new OAuthCredentials(answer.getString("Token"), answer.getString("Secret"));
        } catch (JSONException e) {
            throw new AccWsException("Unreadable login answer", e);
        }
    }

    /**
     * One request; gives the body and the blob date header of a 2xx answer.
     */
    private String[] exchange(String method, String accwsHost, String path, boolean signed, String contentType,
                              String body, String blobDate) throws AccWsException {
        String url = accwsHost + "/" + API_VERSION + "/" + path;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            String authorization = !signed || oauthHeaderHelper == null ? null
                    : oauthHeaderHelper.generateAuthorization(url, method);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (blobDate != null) {
                connection.setRequestProperty(BLOB_DATE_HEADER, blobDate);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new AccWsException(method + " " + path + " answered " + code + " " + connection.getResponseMessage());
            }
            return new String[]{read(connection.getInputStream()), connection.getHeaderField(BLOB_DATE_HEADER)};
        } catch (IOException e) {
            throw new AccWsNoContactException(method + " " + path + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Downloads the blob from the host in SiteResourcesUrlHolder and hands it to
     * RemoteAccessManager. One of the listeners is told on the main thread, unless cancelled.
     */
    public void getBlobAsync(final GetBlobListener listener, final ErrorListener errorListener,
                             final TaskCancellation cancellation) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String blob = getBlob(SiteResourcesUrlHolder.getAccwsHost());
                RemoteAccessManager.initWithBlob(blob);
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (cancellation.isCancelled()) {
                    return null;
                }
                if (task.isFaulted()) {
                    AxisLog.e("Failed to get blob", task.getError());
                    errorListener.onError();
                } else {
                    listener.onGetBlobDone();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
