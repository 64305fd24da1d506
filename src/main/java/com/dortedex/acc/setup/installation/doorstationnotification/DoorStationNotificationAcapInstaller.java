/*
 * Installs, starts and configures the door station notifier app on a device by filling in the
 * hooks of the generic app installer. The package file is picked from the device's CPU
 * architecture, an existing installation is never removed, and upload happens only when the app is
 * missing. Starting waits first and then retries on failure for a bounded time. Configuration
 * waits a few seconds and then runs a chain that fetches a salt and URL, sends them to the device,
 * and registers and subscribes the sender for each event type the device reports.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.notifications.AcapNotificationsBoltsClient;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.acap.AcapAsset;
import com.dortedex.acc.setup.installation.acap.AcapInstaller;
import com.dortedex.acc.setup.installation.acap.CpuArchitectureSupport;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.notification.acap.model.AcapConfigurationResponse;
import com.dortedex.lib.notification.acap.model.ConfigurationResponseData;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class DoorStationNotificationAcapInstaller extends AcapInstaller {
  private static final String DOORSTATION_NOTIFICATION_APPLICATION_NAME = "drstn_notifier";
  private static final String DOORSTATION_NOTIFICATION_ASSET_FILENAME_MIPS = "AXIS_Door_Station_Notifier_1_0_mipsisa32r2el.eap";
  private static final String DOORSTATION_NOTIFICATION_ASSET_FILENAME_ARM_V7_HF = "AXIS_Door_Station_Notifier_1_1-1_armv7hf.eap";
  /**
   * Delay budget for starting: the first attempt comes INITIAL_DELAY_MILLIS after the call, each
   * retry waits RETRY_DELAY_MILLIS more, and retries stop once the summed delay reaches
   * MAX_DELAY_MILLIS.
   */
  private static final int NO_DELAY = 0;
  private static final int INITIAL_DELAY_MILLIS = 6 * 1000;
  private static final int RETRY_DELAY_MILLIS = 1000;
  private static final int MAX_DELAY_MILLIS = 15 * 1000;
  private static final int WAIT_TIME_BETWEEN_START_AND_CONFIGURATION_MILLIS = 3 * 1000;
  private final AcapNotificationsBoltsClient acapClient;
  private final CpuArchitectureSupport cpuArchitectureSupport;
  private final AcapConfigurationPreparation acapConfigurationPreparation;
  private final AcapConfigurationRegistrationSubscription acapConfigurationRegistrationSubscription;

  DoorStationNotificationAcapInstaller() {
    this(new ApplicationsClient(), new AcapAsset(), DOORSTATION_NOTIFICATION_APPLICATION_NAME, new AcapConfigurationPreparation(),
        new AcapNotificationsBoltsClient(), new AcapConfigurationRegistrationSubscription(),
        new CpuArchitectureSupport());
  }

  DoorStationNotificationAcapInstaller(final ApplicationsClient applicationsClient,
      final AcapAsset acapAsset,
      final String applicationName, final AcapConfigurationPreparation acapConfigurationPreparation,
      final AcapNotificationsBoltsClient acapClient, final AcapConfigurationRegistrationSubscription acapConfigurationRegistrationSubscription,
      final CpuArchitectureSupport cpuArchitectureSupport) {
    super(applicationsClient, acapAsset, applicationName);
    this.acapConfigurationPreparation = acapConfigurationPreparation;
    this.acapClient = acapClient;
    this.acapConfigurationRegistrationSubscription = acapConfigurationRegistrationSubscription;
    this.cpuArchitectureSupport = cpuArchitectureSupport;
  }

  @Override
  protected Task<String> getAcapFilenameAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
    // An unsupported architecture makes the returned task fail with the exception thrown by
    // filenameFromArchitecture.
    return cpuArchitectureSupport.getArchitectureAsync(vapixDevice, ct)
        .onSuccess(new Continuation<CpuArchitectureSupport.Architecture, String>() {
          @Override
          public String then(final Task<CpuArchitectureSupport.Architecture> task)
              throws DoorStationNotificationInstallationException {
            return filenameFromArchitecture(task.getResult());
          }
        });
  }

  @Override
  protected Task<Boolean> shouldRemoveAcapAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
    // An app already on the device is kept rather than removed.
    return Task.forResult(false);
  }

  @Override
  protected Task<Boolean> shouldUploadAcapAsync(final VapixDevice device, final CancellationToken ct) {
    return isAcapInstalledAsync(device, ct)
        .onSuccess(new Continuation<Boolean, Boolean>() {
          @Override
          public Boolean then(final Task<Boolean> task) {
            Boolean isAcapInstalled = task.getResult();
            // Upload is needed exactly when the app is not installed yet.
            return !isAcapInstalled;
          }
        });
  }

  @Override
  protected Task<Void> startAcapAsync(final VapixDevice device, final CancellationToken ct) {
    AxisLog.i("Waiting for " + INITIAL_DELAY_MILLIS +
        " milliseconds before trying to start drstn_notifier on device: " + device);
    // After the initial wait, the first attempt runs with no extra delay, and INITIAL_DELAY_MILLIS
    // is counted as the total delay so far for the retry limit.
    return Task.delay(INITIAL_DELAY_MILLIS).onSuccessTask(new Continuation<Void, Task<Void>>() {
      @Override
      public Task<Void> then(final Task<Void> task) {
        return startAcapAsync(device, NO_DELAY, INITIAL_DELAY_MILLIS, ct);
      }
    });
  }

  @Override
  protected Task<Void> waitForAcapToBeConfigurableAsync(final VapixDevice device, final CancellationToken ct) {
    AxisLog.i("Wait for " + WAIT_TIME_BETWEEN_START_AND_CONFIGURATION_MILLIS + " milliseconds before configuring ACAP");
    // Gives the started app time before it is sent its settings; the wait is fixed and does not
    // check whether the app is ready.
    return Task.delay(WAIT_TIME_BETWEEN_START_AND_CONFIGURATION_MILLIS);
  }

  @Override
  protected Task<Void> configureAcapAsync(final VapixDevice device, final DeviceInstallationData deviceInstallationData,
      final CancellationToken ct) {
    // The web service host is read when configuration starts; DoorStationNotificationInstallation
    // checks that this holder is ready before it begins installing.
    final String endpoint = SiteResourcesUrlHolder.getAccwsHost();
    // These captures carry the device's event types and sender ID from the response step to the
    // final subscription step, whose own task holds no result.
    final Capture<Set<String>> eventTypes = new Capture<>();
    final Capture<String> senderId = new Capture<>();
    return acapConfigurationPreparation.prepareAsync(endpoint, ct)
        .onSuccessTask(new Continuation<AcapConfigurationData, Task<AcapConfigurationResponse>>() {
          @Override
          public Task<AcapConfigurationResponse> then(final Task<AcapConfigurationData> task) {
            AcapConfigurationData data = task.getResult();
            return acapClient.configureAsync(device, data.getSalt(), data.getUrl(), ct);
          }
        })
        .onSuccessTask(new Continuation<AcapConfigurationResponse, Task<Void>>() {
          @Override
          public Task<Void> then(final Task<AcapConfigurationResponse> task) {
            ConfigurationResponseData data = task.getResult().getData();
            // Copying into a HashSet drops duplicate event types, so each type is registered and
            // subscribed only once.
            Set<String> types = new HashSet<>(Arrays.asList(data.getEventTypes()));
            eventTypes.set(types);
            senderId.set(data.getSenderId());
            // Registration uses the secret and key hash from the device response; the subscription
            // step below runs only after every registration has succeeded.
            return acapConfigurationRegistrationSubscription.registerDeviceAsync(endpoint, data.getSecret(),
                data.getNsKeyHash(), data.getSenderId(), types, ct);
          }
        })
        .onSuccessTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(final Task<Void> task) {
            return acapConfigurationRegistrationSubscription.subscribeToEventsAsync(endpoint, senderId.get(),
                eventTypes.get(), ct);
          }
        });
  }

  /**
   * Retries a start attempt only when it faulted and the summed delay is still below
   * MAX_DELAY_MILLIS. Example: the totals go 6000, 7000 and so on up to 15000, so there are ten
   * attempts in all, the last about 15 seconds after the public start call; when that one fails, a
   * warning is logged and its faulted task is returned.
   */
  private Task<Void> startAcapAsync(final VapixDevice device, final long delay, final long totalDelay,
      final CancellationToken ct) {
    return startAcapAsync(device, delay, ct)
        .continueWithTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(final Task<Void> task) {
            if (task.isFaulted()) {
              if (totalDelay < MAX_DELAY_MILLIS) {
                return startAcapAsync(device, RETRY_DELAY_MILLIS, totalDelay + RETRY_DELAY_MILLIS, ct);
              } else {
                AxisLog.w("Failed to start " + DOORSTATION_NOTIFICATION_APPLICATION_NAME + " on device: " + device);
              }
            } else {
              AxisLog.i(DOORSTATION_NOTIFICATION_APPLICATION_NAME + " successfully started on device: " + device);
            }
            return task;
          }
        });
  }

  /**
   * Waits delay milliseconds and then calls the base class start directly, bypassing this class's
   * override so that no second initial wait is added.
   */
  private Task<Void> startAcapAsync(final VapixDevice device, final long delay, final CancellationToken ct) {
    AxisLog.i("Delaying for " + delay + " milliseconds before trying to start " +
    DOORSTATION_NOTIFICATION_APPLICATION_NAME + " on device: " + device);
    return Task.delay(delay).onSuccessTask(new Continuation<Void, Task<Void>>() {
      @Override
      public Task<Void> then(final Task<Void> task) {
        AxisLog.i("Trying to start " + DOORSTATION_NOTIFICATION_APPLICATION_NAME +
            " on device: " + device);
        return DoorStationNotificationAcapInstaller.super.startAcapAsync(device, ct);
      }
    });
  }

  private String filenameFromArchitecture(final CpuArchitectureSupport.Architecture architecture)
      throws DoorStationNotificationInstallationException {
    // Only MIPS and ARM_V7_HF have a package file here; any other architecture throws.
    switch (architecture) {
      case MIPS:
        return DOORSTATION_NOTIFICATION_ASSET_FILENAME_MIPS;
      case ARM_V7_HF:
        return DOORSTATION_NOTIFICATION_ASSET_FILENAME_ARM_V7_HF;
      default:
        throw new DoorStationNotificationInstallationException(architecture +
            " isn't a valid architecture for the mobile installation of the door station notifier ACAP");
    }
  }
}
