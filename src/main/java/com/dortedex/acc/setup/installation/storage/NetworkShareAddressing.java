/*
 * Decides whether a device should reach a network share through the share's IPv4 address or its
 * IPv6 link-local address, and turns IPv6 on in the device when that is needed. The main method
 * chains asynchronous parameter reads. It compares subnets, reads the device's network-share IPv6
 * property and checks the current IPv6 state. As a last resort it writes IPv6 parameters, then
 * polls until the device reports both IPv6 and a zero-conf address. A shared capture holds the
 * chosen type, so later stages pass straight through once it is set. The static helper maps the
 * chosen type back to the matching address in the storage info.
 */
package com.dortedex.acc.setup.installation.storage;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.network.NetworkParser;
import com.dortedex.acc.setup.installation.InstallationNetworkShareStorageInfo;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.NetworkUtils;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * A class for checking if a NAS is using an IPv4 or IPv6 address, and attempt to enable
 * IPv6 if possible.
 */
class NetworkShareAddressing {

	private static final String PARAM_PROPERTIES_NETWORKSHARE_IPV6 = "Properties.NetworkShare.IPV6";
	private static final String PARAM_NETWORK_IPV6_ENABLED = "Network.IPv6.Enabled";
	private static final String PARAM_NETWORK_IPV6_DHCP = "Network.IPv6.DHCPv6";
	private static final String PARAM_NETWORK_IPV6_ACCEPT_RA = "Network.IPv6.AcceptRA";
	private static final String PARAM_NETWORK_ZERO_CONF_IP_ADDRESS = "Network.ZeroConf.IPAddress";
	private static final String PARAM_SERIAL_NUMBER = "Properties.System.SerialNumber";
	private static final String PARAM_VALUE_YES = "yes";
	private static final String PARAM_VALUE_NO = "no";
	private static final String PARAM_VALUE_OFF = "off";

	/**
	 * Read together when polling after enabling IPv6: the IPv6 state parameters, plus the
	 * zero-conf address and the serial number. The serial number confirms that the answer came
	 * from the same device. The set is wrapped as unmodifiable so this shared static value cannot
	 * be altered by callers.
	 */
	private static final Set<String> IS_NETWORKING_WITH_IPV6_ENABLED_PARAMETERS;
	static {
		Set<String> parameters = new HashSet<String>() {{
			addAll(NetworkParser.IS_IPv6_ENABLED_PARAMETERS);
			add(PARAM_NETWORK_ZERO_CONF_IP_ADDRESS);
			add(PARAM_SERIAL_NUMBER);
		}};
		IS_NETWORKING_WITH_IPV6_ENABLED_PARAMETERS = Collections.unmodifiableSet(parameters);
	}

	/**
	 * Defaults for polling: a 2000 ms pause between checks and a 60000 ms overall limit, measured
	 * from when enabling started. That allows at most about 30 pauses, fewer once the time each
	 * request takes is counted.
	 */
	private static final long CHECK_IPV6_ENABLED_DEFAULT_POLLING_DELAY_MILLIS = 2000;
	private static final int CHECK_IPV6_TIMEOUT_MILLIS = 60000;

	private final ParamClient paramClient;
	private final long checkIpv6PollingDelay;
	private final long checkIpv6EnabledTimeout;

	enum NetworkShareAddressType {
		IPv4_ADDRESS,
		IPv6_LINK_LOCAL_ADDRESS
	}

	NetworkShareAddressing() {
		this(new ParamClient());
	}

	NetworkShareAddressing(ParamClient paramClient) {
		this(paramClient, CHECK_IPV6_ENABLED_DEFAULT_POLLING_DELAY_MILLIS, CHECK_IPV6_TIMEOUT_MILLIS);
	}

	/**
	 * Lets callers supply their own client and timings, both in milliseconds. No range is checked,
	 * so a zero delay polls back to back and a zero timeout gives up after the first check.
	 */
	NetworkShareAddressing(ParamClient paramClient, long checkIpv6PollingDelay, long checkIpv6EnabledTimeout) {
		this.paramClient = paramClient;
		this.checkIpv6PollingDelay = checkIpv6PollingDelay;
		this.checkIpv6EnabledTimeout = checkIpv6EnabledTimeout;
	}

	/**
	 * Tries to enable IPv6 link local address if needed on the device.
	 * If the NAS has no IPv6 address available it will always respond with an IPv4 address
	 * Logic:
	 *      - if NAS and device are on different subnets -> IPv4
	 *      - if Properties.NetworkShare.IPV6 parameter is not "yes" -> IPv4
	 *      - if IPv6 enabled with an acquired IPv6 address -> IPv6
	 *      - otherwise try to enable IPv6 link local address -> IPv6 (or error if it fails)
	 * @param vapixDevice the VAPIX device to prepare with NAS
	 * @param nasStorageInfo NAS information
	 * @param cancellationToken used to cancel the prepare
	 * @return an address type to use for NAS related actions. The returned task will end with an error if
	 * the network share addressing fails.
	 */
	Task<NetworkShareAddressType> prepareDeviceAndDetermineAddressTypeAsync(VapixDevice vapixDevice, InstallationNetworkShareStorageInfo nasStorageInfo, CancellationToken cancellationToken) {
		if (nasStorageInfo.getIpv6LinkLocalAddress() == null) {
			// No IPv6 address available for NAS, no need to check if device is on different
			// subnet etc
			return Task.forResult(NetworkShareAddressType.IPv4_ADDRESS);
		}

		// Holds the decided type. Each later stage returns at once when it is non-null, so the
		// first stage to decide wins and the remaining device calls are skipped. The placeholder
		// Task.forResult(null) values passed between stages are ignored in that case.
		final Capture<NetworkShareAddressType> result = new Capture<>(null);
		return isDeviceAndStorageOnSameSubnetAsync(vapixDevice, nasStorageInfo, cancellationToken)
		  .onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
			  @Override
			  public Task<Boolean> then(Task<Boolean> task) throws Exception {
				  // If storage and device are on different subnet, use IPv4.
				  if (task.getResult()) {
					  return isIpv6NetworkShareSupportedAsync(vapixDevice, cancellationToken);
				  } else {
					  AxisLog.d("Device and network storage on different subnets, using IPv4");
					  result.set(NetworkShareAddressType.IPv4_ADDRESS);
					  return Task.forResult(null);
				  }
			  }
		  })
		  .onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
			  @Override
			  public Task<Boolean> then(Task<Boolean> task) throws Exception {
				  if (result.get() != null) {
					  return Task.forResult(null);
				  }
				  // If the device doesn't support IPv6 network shares, use IPv4.
				  if (!task.getResult()) {
					  AxisLog.d("IPv6 not supported on device, using IPv4");
					  result.set(NetworkShareAddressType.IPv4_ADDRESS);

					  return Task.forResult(null);
				  } else {
					  return isIpv6EnabledAsync(vapixDevice, cancellationToken);
				  }
			  }
		  })
		  .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
			  @Override
			  public Task<Void> then(Task<Boolean> task) throws Exception {
				  if (result.get() != null) {
					  return Task.forResult(null);
				  }
				  // If IPv6 already enabled, use IPv6.
				  if (task.getResult()) {
					  AxisLog.d("IPv6 already enabled on device, using IPv6");
					  result.set(NetworkShareAddressType.IPv6_LINK_LOCAL_ADDRESS);
					  return Task.forResult(null);
				  } else {
					  // Reached only when the device supports IPv6 shares but has no usable IPv6
					  // address yet. The write and the polling after it can take up to the
					  // configured timeout.
					  return enableIpv6Async(vapixDevice, cancellationToken);
				  }
			  }
		  })
		  .onSuccess(new Continuation<Void, Void>() {
			  @Override
			  public Void then(Task<Void> task) throws Exception {
				  if (result.get() != null) {
					  return null;
				  }
				  // IPv6 link local address should now be available, use IPv6.
				  AxisLog.d("IPv6 successfully enabled on device, using IPv6");
				  result.set(NetworkShareAddressType.IPv6_LINK_LOCAL_ADDRESS);
				  return null;
			  }
		  })
		  .continueWithTask(new Continuation<Void, Task<NetworkShareAddressType>>() {
			  @Override
			  public Task<NetworkShareAddressType> then(Task<Void> task) throws Exception {
				  // Every fault from the chain is wrapped in DiskInstallationException with the
				  // original as cause, including parameter read errors and a polling timeout.
				  // Cancellation is passed through unwrapped. A null result after success would
				  // mean some stage returned without deciding, which is reported as an illegal
				  // state.
				  if (task.isFaulted()) {
					  Exception error = task.getError();
					  AxisLog.e("Failed to check for or enable IPv6 support", error);
					  return Task.forError(new DiskInstallationException("Failed to check for " +
					    "or enable IPv6 support", error));
				  } else if (task.isCancelled()) {
					  AxisLog.d("Network share addressing task was cancelled");
					  return Task.cancelled();
				  } else if (result.get() == null) {
					  throw new IllegalStateException("Missing result from network share addressing");
				  } else {
					  return Task.forResult(result.get());
				  }
			  }
		  });
	}

	/**
	 * Reads the IPv4 subnet-mask parameters and picks the mask belonging to the interface that
	 * holds the device's address. It then compares the device address with the storage's IPv4
	 * address under that mask.
	 */
	private Task<Boolean> isDeviceAndStorageOnSameSubnetAsync(final VapixDevice device, final InstallationNetworkShareStorageInfo storageInfo, CancellationToken cancellationToken) {
		return paramClient.getParametersAsync(device, cancellationToken, NetworkParser.NETWORK_IPV4_SUBNET_MASK_PARAMETERS)
		  .onSuccess(new Continuation<Map<String, String>, Boolean>() {
			  @Override
			  public Boolean then(Task<Map<String, String>> task) throws Exception {
				  Map<String, String> parameterResponse = task.getResult();
				  String subnetMask = NetworkParser.parseEthSubnetMaskForAddress(
					parameterResponse, device.getAddress());
				  AxisLog.d("Subnet mask " + subnetMask + " found for address " + device.getAddress());
				  return NetworkUtils.areIpv4AddressesInSameSubnet(device.getAddress(), storageInfo.getIpv4Address(), subnetMask);
			  }
		  })
		  .continueWith(new Continuation<Boolean, Boolean>() {
			  @Override
			  public Boolean then(Task<Boolean> task) throws Exception {
				  if (task.isFaulted()) {
					    // treat any exception here as the devices not being on the same subnet,
					    // which makes the installer fall back to IPv4.
					    AxisLog.e("Failed to validate if device and storage addresses are on same subnet", task.getError());
					    return false;
				  }
				  // Cancellation is turned into a thrown CancellationException, which Bolts
				  // records as a cancelled task, so the caller sees cancellation rather than a
				  // false result.
				  if (task.isCancelled()) {
					    throw new CancellationException();
				  }
				  return task.getResult();
			  }
		  });
	}

	/**
	 * True only when the property reads exactly "yes", case-sensitive. A missing parameter yields
	 * null and so false, which leads to IPv4.
	 */
	private Task<Boolean> isIpv6NetworkShareSupportedAsync(final VapixDevice device, CancellationToken cancellationToken) {
		return paramClient.getParametersAsync(device, cancellationToken, PARAM_PROPERTIES_NETWORKSHARE_IPV6)
		  .onSuccess(new Continuation<Map<String, String>, Boolean>() {
			  @Override
			  public Boolean then(Task<Map<String, String>> task) throws Exception {
				  Map<String, String> parameterResponse = task.getResult();
				  return PARAM_VALUE_YES.equals(parameterResponse.get(PARAM_PROPERTIES_NETWORKSHARE_IPV6));
			  }
		  });
	}

	/**
	 * Uses the same IPv6 check as the polling step, but without the zero-conf and serial number
	 * checks. It therefore answers whether IPv6 is already up before anything is written.
	 */
	private Task<Boolean> isIpv6EnabledAsync(final VapixDevice device, CancellationToken cancellationToken) {
		return paramClient.getParametersAsync(device, cancellationToken, NetworkParser.IS_IPv6_ENABLED_PARAMETERS)
		  .onSuccess(new Continuation<Map<String, String>, Boolean>() {
			  @Override
			  public Boolean then(Task<Map<String, String>> task) throws Exception {
				  Map<String, String> ipParams = task.getResult();
				  return NetworkParser.isIpv6EnabledWithAddressAvailable(ipParams, device.getAddress());
			  }
		  });
	}

	/**
	 * Writes IPv6 enabled, with DHCPv6 off and router advertisements not accepted, then polls. The
	 * start time is taken before the write, so the timeout also covers the write itself.
	 */
	private Task<Void> enableIpv6Async(final VapixDevice device, final CancellationToken cancellationToken) {
		AxisLog.d("Enabling IPv6 on device");

		final long startTime = System.currentTimeMillis();

		Map<String, String> parameters = new HashMap<>();
		parameters.put(PARAM_NETWORK_IPV6_ENABLED, PARAM_VALUE_YES);
		parameters.put(PARAM_NETWORK_IPV6_DHCP, PARAM_VALUE_OFF);
		parameters.put(PARAM_NETWORK_IPV6_ACCEPT_RA, PARAM_VALUE_NO);

		return paramClient.setParametersAsync(device, cancellationToken, parameters)
		  .onSuccessTask(new Continuation<Void, Task<Void>>() {
			  @Override
			  public Task<Void> then(Task<Void> task) throws Exception {
				  return waitForNetworkingEnabledWithRetryAsync(device, startTime, cancellationToken);
			  }
		  });
	}

	/**
	 * Reads the combined parameter set in one request, so the IPv6 state, zero-conf address and
	 * serial number all come from the same response.
	 */
	private Task<Boolean> isNetworkingWithIpv6EnabledAsync(final VapixDevice device, CancellationToken cancellationToken) {
		return paramClient.getParametersAsync(device, cancellationToken, IS_NETWORKING_WITH_IPV6_ENABLED_PARAMETERS)
		  .onSuccess(new Continuation<Map<String, String>, Boolean>() {
			  @Override
			  public Boolean then(Task<Map<String, String>> task) throws Exception {
				 return parseIsNetworkingWithIpv6EnabledResponse(device, task.getResult());
			  }
		  });
	}

	/**
	 * Throws ParseException, which faults the polling check, when the serial number is missing or
	 * differs from the device's, ignoring case. This catches an address that now answers for a
	 * different installation device. It returns true only when IPv6 has an address and a zero-conf
	 * address is also available.
	 */
	private boolean parseIsNetworkingWithIpv6EnabledResponse(VapixDevice device, Map<String, String> ipParams) throws ParseException {
		if (!ipParams.containsKey(PARAM_SERIAL_NUMBER)) {
			throw new ParseException("Missing serial number from networking enabled response", 0);
		}
		String serialNumber = ipParams.get(PARAM_SERIAL_NUMBER);
		if (!serialNumber.equalsIgnoreCase(device.getSerialNumber())) {
			throw new ParseException("NVR installation failed, ip address mix-up between installation devices", 0);
		}

		boolean ipv6Enabled = NetworkParser.isIpv6EnabledWithAddressAvailable(ipParams, device.getAddress());
		boolean linkLocalAddressAvailable = NetworkParser.isZeroConfAvailable(ipParams);
		AxisLog.d("IPv6Enabled = " + ipv6Enabled + ", ZeroConf available = " + linkLocalAddressAvailable);
		return ipv6Enabled && linkLocalAddressAvailable;
	}

	/**
	 * Polls recursively: each call checks once, and on a false or failed check schedules itself
	 * again after the polling delay. The original start time is kept, so the limit applies to the
	 * whole wait rather than to each attempt.
	 */
	private Task<Void> waitForNetworkingEnabledWithRetryAsync(final VapixDevice device, final long startTime, final CancellationToken cancellationToken) {
		return isNetworkingWithIpv6EnabledAsync(device, cancellationToken)
		  .continueWithTask(new Continuation<Boolean, Task<Void>>() {
			  @Override
			  public Task<Void> then(Task<Boolean> ipv6EnabledTask) throws DiskInstallationException {
				  long timeSpent = System.currentTimeMillis() - startTime;

				  // Returning null from continueWithTask completes the task successfully with a
				  // null result, which ends the wait.
				  if (!ipv6EnabledTask.isFaulted() && !ipv6EnabledTask.isCancelled() && ipv6EnabledTask.getResult()) {
					  AxisLog.d(String.format(Locale.US, "Network entity with IPv6 " +
										" enabled on device in %.1fs", timeSpent / 1000f));
					  return null;
				  } else if (ipv6EnabledTask.isCancelled()) {
					  AxisLog.d(String.format(Locale.US, "IPv6 polling was cancelled after %.1fs", timeSpent / 1000f));
					  return ipv6EnabledTask.makeVoid();
				  } else if (timeSpent < checkIpv6EnabledTimeout) {
					  AxisLog.d(String.format(Locale.US, "Network entity with IPv6 not enabled " +
											  "yet, retrying (time spent: %.1fs out of %.1fs" + ")",
										  timeSpent / 1000f, checkIpv6EnabledTimeout / 1000f));
					  return Task.delay(checkIpv6PollingDelay, cancellationToken)
						.onSuccessTask(new Continuation<Void, Task<Void>>() {
							@Override
							public Task<Void> then(Task<Void> task) throws Exception {
								return waitForNetworkingEnabledWithRetryAsync(device, startTime, cancellationToken);
							}
						});
				  } else {
					  AxisLog.d(String.format(Locale.US, "Network entity with IPv6 not enabled " +
										  "yet, giving up (time spent: %.1fs out of %.1fs)",
										timeSpent/1000f, CHECK_IPV6_TIMEOUT_MILLIS/1000f));

					  // On timeout, the last error is surfaced when the final check faulted.
					  // Otherwise a new error states that IPv6 never came up.
					  if (ipv6EnabledTask.isFaulted()) {
						  return ipv6EnabledTask.makeVoid();
					  } else {
						  return Task.forError(new DiskInstallationException("Failed to enable " +
										  "network entity with IPv6 on device"));
					  }
				  }
			  }
		  });
	}

	/**
	 * Every enum constant has its own case, so the default branch is reached only by a constant
	 * with no case here. A null type fails in the switch itself with a NullPointerException.
	 */
	static String getAddressFromStorageInfo(InstallationNetworkShareStorageInfo storageInfo, NetworkShareAddressType addressType) {
		switch (addressType) {
			case IPv4_ADDRESS:
				return storageInfo.getIpv4Address();
			case IPv6_LINK_LOCAL_ADDRESS:
				return storageInfo.getIpv6LinkLocalAddress();
			default:
				throw new IllegalArgumentException("Address type: " + addressType);
		}
	}

}
