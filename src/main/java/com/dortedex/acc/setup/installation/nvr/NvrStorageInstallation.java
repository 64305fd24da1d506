/*
 * Sets up recording storage on an NVR for the devices in an installation instruction. The NVR's
 * share list and capabilities are requested together, and once both finish the results are checked
 * and one quota is derived for every share. Connected devices are then handled one at a time,
 * blocking on each request: existing shares matched by MAC are updated, shares left unmatched get
 * the new quota, and devices without a share get a new one. The storage info from each update or
 * creation is stored in the caller's map under the device MAC, and failures come back as
 * NvrInstallationException.
 */
package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.device.share.NvrListedNetworkShareResponse;
import com.dortedex.lib.vapix3.nvr.device.share.NvrNetworkShareClient;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemCapabilitiesResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * Makes sure that the NVR is configured for all devices to record on a share.
 */
public class NvrStorageInstallation {

	/**
	 * Collaborators are injected through the second constructor so the NVR calls can be replaced;
	 * none of them is reassigned after construction.
	 */
	private NvrPreparation nvrPreparation;
	private NvrNetworkShareClient nvrNetworkShareClient;
	private NvrSystemClient nvrSystemClient;

	/**
	 * Empty constructor.
	 */
	public NvrStorageInstallation() {
		this(new NvrPreparation(), new NvrNetworkShareClient(), new NvrSystemClient());
	}

	/**
	 * Constructor with the possibility to set all clients.
	 * @param nvrPreparation - used for nvr preparation.
	 * @param nvrNetworkShareClient - used for communication with the network share client on the NVR.
	 * @param nvrSystemClient - used for communication with the system client of the nvr.
	 */
	public NvrStorageInstallation(NvrPreparation nvrPreparation, NvrNetworkShareClient nvrNetworkShareClient, NvrSystemClient nvrSystemClient) {
		this.nvrPreparation = nvrPreparation;
		this.nvrNetworkShareClient = nvrNetworkShareClient;
		this.nvrSystemClient = nvrSystemClient;
	}


	/**
	 * Makes sure that the NVR is configured for all devices to record on a share.
	 * Will give all devices an equal share of the recording capacity, split
	 * evenly based on nbr of network shares on the NVR.
	 *
	 * @param deviceInstallationDataMap - network share storage info will be added to this.
	 * @param nvrInstruction - contains info for the nvr such as storage info and a list of connected devices.
	 * @param nvrCredentials - with admin privileges, used to setup share on the NVR.
	 * @param nvrIpv6LinkLocalAddress - used as the hostname for the shares on the NVR of each device.
	 * @param ct - can cancel request.
	 * @return - a task representing the work done.
	 */
	public Task<Void> installStorage(
			final Map<String, DeviceInstallationData> deviceInstallationDataMap,
			final NvrDeviceInstallationInstruction nvrInstruction,
			final VapixDevice nvrCredentials,
			final String nvrIpv6LinkLocalAddress,
			final CancellationToken ct) {
		AxisLog.d("Listing all existing network shares on the nvr :" + nvrCredentials.getAddress());
		//Get all network shares on the nvr
		final Task<List<NvrListedNetworkShareResponse>> listTask =
				nvrNetworkShareClient.listNetworkSharesAsync(nvrCredentials, ct);
		//Used to calculate quota
		AxisLog.d("Getting the capabilities of the nvr :" + nvrCredentials.getAddress());
		// Both requests are started before anything waits on them, so the share listing and the
		// capabilities query run at the same time.
		final Task<NvrSystemCapabilitiesResponse> nvrCapabilitiesTask = nvrSystemClient.getCapabilitiesAsync(nvrCredentials, ct);

		Collection<Task<?>> tasks = new ArrayList<>();
		tasks.add(listTask);
		tasks.add(nvrCapabilitiesTask);
		// continueWithTask runs even when one of the two requests failed or was cancelled, so each
		// task's outcome is checked inside the continuation.
		final Task<Void> installNetworkShareTasks = Task.whenAll(tasks).continueWithTask(new Continuation<Void, Task<Void>>() {
			@Override
			public Task<Void> then(Task<Void> task) throws Exception {
				// This must come before calculateQuota, which reads both results and divides by
				// the share count without checking them; this call rejects null results, capacity
				// of zero or less, and a share count of zero.
				handleAnyOccurredError(nvrInstruction, listTask, nvrCapabilitiesTask);
				int quota = calculateQuota(nvrInstruction, listTask, nvrCapabilitiesTask);
				// addAndUpdateNetworkShares finishes all its NVR work by blocking before it
				// returns, so the task it returns is already complete.
				return addAndUpdateNetworkShares(nvrInstruction, nvrCredentials, nvrIpv6LinkLocalAddress, deviceInstallationDataMap, listTask.getResult(), quota, ct)
						.continueWith(new TranslateErrorContinuation<NvrInstallationException>(NvrInstallationException.class) {
							@Override
							protected NvrInstallationException createException(Exception e) {
								return new NvrInstallationException("Failed to setup storage on the nvr", e);
							}
						});
			}
		});
		return installNetworkShareTasks;
	}

	/**
	 * Faults are rethrown as NvrInstallationException with the cause's message added; successful
	 * and cancelled tasks are passed on unchanged.
	 */
	private Task<InstallationNetworkShareStorageInfo> installDeviceOnNvr(VapixDevice device, String nvrIpv6LinkLocalAddress, String deviceMac, int quota, CancellationToken token) {
		return nvrPreparation.prepareDeviceOnNvrAsync(device, nvrIpv6LinkLocalAddress, deviceMac, quota, token).continueWithTask(new Continuation<InstallationNetworkShareStorageInfo, Task<InstallationNetworkShareStorageInfo>>() {
			@Override
			public Task<InstallationNetworkShareStorageInfo> then(Task<InstallationNetworkShareStorageInfo> task) throws Exception {
				if (task.isFaulted()) {
					throw new NvrInstallationException("Nvr installation failed: " + task.getError().getMessage(), task.getError());
				}

				return task;
			}
		});
	}

	/**
	 * This overload is for connected devices: it takes the existing share path and returns storage
	 * info, which is later stored in the caller's map.
	 */
	private Task<InstallationNetworkShareStorageInfo> updateNetworkShareOnNvr(VapixDevice device, String nvrIpv6LinkLocalAddress, String mac, String networkSharePath, int quota, CancellationToken token) {
		return nvrPreparation.prepareUpdateNetworkShareOnNvrAsync(device, nvrIpv6LinkLocalAddress, mac, networkSharePath, quota, token).continueWithTask(new Continuation<InstallationNetworkShareStorageInfo, Task<InstallationNetworkShareStorageInfo>>() {
			@Override
			public Task<InstallationNetworkShareStorageInfo> then(Task<InstallationNetworkShareStorageInfo> task) throws Exception {
				if (task.isFaulted()) {
					throw new NvrInstallationException("Nvr installation failed: " + task.getError().getMessage(), task.getError());
				}

				return task;
			}
		});
	}

	/**
	 * This overload is for shares that belong to no connected device: it only resizes the share by
	 * MAC, and no storage info is recorded for it.
	 */
	private Task<Void> updateNetworkShareOnNvr(VapixDevice device, String mac, int quota, CancellationToken token) {
		return nvrPreparation.prepareUpdateNetworkShareOnNvrAsync(device, mac, quota, token).continueWithTask(new Continuation<Void, Task<Void>>() {
			@Override
			public Task<Void> then(Task<Void> task) throws Exception {
				if (task.isFaulted()) {
					throw new NvrInstallationException("Nvr installation failed: " + task.getError().getMessage(), task.getError());
				}

				return task;
			}
		});
	}

	private Task<Void> addAndUpdateNetworkShares(
			NvrDeviceInstallationInstruction nvrInstruction,
			VapixDevice nvrCredentials,
			final String nvrIpv6LinkLocalAddress,
			final Map<String, DeviceInstallationData> deviceInstallationDataMap,
			List<NvrListedNetworkShareResponse> existingNetworkShares,
			int quota,
			CancellationToken ct) throws Exception {
		// Shares are keyed by MAC; if two listed shares have the same MAC, the later one replaces
		// the earlier one.
		Map<String, NvrListedNetworkShareResponse> existingNetworkShareMap = new HashMap<>();
		for (NvrListedNetworkShareResponse share : existingNetworkShares) {
			existingNetworkShareMap.put(share.getMac(), share);
		}

		List<String> connectedDevices = nvrInstruction.getConnectedDevices();
		List<String> devicesToAddNetworkShare = new ArrayList<>();
		for (final String connectedDevice : connectedDevices) {
			// Each matched share is removed, so after the loop the map holds only shares with no
			// connected device. If a connected MAC appears twice, its second occurrence finds
			// nothing here and is queued for creation.
			final NvrListedNetworkShareResponse existingNetworkShare = existingNetworkShareMap.remove(connectedDevice);
			if (existingNetworkShare != null) {
				waitForNvrTask(updateNetworkSharesAsync(nvrCredentials, nvrIpv6LinkLocalAddress, connectedDevice, existingNetworkShare, deviceInstallationDataMap, quota, ct));
			} else {
				devicesToAddNetworkShare.add(connectedDevice);
			}
		}

		//Update the quota of the shares that belong to no connected device
		for (Map.Entry<String, NvrListedNetworkShareResponse> entry : existingNetworkShareMap.entrySet()) {
			AxisLog.d("Updating network share for device: " + entry.getKey());
			waitForNvrTask(updateNetworkShareOnNvr(nvrCredentials, entry.getKey(), quota, ct));
			AxisLog.d("Finished adding network share for device: " + entry.getKey());
		}

		// New shares are created only after all existing shares have been updated.
		addNetworkShares(nvrCredentials, nvrIpv6LinkLocalAddress, devicesToAddNetworkShare, deviceInstallationDataMap, quota, ct);

		return Task.forResult(null);
	}

	private void addNetworkShares(
			VapixDevice nvrCredentials,
			final String nvrIpv6LinkLocalAddress,
			List<String> devicesToAddNetworkShare,
			final Map<String, DeviceInstallationData> deviceInstallationDataMap,
			int quota,
			CancellationToken ct) throws Exception {
		// Devices are handled in list order; waitForNvrTask throws on the first failure, so any
		// later devices are not attempted.
		for (final String deviceMac : devicesToAddNetworkShare) {
			AxisLog.d("Creating network share for device: " + deviceMac);
			// onSuccess skips the callback when creation failed or was cancelled, and passes that
			// outcome on to addNetworkShareTask, where waitForNvrTask reports it.
			Task<Void> addNetworkShareTask = installDeviceOnNvr(nvrCredentials, nvrIpv6LinkLocalAddress, deviceMac, quota, ct).onSuccess(new Continuation<InstallationNetworkShareStorageInfo, Void>() {
				@Override
				public Void then(Task<InstallationNetworkShareStorageInfo> task) throws Exception {
					addNetworkShareInfo(deviceInstallationDataMap, deviceMac, task.getResult());
					AxisLog.d("Finished adding network share for device: " + deviceMac + ". With result: " + task.getResult());
					return null;
				}
			});

			waitForNvrTask(addNetworkShareTask);
		}
	}

	private Task<Void> updateNetworkSharesAsync(VapixDevice nvrCredentials, final String nvrIpv6LinkLocalAddress, final String deviceMac,
												final NvrListedNetworkShareResponse existingNetworkShare, final Map<String,
			DeviceInstallationData> deviceInstallationDataMap, int quota, CancellationToken ct) {
		AxisLog.d("Updating network share for device: " + existingNetworkShare.getMac());
		return updateNetworkShareOnNvr(nvrCredentials, nvrIpv6LinkLocalAddress, deviceMac, existingNetworkShare.getSharePath(), quota, ct).onSuccess(new Continuation<InstallationNetworkShareStorageInfo, Void>() {
			@Override
			public Void then(Task<InstallationNetworkShareStorageInfo> task) throws Exception {
				addNetworkShareInfo(deviceInstallationDataMap, deviceMac, task.getResult());
				AxisLog.d("Finished updating network share for device: " + existingNetworkShare.getMac() + ". With result: " + task.getResult());
				return null;
			}
		});
	}

	/**
	 * The map must already hold an entry for every MAC passed here, because the result of get is
	 * used without a null check. The method is synchronized on this instance.
	 */
	private synchronized void addNetworkShareInfo(Map<String, DeviceInstallationData> deviceInstallationDataMap, String mac, InstallationNetworkShareStorageInfo installationNetworkShareStorageInfo) {
		DeviceInstallationData deviceData = deviceInstallationDataMap.get(mac);
		deviceData.setNetworkShareStorageInfo(installationNetworkShareStorageInfo);
	}

	private int calculateQuota(final NvrDeviceInstallationInstruction nvrInstruction,
	                           final Task<List<NvrListedNetworkShareResponse>> listNetworkSharesTask,
	                           final Task<NvrSystemCapabilitiesResponse> nvrCapabilitiesTask) {
		// Reading results here is valid only because handleAnyOccurredError has already rejected
		// faulted, cancelled and null results.
		int recordingCapacity = nvrCapabilitiesTask.getResult().getRecordingCapacity();

		// Get the total number of network shares on the nvr
		// if new network shares are added, keep track of
		// the total number of network shares on the nvr as it increases
		int nbrOfNetworkSharesOnNvr = getNbrOfNetworkSharesOnNvr(listNetworkSharesTask.getResult(), nvrInstruction.getConnectedDevices(), nvrCapabilitiesTask.getResult());
		// Integer division truncates the quota. For example, capacity 1000 with 3 shares gives
		// 333, and capacity 3 with 4 shares gives 0, which no check here rejects.
		int quota = recordingCapacity / nbrOfNetworkSharesOnNvr;
		AxisLog.d("The total number of existing network shares and soon to be created" +
				" network shares on the nvr is: " + nbrOfNetworkSharesOnNvr);
		AxisLog.d("New network share quota is: " + quota);
		return quota;
	}

	private void handleAnyOccurredError(
			NvrDeviceInstallationInstruction nvrInstruction,
			Task<List<NvrListedNetworkShareResponse>> listNetworkSharesTask,
			Task<NvrSystemCapabilitiesResponse> nvrCapabilitiesTask
	) throws NvrInstallationException {
		// Faulted and cancelled states are checked before getResult, and a successful task with a
		// null result is also rejected.
		if (listNetworkSharesTask.isFaulted() || listNetworkSharesTask.isCancelled() || listNetworkSharesTask.getResult() == null) {
			throw new NvrInstallationException("List network shares request failed, can't calculate new quota.");
		}

		if (nvrCapabilitiesTask.isFaulted() || nvrCapabilitiesTask.isCancelled() || nvrCapabilitiesTask.getResult() == null) {
			throw new NvrInstallationException("Get capabilities request failed, can't calculate new quota.");
		}

		NvrSystemCapabilitiesResponse capabilitiesResponse = nvrCapabilitiesTask.getResult();
		int recordingCapacity = capabilitiesResponse.getRecordingCapacity();
		// Zero or negative capacity is rejected. A positive capacity smaller than the share count
		// still produces a quota of 0.
		if (recordingCapacity <= 0) {
			throw new NvrInstallationException("Recording capacity wasn't big enough to calculate quota. Capacity was: " + recordingCapacity);
		}

		int nbrOfNetworkSharesOnNvr = getNbrOfNetworkSharesOnNvr(listNetworkSharesTask.getResult(), nvrInstruction.getConnectedDevices(), capabilitiesResponse);
		// The count is zero when the NVR lists no shares and no devices are connected, or when the
		// reported maximum number of devices is 0; rejecting it prevents a division by zero in
		// calculateQuota.
		if (nbrOfNetworkSharesOnNvr == 0) {
			throw new NvrInstallationException("There are no devices to calculate quota for.");
		}
	}

	/**
	 * Counts every listed share, including unmatched ones, plus one for each connected device that
	 * has no share, capped at the NVR's device limit. For example, with shares for A, B and C,
	 * connected devices A, D and E, and a limit of 4, the result is min(3 + 2, 4) = 4.
	 */
	private int getNbrOfNetworkSharesOnNvr(List<NvrListedNetworkShareResponse> existingShares, List<String> connectedDevices, NvrSystemCapabilitiesResponse capabilitiesResponse) {
		int numberOfDevicesWithoutAnySharesConnected = 0;

		for (String mac : connectedDevices) {
			if (!isAnyNetworkShareConnectedToDevice(existingShares, mac)) {
				numberOfDevicesWithoutAnySharesConnected += 1;
			}
		}

		int nbrOfNetworkShares = Math.min(existingShares.size() + numberOfDevicesWithoutAnySharesConnected, capabilitiesResponse.getMaxNbrOfDevices());
		return nbrOfNetworkShares;
	}

	private static boolean isAnyNetworkShareConnectedToDevice(List<NvrListedNetworkShareResponse> existingNetworkShares, String mac) {
		for (NvrListedNetworkShareResponse existingShare : existingNetworkShares) {
			// The lookup is a linear scan. A share with a null MAC never matches, because
			// mac.equals(null) is false; mac itself must not be null.
			if (mac.equals(existingShare.getMac())) {
				return true;
			}
		}

		return false;
	}


	/*Blocks the calling thread until the task has completed,
		so that the shares are handled one at a time.
	 */
	private void waitForNvrTask(Task<Void> task) throws Exception {
		// waitForCompletion can throw InterruptedException, which passes straight to the caller.
		task.waitForCompletion();
		if (task.isFaulted()) {
			// A fault is checked before cancellation, and the task's own error is rethrown
			// unchanged so the caller sees the original exception.
			throw task.getError();
		}
		if (task.isCancelled()) {
			throw new CancellationException("Nvr task was cancelled");
		}
	}

}
