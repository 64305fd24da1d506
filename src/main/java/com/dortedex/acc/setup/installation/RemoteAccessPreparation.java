/*
 * Prepares per-device installation data for remote access in four steps. It refreshes site
 * resources, fetches a salt and stores it on every entry, fetches and installs an application
 * certificate if none exists, and then marks each entry as able to use remote access or not. Each
 * step starts only after the previous one succeeds, and the ACC WS host is read from the static
 * holder after the refresh. An AccWsException is logged and swallowed so the installation
 * continues, while any other error ends the chain faulted.
 */
package com.dortedex.acc.setup.installation;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsBoltsClient;
import com.dortedex.acc.accws.AccWsSiteResourceSupport;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.CertificateManager;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.AccWsException;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.remoteaccess.accws.helpers.PKCS12Helper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

class RemoteAccessPreparation {

  private final AccWsBoltsClient accWsClient;
  private final AccWsSiteResourceSupport accWsSiteResourceSupport;
  private final AuthPrefsHelper authPrefsHelper;

  RemoteAccessPreparation() {
    this(new AccWsBoltsClient(), new AccWsSiteResourceSupport(), new AuthPrefsHelper());
  }

  RemoteAccessPreparation(final AccWsBoltsClient accWsClient,
                          final AccWsSiteResourceSupport accWsSiteResourceSupport,
                          final AuthPrefsHelper authPrefsHelper) {
    this.accWsClient = accWsClient;
    this.accWsSiteResourceSupport = accWsSiteResourceSupport;
    this.authPrefsHelper = authPrefsHelper;
  }

  Task<Void> prepareForRemoteAccessInstallationAsync(final Map<String, DeviceInstallationData> dataMap) {
    // If the refresh, salt or certificate step fails, the steps after it are skipped, so
    // setRemoteAccessPossible is not called on the entries for that run.
    return accWsSiteResourceSupport.refreshSiteResourcesAsync()
        .onSuccessTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Void> task) {
            return prepareSaltAsync(SiteResourcesUrlHolder
                .getAccwsHost(), dataMap);
          }
        })
        .onSuccessTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Void> task) throws AccWsException {
            return prepareCertificateAndKeyAsync(SiteResourcesUrlHolder
                .getAccwsHost());
          }
        })
        .onSuccessTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Void> task) {
            return prepareRemoteAccessPossibleAsync(dataMap);
          }
        })
        .continueWith(new Continuation<Void, Void>() {
          @Override
          public Void then(Task<Void> task) {
            // continueWith runs on success, fault and cancellation alike, so handleError sees
            // every outcome.
            return handleError(task);
          }
        });
  }

  private Task<Void> prepareSaltAsync(final String accWsHost,
                                      final Map<String, DeviceInstallationData> dataMap) {
    return accWsClient.getSaltAsync(accWsHost)
        .onSuccess(new Continuation<String, Void>() {
          @Override
          public Void then(Task<String> task) {
            AxisLog.d("Salt obtained from ACC WS");
            updateWithSalt(dataMap, task.getResult());
            return null;
          }
        });
  }

  private void updateWithSalt(final Map<String, DeviceInstallationData> dataMap,
                              final String salt) {
    // Every entry gets the same salt; an empty map leaves nothing changed.
    for (DeviceInstallationData data : dataMap.values()) {
      data.setRemoteAccessSalt(salt);
    }
  }

  private Task<Void> prepareRemoteAccessPossibleAsync(final Map<String, DeviceInstallationData> dataMap) {
    return hasOauthAccessTokenAsync()
        .continueWith(new Continuation<Boolean, Void>() {
          @Override
          public Void then(Task<Boolean> task) throws AccWsException {
            // Using continueWith rather than onSuccess means a failed token lookup counts as no
            // token instead of failing the chain.
            boolean hasOauthAccessToken = !task.isFaulted() && task.getResult();
            boolean hasCertificate = hasAppCertificate();
            AxisLog.d("Do we have an OAuth access token? " + hasOauthAccessToken);
            AxisLog.d("Do we have an application certificate? " + hasCertificate);

            updateWithRemoteAccessPossible(hasOauthAccessToken, hasCertificate, dataMap);
            return null;
          }
        });
  }

  private Task<Void> prepareCertificateAndKeyAsync(final String accWsHost) throws AccWsException {
    // The certificate download is skipped when the certificate manager already holds an
    // application certificate, so repeated runs reuse it.
    if (!hasAppCertificate()) {
      return accWsClient.getCertificateAndKeyAsync(accWsHost)
          .onSuccessTask(new Continuation<PKCS12Helper, Task<Void>>() {
            @Override
            public Task<Void> then(Task<PKCS12Helper> task) throws Exception {
              RemoteAccessManager.initCertificateAndSHAHelper(task.getResult(), new HashMap<String, String>());
              AxisLog.d("Certificate parsed and remote access manager initialized.");
              return null;
            }
          });
    } else {
      return Task.forResult(null);
    }
  }

  private Task<Boolean> hasOauthAccessTokenAsync() {
    // The stored-token check runs on a background thread through Task.callInBackground.
    return Task.callInBackground(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return authPrefsHelper.isAccessTokenStored();
      }
    });
  }

  private boolean hasAppCertificate() throws AccWsException {
    CertificateManager certificateManager = RemoteAccessManager.getCertificateManager();
    // A missing certificate manager counts as having no certificate.
    return certificateManager != null && certificateManager.hasAppCertificate();
  }

  private void updateWithRemoteAccessPossible(final boolean hasOauthAccessToken,
                                              final boolean hasCertificate,
                                              final Map<String, DeviceInstallationData> dataMap) {

    for (DeviceInstallationData data : dataMap.values()) {
      // All three conditions must hold. For example, an entry with a salt and a token but no
      // certificate is marked false, and a null salt also gives false.
      boolean remoteAccessIsPossible =
          data.getRemoteAccessSalt() != null && hasOauthAccessToken && hasCertificate;
      data.setRemoteAccessPossible(remoteAccessIsPossible);
    }
  }

  private Void handleError(Task<Void> task) {
    if (!task.isFaulted()) {
      // Cancellation is not a fault, so it also returns null here.
      return null;
    } else if (task.getError() instanceof AccWsException) {
      AxisLog.e("Something went wrong with the remote access preparation, proceed with " +
          "the rest of the installation. Here is the error: " + task.getError().getMessage());
      return null;
    } else {
      // Throwing inside continueWith makes the final task faulted with this wrapper, keeping the
      // original error as the cause.
      throw new RuntimeException("Programming error of type: " + task.getError().getClass(),
          task.getError());
    }
  }
}
