/*
 * Prepares an NVR to hold recordings for one camera and reports the result as
 * InstallationNetworkShareStorageInfo. It does this either by registering the camera and creating
 * a new network share, or by updating an existing share. Each method chains bolts tasks from
 * NvrDeviceClient and NvrNetworkShareClient and ends with a continuation that turns a faulted task
 * into an NvrInstallationException carrying the original message. Storage info, where built, uses
 * the nice name constant, the NVR's address and the IPv6 link-local address passed in by the
 * caller. The two clients are set once in the constructor and shared by every call.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.NvrCredentialsHelper;
import com.dortedex.lib.vapix3.nvr.device.NvrDeviceClient;
import com.dortedex.lib.vapix3.nvr.device.share.NvrAddedNetworkShareResponse;
import com.dortedex.lib.vapix3.nvr.device.share.NvrNetworkShareClient;

/**
 * Preparation for the installation, contacting the NVR system to create and set up a user account and
 * other things needed to then continue to the "install" part.
 */
class NvrPreparation {

    /**
     * Name given to every storage info this class builds. DEFAULT_DESCRIPTION is the text sent to
     * the NVR when creating the device and when adding or updating a share.
     */
    private static final String DEFAULT_NICE_NAME = "ACC_Share";
    private static final String DEFAULT_DESCRIPTION = "Created by AXIS Companion Android app";

    private NvrDeviceClient nvrDeviceClient;
    private NvrNetworkShareClient nvrNetworkShareClient;

    NvrPreparation() {
        this(new NvrDeviceClient(), new NvrNetworkShareClient());
    }

    NvrPreparation(NvrDeviceClient nvrDeviceClient, NvrNetworkShareClient nvrNetworkShareClient) {
        this.nvrDeviceClient = nvrDeviceClient;
        this.nvrNetworkShareClient = nvrNetworkShareClient;
    }

    /**
     * Three steps run in order: create the device entry for deviceMac on the NVR, add a network
     * share for it with the given quota, then convert the share response. Each onSuccessTask step
     * runs only if the previous one succeeded, so a fault or cancellation at any step skips the
     * rest and reaches the final continuation unchanged.
     */
    Task<InstallationNetworkShareStorageInfo> prepareDeviceOnNvrAsync(final VapixDevice nvrDevice,
                                                                       final String nvrIpv6LinkLocalAddress,
                                                                       final String deviceMac,
                                                                       final int quota,
                                                                       final CancellationToken cancellationToken) {
        return nvrDeviceClient.createDeviceAsync(nvrDevice, deviceMac, DEFAULT_DESCRIPTION, cancellationToken)
                              .onSuccessTask(new Continuation<Void, Task<NvrAddedNetworkShareResponse>>() {
                                  @Override
                                  public Task<NvrAddedNetworkShareResponse> then(Task<Void> task) {
                                      return nvrNetworkShareClient.addNetworkShareAsync(nvrDevice, deviceMac, DEFAULT_DESCRIPTION, quota, cancellationToken);
                                  }
                              })
                              .onSuccessTask(new Continuation<NvrAddedNetworkShareResponse, Task<InstallationNetworkShareStorageInfo>>() {
                                  @Override
                                  public Task<InstallationNetworkShareStorageInfo> then(Task<NvrAddedNetworkShareResponse> task) throws Exception {
                                      NvrAddedNetworkShareResponse nvrAddedNetworkShareResponse = task.getResult();
                                      // Share path, username and password come from the NVR's
                                      // response; the address comes from nvrDevice and the quota
                                      // from the caller.
                                      InstallationNetworkShareStorageInfo installationNetworkShareStorageInfo = convertToInstallationNetworkShareStorageInfo(nvrAddedNetworkShareResponse, nvrDevice, nvrIpv6LinkLocalAddress, quota);

                                      return Task.forResult(installationNetworkShareStorageInfo);
                                  }
                              })
                              .continueWithTask(new Continuation<InstallationNetworkShareStorageInfo, Task<InstallationNetworkShareStorageInfo>>() {
                                  @Override
                                  public Task<InstallationNetworkShareStorageInfo> then(Task<InstallationNetworkShareStorageInfo> task) throws NvrInstallationException {
                                      // A fault is rethrown as NvrInstallationException whose text
                                      // includes the original message. A cancelled task is
                                      // returned as is and stays cancelled.
                                      if (task.isFaulted()) {
                                          throw new NvrInstallationException("Failed to prepare nvr. Error: " + task.getError().getMessage());
                                      }
                                      return task;
                                  }
                              });
    }

    /**
     * Unlike the first method, this one sets fresh credentials. On success, they are copied into
     * the returned storage info together with the caller's sharePath, because the update task is
     * Void and returns no share data.
     */
    Task<InstallationNetworkShareStorageInfo> prepareUpdateNetworkShareOnNvrAsync(final VapixDevice nvrDevice,
                                                                                  final String nvrIpv6LinkLocalAddress,
                                                                                  final String deviceMac,
                                                                                  final String sharePath,
                                                                                  final int quota,
                                                                                  final CancellationToken cancellationToken) {
        // Generated once per call, so the pair sent to the NVR in the update is the same pair
        // stored in the result.
        final String username = NvrCredentialsHelper.generateUsername();
        final String password = NvrCredentialsHelper.generatePassword();

        return nvrNetworkShareClient.updateNetworkShare(nvrDevice, deviceMac, username, password, DEFAULT_DESCRIPTION, quota, cancellationToken)
                                    .continueWithTask(new Continuation<Void, Task<InstallationNetworkShareStorageInfo>>() {
                                                  @Override
                                                  public Task<InstallationNetworkShareStorageInfo> then(Task<Void> task) throws Exception {
                                                      // A cancelled update is passed on as cancelled and
                                                      // builds no storage info.
                                                      if (task.isCancelled()) {
                                                          return Task.cancelled();
                                                      }
                                                      // Throwing inside continueWithTask makes bolts fault
                                                      // the returned task with this exception.
                                                      if (task.isFaulted()) {
                                                          throw new NvrInstallationException("Failed to prepare nvr. Error: " + task.getError().getMessage());
                                                      }

                                                      InstallationNetworkShareStorageInfo installationNetworkShareStorageInfo =
                                                              new InstallationNetworkShareStorageInfo(DEFAULT_NICE_NAME,
                                                                                                      nvrDevice.getAddress(),
                                                                                                      nvrIpv6LinkLocalAddress,
                                                                                                      sharePath,
                                                                                                      username,
                                                                                                      password,
                                                                                                      quota);

                                                      return Task.forResult(installationNetworkShareStorageInfo);
                                                  }
                                              });
    }

    /**
     * Overload that updates the existing share for deviceMac with the description and quota only.
     * No credentials are generated and no storage info is built, so callers learn only success or
     * failure.
     */
    Task<Void> prepareUpdateNetworkShareOnNvrAsync(final VapixDevice nvrDevice,
                                                   final String deviceMac,
                                                   final int quota,
                                                   final CancellationToken cancellationToken) {

        return nvrNetworkShareClient.updateNetworkShare(nvrDevice, deviceMac, DEFAULT_DESCRIPTION, quota, cancellationToken)
                                    .continueWithTask(new Continuation<Void, Task<Void>>() {
                                        @Override
                                        public Task<Void> then(Task<Void> task) throws Exception {
                                            // Only faults are translated. Cancellation passes
                                            // through because the task is returned unchanged, and
                                            // a success completes the returned task with no value.
                                            if (task.isFaulted()) {
                                                throw new NvrInstallationException("Failed to prepare nvr. Error: " + task.getError().getMessage());
                                            }

                                            return task;
                                        }
                                    });
    }

    /**
     * Builds the result of prepareDeviceOnNvrAsync by taking the share path and credentials from
     * the add-share response and the address from the NVR device.
     */
    private InstallationNetworkShareStorageInfo convertToInstallationNetworkShareStorageInfo(NvrAddedNetworkShareResponse nvrAddedNetworkShareResponse,
                                                                                             VapixDevice nvrVapixDevice,
                                                                                             String nvrIpv6LinkLocalAddress,
                                                                                             int quota) {
        return new InstallationNetworkShareStorageInfo(DEFAULT_NICE_NAME,
                                                       nvrVapixDevice.getAddress(),
                                                       nvrIpv6LinkLocalAddress,
                                                       nvrAddedNetworkShareResponse.getSharePath(),
                                                       nvrAddedNetworkShareResponse.getUsername(),
                                                       nvrAddedNetworkShareResponse.getPassword(),
                                                       quota);
    }
}
