/*
 * Entry point for door station notification setup during device installation. It skips devices
 * that are not door stations, requires the notification web service URL to be known, and otherwise
 * runs the notifier app's install and start. Errors from that run go through a continuation that
 * builds a DoorStationNotificationInstallationException around them.
 */
package com.dortedex.acc.setup.installation.doorstationnotification;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsNoContactException;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.vapix3.VapixDevice;

public class DoorStationNotificationInstallation {
  private final DoorStationNotificationAcapInstaller acapInstaller;

  public DoorStationNotificationInstallation() {
    this(new DoorStationNotificationAcapInstaller());
  }

  public DoorStationNotificationInstallation(final DoorStationNotificationAcapInstaller acapInstaller) {
    this.acapInstaller = acapInstaller;
  }

  public Task<Void> installDoorStationNotificationAsync(final DeviceInstallationInstruction instruction,
      final DeviceInstallationData data, final CancellationToken ct) {
    ProductType currentProductType = instruction.getProductType();
    if (currentProductType != ProductType.DOOR_STATION) {
      AxisLog.d("Device isn't a door station. Skip door station notification installation.");
      // A device that is not a door station counts as success: the task completes with no result
      // and nothing is installed.
      return Task.forResult(null);
    }

    if (!SiteResourcesUrlHolder.isReady()) {
      // Fails early, before touching the device, because configuration later reads the host from
      // this holder.
      return Task.forError(new AccWsNoContactException("Failed to obtain an URL for ACC WS notifications."));
    }

    final VapixDevice vapixDevice = instruction.toVapixDevice();
    return acapInstaller.installAndStartAsync(vapixDevice, data, ct)
        .continueWith(new TranslateErrorContinuation<DoorStationNotificationInstallationException>(DoorStationNotificationInstallationException.class) {
          @Override
          protected DoorStationNotificationInstallationException createException(final Exception e) {
            return new DoorStationNotificationInstallationException(e);
          }
        });
  }
}
