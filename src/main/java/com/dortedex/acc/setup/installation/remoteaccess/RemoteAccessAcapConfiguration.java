/*
 * Configures an installed remote access ACAP on a device by running one ordered chain of Bolts
 * tasks. The chain opens a secure connection, sends the salt and AccWs addresses, and gets a
 * device signature. It then registers a user with AccWs using the device serial number, logs in
 * for OAuth credentials, hands them to the ACAP and stores the device fingerprint. Steps pass
 * results forward through instance fields (deviceSignature, unilUser, oAuthCredentials), so each
 * field is usable only after the step that sets it. A fault or cancellation skips the remaining
 * steps, and closing the connection is requested whatever the outcome.
 */
package com.dortedex.acc.setup.installation.remoteaccess;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsBoltsClient;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.SHA512WithRSAHelper;
import com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationClient;
import com.dortedex.lib.remoteaccess.acap.setup.AcapConfigurationException;
import com.dortedex.lib.remoteaccess.accws.data.OAuthCredentials;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.data.UnilUser;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;
import java.util.concurrent.Callable;

class RemoteAccessAcapConfiguration {

    /**
     * Wait before every OAuth login attempt, the first included; see
     * requestOAuthTokenWithCountAsync.
     */
    private final static int OAUTH_CREDENTIALS_REQUEST_DELAY_MILLISECONDS = 2000;
    /**
     * Length of both the generated device password and the generated salt, each drawn from the 62
     * characters below.
     */
    private final static int SALT_PASSWORD_LENGTH = 20;
    private static final char[] VALID_SALT_PASSWORD_CHARACTERS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
    // The 'serial number' parameter
    private static final String PARAM_PROPERTIES_SYSTEM_SERIALNUMBER = "properties.system.serialnumber";
    /**
     * Compared with count in requestOAuthTokenWithCountAsync; since count starts at 1 and a retry
     * happens while count <= 2, up to three logins are made.
     */
    private static final int OAUTH_CREDENTIALS_NUMBER_OF_REQUEST_TRIES = 2;

    /**
     * Holds the secure connection to the ACAP; every ACAP call in the chain runs after
     * establishSecureConnectionToDevice has succeeded.
     */
    private AcapConfigurationClient acapConfigurationClient;
    private final RandomStringGenerator randomStringGenerator;
    private final AccWsBoltsClient accWsClient;
    private final ParamClient paramClient;
    private final CertificateManager certificateManager;
    private final SHA512WithRSAHelper sha512WithRSAHelper;
    /**
     * Results handed between chain steps: the signature step sets deviceSignature for user
     * creation, user creation sets unilUser whose username the OAuth login uses, and the login
     * sets oAuthCredentials for the ACAP; a second configure running on this instance at the same
     * time would overwrite them.
     */
    private byte[] deviceSignature;
    private UnilUser unilUser;
    private OAuthCredentials oAuthCredentials;

    public RemoteAccessAcapConfiguration(AcapConfigurationClient acapConfigurationClient,
                                        RandomStringGenerator randomStringGenerator,
                                        AccWsBoltsClient accWsClient,
                                        ParamClient paramClient,
                                        CertificateManager certificateManager,
                                        SHA512WithRSAHelper sha512WithRSAHelper) {
        this.acapConfigurationClient = acapConfigurationClient;
        this.randomStringGenerator = randomStringGenerator;
        this.accWsClient = accWsClient;
        this.paramClient = paramClient;
        this.certificateManager = certificateManager;
        this.sha512WithRSAHelper = sha512WithRSAHelper;
    }

    /**
     * Default wiring; the certificate manager and SHA-512 RSA helper come from
     * RemoteAccessManager's static getters.
     */
    public RemoteAccessAcapConfiguration() {
        this(new AcapConfigurationClient(),
                new RandomStringGenerator(),
                new AccWsBoltsClient(),
                new ParamClient(),
                RemoteAccessManager.getCertificateManager(),
                RemoteAccessManager.getSHA512WithRSAHelper());
    }

    public Task<Void> configure(final VapixDevice vapixDevice,
                                final DeviceInstallationData deviceInstallationData,
                                CancellationToken ct) {
        // A new password and salt are made on each configure call; the same password is used for
        // signing, user creation and the OAuth login.
        final String devicePassword = randomStringGenerator
                .generateRandomStringFromChars(VALID_SALT_PASSWORD_CHARACTERS, SALT_PASSWORD_LENGTH);
        final String deviceSalt = randomStringGenerator
                .generateRandomStringFromChars(VALID_SALT_PASSWORD_CHARACTERS, SALT_PASSWORD_LENGTH);

        return establishAcapConnectionAsync(vapixDevice.getAddress(), ct)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // The salt sent to the ACAP comes from the installation data, not the
                        // deviceSalt generated above, which goes to the signature and user steps.
                        return sendSaltToAcapAsync(deviceInstallationData.getRemoteAccessSalt(), ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return sendAccWsAddressesToAcapAsync(ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // Must come before addU3aUserAsync, which reads the deviceSignature field
                        // this step sets.
                        return requestSignatureFromAcapAsync(devicePassword, deviceSalt, ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return addU3aUserAsync(vapixDevice, deviceSalt, devicePassword, ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // Needs unilUser from the previous step for the login username.
                        return requestOAuthTokenAsync(devicePassword, ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return sendOAuthToAcapAsync(ct);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        return storeFingerprintToInstallationDataAsync(ct, deviceInstallationData);
                    }
                })
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws InterruptedException {
                        // The close runs in the background and is not waited on; returning the
                        // original task keeps the chain's result, fault or cancellation for the
                        // caller.
                        closeConnectionAsync();
                        return task;
                    }
                });
    }

    private Task<Void> establishAcapConnectionAsync(final String deviceHost, final CancellationToken ct) {
        // Runs the blocking ACAP call on a background thread; an AcapConfigurationException faults
        // the task, and a token already cancelled ends it as cancelled without connecting.
        return Task.callInBackground(
                new Callable<Void>() {

                    @Override
                    public Void call() throws AcapConfigurationException {
                        acapConfigurationClient.establishSecureConnectionToDevice(deviceHost);

                        return null;
                    }
                },
                ct);
    }

    private Task<Void> sendAccWsAddressesToAcapAsync(final CancellationToken ct) {
        return Task.callInBackground(
                new Callable<Void>() {

                    @Override
                    public Void call() throws AcapConfigurationException {
                        acapConfigurationClient.sendAccWsAddressesToAcap();

                        return null;
                    }
                },
                ct);
    }

    private Task<Void> sendSaltToAcapAsync(final String deviceSalt, final CancellationToken ct) {
        return Task.callInBackground(
                new Callable<Void>() {

                    @Override
                    public Void call() throws AcapConfigurationException {
                        acapConfigurationClient.sendSaltToAcap(deviceSalt);

                        return null;
                    }
                },
                ct);
    }

    private Task<Void> requestSignatureFromAcapAsync(final String devicePassword,
                                                    final String deviceSalt,
                                                    final CancellationToken ct) {
        return Task.callInBackground(
                new Callable<Void>() {
                    @Override
                    public Void call() throws AcapConfigurationException {
                        // Stored for addU3aUserAsync; the same password and salt given here are
                        // later passed to addUserAsync.
                        deviceSignature = acapConfigurationClient.getDeviceSignature(devicePassword, deviceSalt);

                        return null;
                    }
                },
                ct);
    }

    private Task<Void> addU3aUserAsync(final VapixDevice vapixDevice,
                                      final String deviceSalt,
                                      final String devicePassword,
                                      final CancellationToken ct) {
        // Reads the serial number parameter first, then creates the user with AccWs; both
        // continuations take ct, so cancellation stops the chain between them.
        return paramClient.getParametersAsync(vapixDevice, ct, PARAM_PROPERTIES_SYSTEM_SERIALNUMBER)
                .onSuccessTask(new Continuation<Map<String, String>, Task<UnilUser>>() {
                    @Override
                    public Task<UnilUser> then(Task<Map<String, String>> task) throws RemoteAccessInstallationException {
                        Map<String, String> params = task.getResult();
                        String cameraMac = params.get(PARAM_PROPERTIES_SYSTEM_SERIALNUMBER);

                        // A missing or empty serial number faults the task with
                        // RemoteAccessInstallationException, so addUserAsync is never called.
                        if (TextUtils.isEmpty(cameraMac)) {
                            throw new RemoteAccessInstallationException("Failed to get serial number from device: "
                                    + vapixDevice);
                        }

                        // Sends the generated salt and password, the serial number held in
                        // cameraMac, the signature from the previous step, and the certificate and
                        // signing helpers.
                        return accWsClient.addUserAsync(SiteResourcesUrlHolder.getAccwsHost(), deviceSalt,
                                devicePassword, cameraMac, deviceSignature, certificateManager, sha512WithRSAHelper);
                    }
                }, ct)
                .onSuccess(new Continuation<UnilUser, Void>() {
                    @Override
                    public Void then(Task<UnilUser> task) {
                        // Kept for requestOAuthTokenWithCountAsync, which logs in with this user's
                        // username.
                        unilUser = task.getResult();
                        AxisLog.d("Unil user created for device: " + vapixDevice);

                        return null;
                    }
                }, ct);
    }

    private Task<Void> requestOAuthTokenAsync(String devicePassword, CancellationToken ct) {
        // Starts the attempt count at 1; whichever attempt succeeds supplies the credentials kept
        // for sendOAuthToAcapAsync.
        return requestOAuthTokenWithCountAsync(devicePassword, ct, 1)
                .onSuccess(new Continuation<OAuthCredentials, Void>() {
                    @Override
                    public Void then(Task<OAuthCredentials> task) {
                        oAuthCredentials = task.getResult();
                        return null;
                    }
                }, ct);
    }

    private Task<OAuthCredentials> requestOAuthTokenWithCountAsync(final String devicePassword, final CancellationToken ct,
                                                                 final int count) {
        // Each attempt first waits 2000 ms, then logs in with the created user's name and the
        // device password.
        return Task.delay(OAUTH_CREDENTIALS_REQUEST_DELAY_MILLISECONDS)
                .onSuccessTask(new Continuation<Void, Task<OAuthCredentials>>() {
                    @Override
                    public Task<OAuthCredentials> then(Task<Void> task) {
                        return accWsClient.oauthLoginAsync(SiteResourcesUrlHolder.getAccwsHost(),
                                unilUser.getUsername(), devicePassword);
                    }
                }, ct)
                .continueWithTask(new Continuation<OAuthCredentials, Task<OAuthCredentials>>() {
                    @Override
                    public Task<OAuthCredentials> then(Task<OAuthCredentials> task) {
                        // Only faults retry; a cancelled task is returned as is. Trace: attempt 1
                        // fails and 1 <= 2, so retry with 2; attempt 2 fails, so retry with 3;
                        // attempt 3 fails and 3 > 2, so its fault is returned after about 6
                        // seconds of delays in total.
                        if (task.isFaulted() && count <= OAUTH_CREDENTIALS_NUMBER_OF_REQUEST_TRIES) {
                            return requestOAuthTokenWithCountAsync(devicePassword, ct, count + 1);
                        }
                        return task;
                    }
                }, ct);
    }

    private Task<Void> sendOAuthToAcapAsync(final CancellationToken ct) {
        return Task.callInBackground(
                new Callable<Void>() {
                    @Override
                    public Void call() throws AcapConfigurationException {
                        // Reads the token and secret from oAuthCredentials, so this must run only
                        // after requestOAuthTokenAsync succeeded.
                        acapConfigurationClient.sendOAuthToAcap(oAuthCredentials.getToken(), oAuthCredentials.getSecret());

                        return null;
                    }
                },
                ct);
    }

    private Task<Void> storeFingerprintToInstallationDataAsync(final CancellationToken ct,
                                                              final DeviceInstallationData deviceInstallationData) {
        return Task.callInBackground(
                new Callable<Void>() {
                    @Override
                    public Void call() throws AcapConfigurationException {
                        // Reads the fingerprint over the still-open connection and writes it into
                        // the installation data passed to configure.
                        deviceInstallationData.setDeviceFingerprint(acapConfigurationClient.getDeviceFingerprint());
                        return null;
                    }
                },
                ct);
    }

    /**
     * Takes no cancellation token, so the close is attempted even after ct has been cancelled.
     */
    private Task<Void> closeConnectionAsync() {
        return Task.callInBackground(
                new Callable<Void>() {
                    @Override
                    public Void call() throws AcapConfigurationException {
                        acapConfigurationClient.closeSecureConnectionToDevice();
                        return null;
                    }
                });
    }

}
