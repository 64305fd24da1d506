package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.storage.InstallationNvrStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.user.NvrUserClient;
import com.dortedex.lib.vapix3.nvr.user.UserAlreadyExistsException;

/**
 * Ensures that the ACCAdmin user is added to the NVR.
 */
public class NvrUserInstallation {

	private static final String ACC_ADMIN_USER = "ACCAdmin";
	private static final String ROOT_USER = "root";
	private static final String DEFAULT_ROOT_PASSWORD = "pass";

	private final NvrUserClient nvrUserClient;

	/**
	 * Empty constructor.
	 */
	public NvrUserInstallation() {
		this(new NvrUserClient());
	}

	/**
	 * Constructor for setting the NVR user client.
	 * @param nvrUserClient - for communicating with the NVR.
	 */
	public NvrUserInstallation(NvrUserClient nvrUserClient) {
		this.nvrUserClient = nvrUserClient;
	}

	/**
	 * Ensures that the ACCAdmin user is added to the NVR as well as sets the root password if needed.
	 * @param nvrDevice - used to get the NVR address.
	 * @param password - the new password for the ACCAdmin user on the NVR.
	 * @param ct - can cancel the request.
	 * @param nvrSerialNr - used for the VapixDevice.
	 * @return a task representing the work done.
	 */
	public Task<VapixDevice> installUsers(final NvrDeviceInstallationInstruction nvrDevice, final String password, final CancellationToken ct, final String nvrSerialNr) {
		// ACCAdmin is set up first, using the login from the storage info. Root is updated only
		// after that succeeds, and it gets the ACCAdmin password.
		return updateAccAdminCredentials(nvrDevice, password, ct, nvrSerialNr).onSuccessTask(new Continuation<VapixDevice, Task<VapixDevice>>() {
			@Override
			public Task<VapixDevice> then(Task<VapixDevice> task) throws Exception {
				return updateRootIfNeeded(nvrDevice, task.getResult(), ct, nvrSerialNr);
			}
		}).continueWithTask((new Continuation<VapixDevice, Task<VapixDevice>>() {
			@Override
			public Task<VapixDevice> then(Task<VapixDevice> task) throws NvrInstallationException {
				if (task.isFaulted()) {
					throw new NvrInstallationException("Failed to install users on the nvr", task.getError());
				}
				return task;
			}
		}));
	}

	/**
	 * Ensures that the ACCAdmin user is added to the NVR.
	 * @param nvrDevice - used to get the NVR address.
	 * @param newPassword - the new password for the ACCAdmin user on the NVR.
	 * @param ct - can cancel the request.
	 * @param nvrSerialNr - set on the VapixDevice.
	 * @return the ACCAdmin credentials on success or an error.
	 */
	private Task<VapixDevice> updateAccAdminCredentials(NvrDeviceInstallationInstruction nvrDevice, String newPassword, final CancellationToken ct, final String nvrSerialNr) {
		final InstallationNvrStorageInfo storageInfo = nvrDevice.getStorageInfo();
		// This first login comes from the instruction's storage info. The credentials returned on
		// success use ACCAdmin instead.
		final VapixDevice currentLogin = new VapixDevice(storageInfo.getHostName(), storageInfo.getPort(), storageInfo.getUsername(), storageInfo.getPassword(), nvrSerialNr);

		AxisLog.d("Creating ACCAdmin user on the nvr.");
		return nvrUserClient.createUserAsync(currentLogin, ACC_ADMIN_USER, newPassword, ct).continueWithTask(new Continuation<Void, Task<VapixDevice>>() {
			@Override
			public Task<VapixDevice> then(Task<Void> task) throws Exception {
				if (task.isFaulted()) {
					// An existing ACCAdmin gets its password updated instead, so a repeated
					// install ends with the same credentials.
					if (task.getError() instanceof UserAlreadyExistsException) {
						AxisLog.d("ACCAdmin user already existed, trying to update instead.");
						return nvrUserClient.updateUserAsync(currentLogin, ACC_ADMIN_USER, newPassword, ct).onSuccessTask(new Continuation<Void, Task<VapixDevice>>() {
							@Override
							public Task<VapixDevice> then(Task<Void> task) throws Exception {
								AxisLog.d("Updating ACCAdmin user on the nvr was successful.");
								return Task.forResult(new VapixDevice(storageInfo.getHostName(), storageInfo.getPort(), ACC_ADMIN_USER, newPassword, nvrSerialNr));
							}
						});
					}

					// Rejected login credentials stop the installation with their own message.
					if (task.getError() instanceof InvalidCredentialsVapixException) {
						throw new NvrInstallationException("Login to nvr failed, aborting nvr installation.", task.getError());
					}

					// Any other error is passed on unchanged.
					return Task.forError(task.getError());
				}

				AxisLog.d("Creating ACCAdmin user on the nvr was successful.");
				return Task.forResult(new VapixDevice(storageInfo.getHostName(), storageInfo.getPort(), ACC_ADMIN_USER, newPassword, nvrSerialNr));
			}
		});
	}

	/**
	 * Tries to set the root password to the ACCAdmin password, logging in as root
	 * with the default password.
	 * On failure it will still return the NVR credentials successfulNvrCredentials.
	 *
	 * @param nvrDevice - used to get address on the NVR.
	 * @param successfulNvrCredentials - credentials that got us access to the NVR.
	 * @param token - can cancel the request.
	 * @param nvrSerialNr - used to construct the VapixDevice for root.
	 * @return a successfulNvrCredentials when done.
	 */
	private Task<VapixDevice> updateRootIfNeeded(NvrDeviceInstallationInstruction nvrDevice, final VapixDevice successfulNvrCredentials, final CancellationToken token, final String nvrSerialNr) {
		InstallationNvrStorageInfo storageInfo = nvrDevice.getStorageInfo();
		final VapixDevice rootDevice = new VapixDevice(storageInfo.getHostName(), storageInfo.getPort(), ROOT_USER, DEFAULT_ROOT_PASSWORD, nvrSerialNr);
		// Logs in as root with the default password and sets root's password to the ACCAdmin
		// password. continueWith ignores a failure here, so the ACCAdmin credentials are returned
		// either way.
		return nvrUserClient.updateUserAsync(rootDevice, rootDevice.getUsername(), successfulNvrCredentials.getPassword(), token).continueWith(new Continuation<Void, VapixDevice>() {
			@Override
			public VapixDevice then(Task<Void> task) throws Exception {
				if (task.isFaulted()) {
					AxisLog.d("Root user on the nvr couldn't be updated. Proceed with the nvr installation as usual.");
				} else {
					AxisLog.d("Root user on the nvr was successfully updated.");
				}
				return successfulNvrCredentials;
			}
		});
	}

}
