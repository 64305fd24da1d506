/*
 * Fetches the values needed to configure the notifier app from the notification web service: first
 * a salt, then a notification server URL, both from the same endpoint, and combines them into one
 * AcapConfigurationData. The two requests run one after the other; if the first fails or is
 * cancelled, the second is skipped and the returned task ends in that same state.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsAuthorizationProvider;
import com.dortedex.acc.notifications.AccWsNotificationsBoltsClient;
import com.dortedex.lib.notification.accws.AccWsNotificationClient;
import com.dortedex.lib.notification.server.generated.model.NSUrl;
import com.dortedex.lib.notification.server.generated.model.Salt;

class AcapConfigurationPreparation {
  private final AccWsNotificationsBoltsClient accWsClient;

  AcapConfigurationPreparation() {
    this(new AccWsNotificationsBoltsClient(new AccWsNotificationClient(new AccWsAuthorizationProvider())));
  }

  AcapConfigurationPreparation(final AccWsNotificationsBoltsClient accWsClient) {
    this.accWsClient = accWsClient;
  }

  Task<AcapConfigurationData> prepareAsync(final String endpoint, final CancellationToken ct) {
    // Carries the salt from the first continuation into the second, whose task holds only the URL
    // result.
    final Capture<String> salt = new Capture<>();
    return accWsClient.getSaltAsync(endpoint, ct)
        .onSuccessTask(new Continuation<Salt, Task<NSUrl>>() {
          @Override
          public Task<NSUrl> then(Task<Salt> task) throws Exception {
            Salt s = task.getResult();
            salt.set(s.getSalt());
            return accWsClient.getNSUrlAsync(endpoint, ct);
          }
        })
        .onSuccess(new Continuation<NSUrl, AcapConfigurationData>() {
          @Override
          public AcapConfigurationData then(Task<NSUrl> task) throws Exception {
            NSUrl url = task.getResult();
            return new AcapConfigurationData(salt.get(), url.getNSUrl());
          }
        });
  }
}
