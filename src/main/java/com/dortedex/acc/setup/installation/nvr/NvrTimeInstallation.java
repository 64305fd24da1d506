package com.dortedex.acc.setup.installation.nvr;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.installation.time.DateTimeZoneDst;
import com.dortedex.acc.setup.installation.time.PosixTimeConverter;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.network.NvrNetworkClient;
import com.dortedex.lib.vapix3.nvr.network.NvrNtpConfigurationResponse;
import com.dortedex.lib.vapix3.nvr.system.NvrSystemClient;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTimeZone;

/**
 * Ensures that the time and time zone for the ACC is set as the time and time zone on the NVR.
 * Also makes sure that the NVR has a NTP server.
 */
public class NvrTimeInstallation {

	/**
	 * An address set when the NTP server is turned off.
	 */
	public static final String DEFAULT_NTP_SERVER = "0.0.0.0";

	/**
	 * Server name written to the NVR when no NTP server is configured on it.
	 */
	public static final String NTP_AXIS_COM = "ntp.dortedex.com";

	private final NvrNetworkClient networkClient;
	private final NvrSystemClient systemClient;

	/**
	 * Sets the network and system clients which will be used when communicating with the NVR.
	 * @param networkClient - used for NTP configuration.
	 * @param systemClient - used for date/time configuration.
	 */
	public NvrTimeInstallation(NvrNetworkClient networkClient, NvrSystemClient systemClient) {
		this.networkClient = networkClient;
		this.systemClient = systemClient;
	}

	public NvrTimeInstallation() {
		this(new NvrNetworkClient(), new NvrSystemClient());
	}

	/**
	 * Ensures that the time and time zone for the ACC is set as the time and time zone on the NVR.
	 * Also makes sure that the NVR has a NTP server.
	 *
	 * @param vapixDevice - the NVR.
	 * @param token - can cancel the request.
	 * @return a task representing the work done.
	 */
	public Task<Void> installTime(VapixDevice vapixDevice, CancellationToken token) {
		AxisLog.d("Adding NTP and time installation tasks for NVR");
		// Starts from a completed task so the steps run in order: NTP first, then time zone and
		// date. Each step is chained with continueWithTask, so the date step runs whether or not
		// the NTP step succeeded.
		Task<Void> task = Task.forResult(null);
		task = setNTPServerAsync(task, vapixDevice, token);
		task = setTimeZoneAndDateAsync(task, vapixDevice, token);

		return task.continueWith(new TranslateErrorContinuation<NvrInstallationException>(NvrInstallationException.class) {
			@Override
			protected NvrInstallationException createException(Exception e) {
				return new NvrInstallationException("Failed to set up the time on the nvr", e);
			}
		});
	}

	/**
	 * Used for setting the time and time zone on the NVR. Will set the POSIX-string and the time.
	 * @param task - a task on which the request will await.
	 * @param vapixDevice - the NVR which will have its time zone and date/time set.
	 * @param cancellationToken - can cancel the request.
	 * @return a task representing the work done.
	 */
	private Task<Void> setTimeZoneAndDateAsync(Task<?> task, final VapixDevice vapixDevice, final CancellationToken cancellationToken) {
		return task.makeVoid().continueWithTask(new Continuation<Void, Task<Void>>() {
			@Override
			public Task<Void> then(Task<Void> task) throws Exception {
				// The zone and time are read when this step runs, not when installTime was called.
				DateTimeZone defaultTimeZone = DateTimeZone.getDefault();
				DateTimeZoneDst timeZoneWithDst = new DateTimeZoneDst(defaultTimeZone);
				Calendar calendar = Calendar.getInstance();

				AxisLog.d("Setting timezone and date/time for NVR to timezone: " + timeZoneWithDst + " and time: " + calendar.toString());
				// The zone is sent as a POSIX string together with a flag telling whether DST is
				// used.
				return systemClient.setDateTimeAsync(vapixDevice, PosixTimeConverter.createPosixString(timeZoneWithDst), calendar, timeZoneWithDst.isUsingDst(), cancellationToken);
			}
		});
	}

	/**
	 * Used for setting the NTP server on the NVR when no NTP server is configured.
	 * @param task - a task on which the request will await.
	 * @param vapixDevice - the NVR which will have its NTP server set.
	 * @param cancellationToken - can cancel the request.
	 * @return a task representing the work done.
	 */
	private Task<Void> setNTPServerAsync(Task<?> task, final VapixDevice vapixDevice, final CancellationToken cancellationToken) {
		return task.makeVoid().continueWithTask(new Continuation<Void, Task<Void>>() {
			@Override
			public Task<Void> then(Task<Void> task) throws Exception {
				// onSuccessTask skips the check when reading the NTP configuration fails and
				// passes that error on.
				return networkClient.getNtpConfigurationAsync(vapixDevice, cancellationToken).onSuccessTask(new Continuation<NvrNtpConfigurationResponse, Task<Void>>() {
					@Override
					public Task<Void> then(Task<NvrNtpConfigurationResponse> task) throws Exception {
						if (shouldSetNTPServer(task.getResult())) {
							AxisLog.d("Setting ntp server for NVR to " + NTP_AXIS_COM);
							return networkClient.setNtpConfigurationAsync(vapixDevice, true, NTP_AXIS_COM, false, cancellationToken).makeVoid();
						}

						return null;
					}
				});
			}
		});
	}

	private boolean shouldSetNTPServer(NvrNtpConfigurationResponse ntpConfiguration) {
		List<String> ntpAddresses = ntpConfiguration.getNtpAddresses();
		for (String address : ntpAddresses) {
			address = address.trim();
			//If any of the address is filled then an ntp server has been set.
			if (!address.isEmpty() && !address.equals(DEFAULT_NTP_SERVER)) {
				AxisLog.d("Found NTP server for NVR, " + address + ", will not set NTP server on NVR.");
				return false;
			}
		}

		AxisLog.d("Did not find valid NTP server for NVR in NTP settings, number of addresses validated was " + ntpAddresses.size());
		return true;
	}
}
