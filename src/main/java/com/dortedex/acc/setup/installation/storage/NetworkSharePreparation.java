/*
 * Attaches a network share to a device as a mounted disk and returns that disk. First the address
 * type is chosen through NetworkShareAddressing. Then existing shares are listed, their disks
 * unmounted and the shares unbound. Next the share whose nice name matches is updated, or a new
 * one added, then bound, and the resulting disk is mounted and looked up in the device's disk
 * list. Each step is one stage of a single Bolts task chain, so a fault or cancellation skips the
 * remaining stages. The chosen address type is carried between stages in a capture.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksClient;
import com.dortedex.lib.vapix3.disks.VapixDisk;
import com.dortedex.lib.vapix3.disks.VapixJob;
import com.dortedex.lib.vapix3.disks.networkshare.NetworkShareClient;
import com.dortedex.lib.vapix3.disks.networkshare.VapixNetworkShare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A preparation step for NAS that will make the NAS available on the target device.
 */
public class NetworkSharePreparation {

	private final DisksClient disksClient;
	private final NetworkShareClient networkShareClient;
	private final DiskJobAssistant diskJobAssistant;
	/**
	 * The default constructor builds the job assistant on the same disks client that this class
	 * uses for mount and unmount.
	 */
	private final NetworkShareAddressing networkShareAddressing;

	NetworkSharePreparation() {
		this.disksClient = new DisksClient();
		this.networkShareClient = new NetworkShareClient();
		this.diskJobAssistant = new DiskJobAssistant(disksClient);
		this.networkShareAddressing = new NetworkShareAddressing();
	}

	NetworkSharePreparation(DisksClient disksClient, NetworkShareClient networkShareClient, DiskJobAssistant diskJobAssistant, NetworkShareAddressing networkShareAddressing) {
		this.disksClient = disksClient;
		this.networkShareClient = networkShareClient;
		this.diskJobAssistant = diskJobAssistant;
		this.networkShareAddressing = networkShareAddressing;
	}

	/**
	 * Prepares a network share with the given information on the given device, using the
	 * address type determined by {@link NetworkShareAddressing}. After this is done the NAS
	 * should be ready for usage.
	 * @param device the device to prepare with the network share
	 * @param storageInfo the network share information
	 * @param cancellationToken cancellation token for preparing the network share
	 * @return the disk that has been added for the network share on the device
	 */
	Task<VapixDisk> prepareNetworkShareAsync(final VapixDevice device, final InstallationNetworkShareStorageInfo storageInfo, final CancellationToken cancellationToken) {
		// Filled by the first stage and read only when the share is added or modified. It is
		// needed because the stages in between pass other values along the chain.
		final Capture<NetworkShareAddressing.NetworkShareAddressType> addressType = new Capture<>();

		return networkShareAddressing.prepareDeviceAndDetermineAddressTypeAsync(device, storageInfo, cancellationToken)
		  .onSuccess(new Continuation<NetworkShareAddressing.NetworkShareAddressType, Void>() {
			  @Override
			  public Void then(Task<NetworkShareAddressing.NetworkShareAddressType> task) throws Exception {
				  addressType.set(task.getResult());
				  return null;
			  }
		  })
		  .onSuccessTask(new Continuation<Void, Task<List<VapixNetworkShare>>>() {
			  @Override
			  public Task<List<VapixNetworkShare>> then(Task<Void> task) {
				  AxisLog.d("Listing disks on " + device);
				  return networkShareClient.listNetworkSharesAsync(device, cancellationToken);
			  }
		  })
		  .onSuccessTask(new Continuation<List<VapixNetworkShare>, Task<Collection<VapixNetworkShare>>>() {
			  @Override
			  public Task<Collection<VapixNetworkShare>> then(Task<List<VapixNetworkShare>> task) throws Exception {
				  AxisLog.d("Unmounting all disks on device " + device);
				  // Disks are unmounted before their shares are unbound. The full share list is
				  // forwarded so that the add-or-modify step can look for a matching name.
				  return unmountAllNetworkShareDisksAsync(device, task.getResult(), cancellationToken);
			  }
		  })
		  .onSuccessTask(new Continuation<Collection<VapixNetworkShare>, Task<Collection<VapixNetworkShare>>>() {
			  @Override
			  public Task<Collection<VapixNetworkShare>> then(Task<Collection<VapixNetworkShare>> task) {
				  AxisLog.d("Unbinding all bound network share disks on device " + device);
				  return unbindAllBoundNetworkShareDisksAsync(device, task.getResult(), cancellationToken);
			  }
		  })
		  .onSuccessTask(new Continuation<Collection<VapixNetworkShare>, Task<String>>() {
			  @Override
			  public Task<String> then(Task<Collection<VapixNetworkShare>> task) {
				  AxisLog.d("Adding or updating network share on device " + device);
				  return addOrModifyNetworkShareAsync(device, task.getResult(), storageInfo, addressType.get(), cancellationToken);
			  }
		  })
		  .onSuccessTask(new Continuation<String, Task<String>>() {
			  @Override
			  public Task<String> then(Task<String> task) {
				  AxisLog.d("Binding disk " + task.getResult() + " on device " + device);
				  return bindNetworkShareDiskAsync(device, task.getResult(), cancellationToken);
			  }
		  })
		  .onSuccessTask(new Continuation<String, Task<String>>() {
			  @Override
			  public Task<String> then(Task<String> task) {
				  AxisLog.d("Mounting network share disk " + task.getResult() + " on device " + device);
				  return mountNetworkShareDiskAsync(device, task.getResult(), cancellationToken);
			  }
		  })
		  .onSuccessTask(new Continuation<String, Task<VapixDisk>>() {
			  @Override
			  public Task<VapixDisk> then(Task<String> task) {
				  AxisLog.d("Getting disk " + task.getResult() + " on device " + device);
				  return getDiskFromDeviceAsync(device, task.getResult(), cancellationToken);
			  }
		  })
		  .continueWithTask(new Continuation<VapixDisk, Task<VapixDisk>>() {
			  @Override
			  public Task<VapixDisk> then(Task<VapixDisk> task) throws Exception {
				  // Faults from the addressing step are already DiskInstallationException and get
				  // wrapped once more here. Cancelled and successful tasks pass through unchanged.
				  if (task.isFaulted()) {
					  AxisLog.d("Converting to DiskInstallation. Root cause was: " + task.getError());
					  task = Task.forError(new DiskInstallationException(task.getError()));
				  }

				  return task;
			  }
		 });
	}

	/**
	 * Starts an unmount for each share that has a disk ID, all in parallel, then waits for every
	 * returned job to finish. With no disk IDs both lists are empty and both waits complete at
	 * once.
	 */
	private Task<Collection<VapixNetworkShare>> unmountAllNetworkShareDisksAsync(final VapixDevice device, final Collection<VapixNetworkShare> networkShares, final CancellationToken cancellationToken) {
		AxisLog.d("Creating list of jobs for unmount actions");
		ArrayList<Task<VapixJob>> tasks = new ArrayList<>();

		for (VapixNetworkShare networkShare : networkShares) {
			if (networkShare.getDiskId() != null) {
				tasks.add(disksClient.unmountDiskAsync(networkShare.getDiskId(), device, cancellationToken));
			}
		}

		return Task.whenAllResult(tasks).onSuccessTask(new Continuation<List<VapixJob>, Task<Void>>() {
			@Override
			public Task<Void> then(Task<List<VapixJob>> task) throws Exception {
				ArrayList<Task<Void>> jobTasks = new ArrayList<>();
				for (VapixJob vapixJob : task.getResult()) {
					jobTasks.add(diskJobAssistant.waitForJobAsync(device, vapixJob, cancellationToken));
				}

				return Task.whenAll(jobTasks);
			}
		}).continueWith(new Continuation<Void, Collection<VapixNetworkShare>>() {
			@Override
			public Collection<VapixNetworkShare> then(Task<Void> task) throws Exception {
				return networkShares;
			}
		});
	}

	/**
	 * Unbinds every listed share in parallel, whether or not it had a disk. Unlike the unmount
	 * step, any failure here faults the chain.
	 */
	private Task<Collection<VapixNetworkShare>> unbindAllBoundNetworkShareDisksAsync(final VapixDevice device, final Collection<VapixNetworkShare> networkShares, final CancellationToken cancellationToken) {
		ArrayList<Task<Void>> unbindTasks = new ArrayList<>();
		for (VapixNetworkShare networkShare : networkShares) {
			unbindTasks.add(networkShareClient.unbindNetworkShareAsync(device, networkShare.getShareId(), cancellationToken));
		}
		return Task.whenAll(unbindTasks).onSuccess(new Continuation<Void, Collection<VapixNetworkShare>>() {
			@Override
			public Collection<VapixNetworkShare> then(Task<Void> task) throws Exception {
				return networkShares;
			}
		});
	}

	private Task<String> addOrModifyNetworkShareAsync(final VapixDevice device, final Collection<VapixNetworkShare> networkShares, final InstallationNetworkShareStorageInfo storageInfo, final NetworkShareAddressing.NetworkShareAddressType addressType, final CancellationToken cancellationToken) {
		// A share whose nice name equals the storage's, compared case-sensitively, is updated in
		// place and its existing share ID is reused. Only the first match is used. Without a match
		// a new share is added, and its ID comes from the client.
		for (final VapixNetworkShare networkShare : networkShares) {
			if (networkShare.getNiceName().equals(storageInfo.getNiceName())) {
				return networkShareClient.modifyNetworkShareAsync(
				  device, networkShare.getShareId(), storageInfo.getNiceName(),
				  NetworkShareAddressing.getAddressFromStorageInfo(storageInfo, addressType),
				  storageInfo.getShareName(), storageInfo.getUsername(), storageInfo.getPassword(), cancellationToken)
				  .onSuccess(new Continuation<Void, String>() {
					  @Override
					  public String then(Task<Void> task) throws Exception {
						  return networkShare.getShareId();
					  }
				  });
			}
		}

		return networkShareClient.addNetworkShareAsync(
		  device, storageInfo.getNiceName(),
		  NetworkShareAddressing.getAddressFromStorageInfo(storageInfo, addressType),
		  storageInfo.getShareName(), storageInfo.getUsername(), storageInfo.getPassword(),
		  cancellationToken);
	}

	private Task<String> bindNetworkShareDiskAsync(VapixDevice device, String shareId, CancellationToken cancellationToken) {
		// The returned string is used by the next stage as the disk ID to mount.
		return networkShareClient.bindNetworkShareAsync(device, shareId, false, cancellationToken);
	}

	private Task<String> mountNetworkShareDiskAsync(final VapixDevice device, String diskId, final CancellationToken cancellationToken) {
		return disksClient.mountDiskAsync(diskId, device, cancellationToken)
		  .onSuccessTask(new Continuation<VapixJob, Task<String>>() {
			  @Override
			  public Task<String> then(Task<VapixJob> task) {
				  // The disk ID is taken from the job returned by the mount request, not from the
				  // input. It is handed on only after the job completes.
				  final String mountedDiskId = task.getResult().getDiskId();
				  return diskJobAssistant.waitForJobAsync(device, task.getResult(), cancellationToken)
				    .onSuccess(new Continuation<Void, String>() {
					    @Override
					    public String then(Task<Void> waitTask) throws Exception {
						    return mountedDiskId;
					    }
				    });
			  }
		  });
	}

	/**
	 * Matches the disk by exact ID. If the mounted disk is absent from the list, the thrown
	 * DiskInstallationException faults the task.
	 */
	private Task<VapixDisk> getDiskFromDeviceAsync(VapixDevice device, final String diskId, CancellationToken cancellationToken) {
		return disksClient.listDisksAsync(device, cancellationToken)
		  .onSuccessTask(new Continuation<Collection<VapixDisk>, Task<VapixDisk>>() {
			@Override
			public Task<VapixDisk> then(Task<Collection<VapixDisk>> task) throws DiskInstallationException {
			for (VapixDisk disk : task.getResult()) {
				if (disk.getId().equals(diskId)) {
					return Task.forResult(disk);
					}
				}

			throw new DiskInstallationException("No disk found with ID " + diskId);
			}
		});
	}

}
