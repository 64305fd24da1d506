/*
 * Runs the NVR preparation steps that come before device setup as one asynchronous chain: install
 * users, look up the NVR's IPv6 link-local address, install storage for the devices using that
 * address, then set the time. Each step starts only after the previous one succeeds. The device
 * handle returned by the user step is kept in a shared holder that every later step reads. A final
 * continuation turns NVR-specific failures into success so device installation can proceed, and
 * lets other failures through as faults.
 */
package com.dortedex.acc.setup.installation;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.nvr.NvrDeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.nvr.NvrInstallationException;
import com.dortedex.acc.setup.installation.nvr.NvrIpv6Installation;
import com.dortedex.acc.setup.installation.nvr.NvrStorageInstallation;
import com.dortedex.acc.setup.installation.nvr.NvrTimeInstallation;
import com.dortedex.acc.setup.installation.nvr.NvrUserInstallation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Map;

class NvrInstallationSequence {

  private final NvrDeviceInstallationInstruction nvrDevice;

  private final NvrStorageInstallation nvrStorageInstallation;
  private final NvrUserInstallation nvrUserInstallation;
  private final NvrTimeInstallation nvrTimeInstallation;
  private final NvrIpv6Installation nvrIpv6Installation;

  /**
   * Create new NvrInstallationSequence
   */
  NvrInstallationSequence(NvrDeviceInstallationInstruction nvrDevice) {
    // The default constructor builds fresh step objects. The second constructor accepts them, so
    // each step can be replaced.
    this(nvrDevice, new NvrStorageInstallation(), new NvrUserInstallation(), new NvrTimeInstallation(), new
        NvrIpv6Installation());
  }

  /**
   * Create new NvrInstallationSequence with the given installation steps.
   */
  NvrInstallationSequence(NvrDeviceInstallationInstruction nvrDevice,
                          NvrStorageInstallation nvrStorageInstallation,
                          NvrUserInstallation nvrUserInstallation,
                          NvrTimeInstallation nvrTimeInstallation,
                          NvrIpv6Installation nvrIpv6Installation) {
    this.nvrDevice = nvrDevice;

    this.nvrStorageInstallation = nvrStorageInstallation;
    this.nvrUserInstallation = nvrUserInstallation;
    this.nvrTimeInstallation = nvrTimeInstallation;
    this.nvrIpv6Installation = nvrIpv6Installation;
  }


  /**
   * Performs all nvr instructions prior to the device setup is executed.
   *
   * @param ct       - The cancellation token for the async task
   * @param password - Password for the NVR
   * @param username - User name for the NVR
   */
  Task<Void> setupSequenceAsync(final Map<String,DeviceInstallationData> deviceInstallationDataMap,
                                            final String username, final CancellationToken ct,
                                            final String password) {

    // Anonymous continuations cannot assign outer locals, so the device from the user step is held
    // in a Capture. It is set in the first continuation, before any step that reads it runs.
    final Capture<VapixDevice> vapixDevice = new Capture<>();
    return nvrUserInstallation.installUsers(nvrDevice, username, ct, password)
        .onSuccess(new Continuation<VapixDevice, Void>() {
          @Override
          public Void then(Task<VapixDevice> task) throws Exception {
            vapixDevice.set(task.getResult());
            return null;
          }
        })
        .onSuccessTask(new Continuation<Void, Task<String>>() {
          @Override
          public Task<String> then(Task<Void> task) throws Exception {
            return nvrIpv6Installation.getNvrIpv6LinkLocalAddressAsync(vapixDevice.get(), ct);
          }
        })
        .onSuccessTask(new Continuation<String, Task<Void>>() {
          @Override
          public Task<Void> then(Task<String> task) throws Exception {
            final String nvrIpv6LinkLocalAddress = task.getResult();
            // An empty or null address only skips the log line; installStorage receives the
            // address as it is.
            if (!TextUtils.isEmpty(nvrIpv6LinkLocalAddress)) {
              AxisLog.d("ACR IPv6 link local address successfully retrieved: " + nvrIpv6LinkLocalAddress);
            }

            return nvrStorageInstallation.installStorage(deviceInstallationDataMap, nvrDevice,
                vapixDevice.get(), nvrIpv6LinkLocalAddress, ct);
          }
        })
        .onSuccessTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Void> task) throws Exception {
            return nvrTimeInstallation.installTime(vapixDevice.get(), ct);
          }
        })
        .continueWithTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Void> task) throws Exception {
            // This continuation runs whatever the outcome, because the onSuccess steps above skip
            // themselves and pass a fault or cancellation down to here.
            if (task.isFaulted()) {
              if (task.getError() instanceof NvrInstallationException) {

                AxisLog.e("Something went wrong with the nvr installation, proceed with device installation. " +
                    "Got error: " + task.getError().getMessage());
                return Task.forResult(null);
              } else if (task.getError() instanceof RuntimeException) {
                // Returning the faulted task keeps the original runtime error as the chain's
                // result.
                return task;
              } else {
                // Throwing here makes the returned task faulted with the wrapper, whose cause is
                // the original error.
                throw new RuntimeException("Programming error, exception of wrong type: " + task.getError()
                    .getClass(), task.getError());
              }
            }
            // Reached on success and also on cancellation, since a cancelled task is not faulted;
            // both give a null result.
            return Task.forResult(null);
          }
        });
  }
}
