/*
 * Wraps the blocking ACC WS and notification client calls in Bolts tasks, so each method returns
 * at once and does its network work on Bolts' background executor. Both clients share one
 * AccWsAuthorizationProvider, which signs each request with the access token stored at the moment
 * of the call. An exception thrown inside a call faults the returned task, and callers read it
 * with isFaulted and getError.
 */
package com.dortedex.acc.accws;

import com.dortedex.lib.notification.accws.AccWsNotificationClient;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsException;
import com.dortedex.lib.notification.accws.exceptions.AccWsNotificationsNoContactException;
import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.SHA512WithRSAHelper;
import com.dortedex.lib.remoteaccess.accws.AccWsClient;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.AccWsNoContactException;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;

import java.util.concurrent.Callable;

import bolts.Task;

/**
 * The cloud service (ACC WS) calls of the remote access installation as Bolts background tasks,
 * each signed with the stored access token where the service asks for it. Failures are
 * AccWsExceptions.
 */
public class AccWsBoltsClient {
    /**
     * Carries out the remote access calls: certificates, blobs, users and OAuth login.
     */
    private final AccWsClient accWsClient;
    /**
     * Used only for getting the salt; its own exception types are turned into AccWs ones here.
     */
    private final AccWsNotificationClient notificationClient;

    public AccWsBoltsClient() {
        AccWsAuthorizationProvider authorizationProvider = new AccWsAuthorizationProvider();
        this.accWsClient = new AccWsClient(authorizationProvider);
        this.notificationClient = new AccWsNotificationClient(authorizationProvider);
    }

    public Task<String> getSaltAsync(final String host) {
        // The host is captured when the method is called, and the request runs later on a
        // background thread.
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws AccWsException {
                try {
                    return notificationClient.getSalt(host).getSalt();
                } catch (AccWsNotificationsNoContactException e) {
                    throw new AccWsNoContactException("Get salt failed", e);
                } catch (AccWsNotificationsException e) {
                    // Any other notification failure becomes a plain AccWsException, with the
                    // original as its cause.
                    throw new AccWsException("Get salt failed", e);
                }
            }
        });
    }

    public Task<PKCS12Helper> getCertificateAndKeyAsync(final String host) {
        return Task.callInBackground(new Callable<PKCS12Helper>() {
            @Override
            public PKCS12Helper call() throws AccWsException {
                // The task's result is the PKCS12Helper built from what the service returned.
                return accWsClient.getCertificateAndKey(host);
            }
        });
    }

    /**
     * Gives the date of the saved blob.
     */
    public Task<Long> saveBlobAsync(final String host, final Long blobDate, final String blobData) {
        return Task.callInBackground(new Callable<Long>() {
            @Override
            public Long call() throws AccWsException {
                // A null blobDate is passed through unchanged, and the task's result is whatever
                // date the service returns.
                return accWsClient.saveBlob(host, blobDate, blobData);
            }
        });
    }

    public Task<UnilUser> addUserAsync(final String host, final String salt, final String password,
                                       final String cameraMac, final byte[] deviceSignature,
                                       final CertificateManager certificateManager,
                                       final SHA512WithRSAHelper sha512WithRSAHelper) {
        return Task.callInBackground(new Callable<UnilUser>() {
            @Override
            public UnilUser call() throws AccWsException {
                // All seven arguments are forwarded unchanged. The signing helpers are used on the
                // background thread, not on the caller's thread.
                return accWsClient.addUser(host, salt, password, cameraMac, deviceSignature, certificateManager,
                        sha512WithRSAHelper);
            }
        });
    }

    public Task<OAuthCredentials> oauthLoginAsync(final String host, final String username, final String password) {
        return Task.callInBackground(new Callable<OAuthCredentials>() {
            @Override
            public OAuthCredentials call() throws AccWsException {
                // The username and password are sent in this call, and the credentials come back
                // as the task's result.
                return accWsClient.oauthLogin(host, username, password);
            }
        });
    }
}
