/*
 * Configures a device's clock during installation as one Bolts task chain. The chain first sets
 * the sync source to None. It then writes the POSIX time zone and DST flag from this system's
 * default zone, unless the device lacks that parameter or already holds an ACC string. Next it
 * writes the current time and a fixed NTP server, unless a usable NTP server is already set, and
 * last it sets the sync source to NTP. Every device read and write goes through the three clients,
 * and a failure at any step ends as TimeInstallationException.
 */
package com.dortedex.acc.setup.installation.time;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.date.DateClient;
import com.dortedex.lib.vapix3.param.ParamClient;
import com.dortedex.lib.vapix3.time.TimeClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTimeZone;

public class TimeInstallation {
    /**
     * The clients are set once by a constructor and shared by every step of the chain.
     */
    private ParamClient paramClient;
    private DateClient dateClient;
    private TimeClient timeClient;

    private static final String PARAM_TIME_DST_ENABLED = "Time.DST.Enabled";
    private static final String PARAM_TIME_POSIX_TIME_ZONE = "Time.POSIXTimeZone";

    private static final String PARAM_TIME_NTP_VOLATILE_SERVER = "Time.NTP.VolatileServer";
    private static final String PARAM_TIME_NTP_SERVER = "Time.NTP.Server";
    private static final String PARAM_TIME_OBTAIN_FROM_DHCP = "Time.ObtainFromDHCP";
    private static final String PARAM_OBTAIN_FROM_DHCP_NO = "no";

    /**
     * NTP host written by setStaticNtpServerAsync when the device has no usable server.
     */
    private static final String PARAM_AXIS_NTP_SERVER = "ntp.dortedex.com";
    /**
     * Address that counts as no server, like an empty value.
     */
    private static final String PARAM_DEFAULT_NTP_ADDRESS = "0.0.0.0";

    private static final String PARAM_TIME_SYNC_SOURCE = "Time.SyncSource";
    private static final String PARAM_SYNC_SOURCE_NTP = "NTP";
    private static final String PARAM_SYNC_SOURCE_NONE = "None";

    private static final String PARAM_DST_ENABLED_YES = "yes";
    private static final String PARAM_DST_ENABLED_NO = "no";

    /**
     * Builds new clients; the three-argument constructor takes supplied ones instead.
     */
    public TimeInstallation() {
        this(new ParamClient(), new DateClient(), new TimeClient());
    }

    public TimeInstallation(ParamClient paramClient, DateClient dateClient, TimeClient timeClient) {
        this.paramClient = paramClient;
        this.dateClient = dateClient;
        this.timeClient = timeClient;
    }

    /**
     * Each onSuccessTask runs only if the step before it succeeded, so a fault or cancellation
     * skips the remaining steps and goes straight to the final continueWith.
     */
    public Task<Void> installTimeAsync(DeviceInstallationInstruction deviceInstruction, DeviceInstallationData context, CancellationToken finalCt) {
        final VapixDevice finalVapixDevice = deviceInstruction.toVapixDevice();

        // The sync source goes to None before the zone or clock is changed and back to NTP only
        // after both steps.
        return setSyncSourceToNoneAsync(finalVapixDevice, finalCt)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws VapixException {
                        return setTimeZoneIfNotSetAsync(finalVapixDevice, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws VapixException {
                        return configureTimeIfNtpServerNotSetAsync(finalVapixDevice, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws VapixException {
                        return setSyncSourceToNtpAsync(finalVapixDevice, finalCt);
                    }
                })
                .continueWith(new TranslateErrorContinuation<TimeInstallationException>(TimeInstallationException.class) {
                    @Override
                    protected TimeInstallationException createException(Exception ex) {
                        return new TimeInstallationException("Failed to configure time", ex);
                    }
                });
    }

    private Task<Void> setSyncSourceToNoneAsync(VapixDevice vapixDevice, CancellationToken ct) {
        Map<String, String> params = Collections.singletonMap(PARAM_TIME_SYNC_SOURCE, PARAM_SYNC_SOURCE_NONE);
        return paramClient.setParametersAsync(vapixDevice, ct, params);
    }

    private Task<Void> setTimeZoneIfNotSetAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        // Reads only Time.POSIXTimeZone; a key missing from the result map gives null.
        return paramClient.getParametersAsync(vapixDevice, ct, PARAM_TIME_POSIX_TIME_ZONE)
                .onSuccessTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) throws VapixException {
                        String posixTimeZone = task.getResult().get(PARAM_TIME_POSIX_TIME_ZONE);
                        // Null means the device lacks the parameter, so the step succeeds without
                        // writing and the chain goes on.
                        if (posixTimeZone == null) {
                            AxisLog.w("Device " + vapixDevice +
                                    " doesn't have the " + PARAM_TIME_POSIX_TIME_ZONE + " parameter. Stop the time zone installation and continue with the " +
                                    "rest of the time installation.");
                            return Task.forResult(null);
                        }
                        // A value with the ACC prefix came from createPosixString and is kept; any
                        // other value, even an empty one, is overwritten.
                        if (PosixTimeConverter.isAccPosixString(posixTimeZone)) {
                            AxisLog.i("Device " + vapixDevice +
                                    " has the ACC posix prefix and is already configured from an ACC client. " +
                                    "Stop the time zone installation and continue with the rest of the time installation.");
                            return Task.forResult(null);
                        }
                        return setTimeZoneAndDstAsync(vapixDevice, ct);
                    }
                });
    }

    private Task<Void> setTimeZoneAndDstAsync(VapixDevice vapixDevice, CancellationToken ct) {
        Map<String, String> params = new HashMap<>();
        // The zone is the Joda default of the system running this code, not one read from the
        // device.
        DateTimeZoneDst timeZone = new DateTimeZoneDst(DateTimeZone.getDefault());
        // Flag and string come from the same DateTimeZoneDst, so yes is written only with a string
        // that carries DST rules.
        params.put(PARAM_TIME_DST_ENABLED, timeZone.isUsingDst() ? PARAM_DST_ENABLED_YES : PARAM_DST_ENABLED_NO);
        params.put(PARAM_TIME_POSIX_TIME_ZONE, PosixTimeConverter.createPosixString(timeZone));

        return paramClient.setParametersAsync(vapixDevice, ct, params);
    }

    private Task<Void> configureTimeIfNtpServerNotSetAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        return paramClient.getParametersAsync(vapixDevice, ct, PARAM_TIME_NTP_VOLATILE_SERVER, PARAM_TIME_NTP_SERVER)
                .onSuccessTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) throws VapixException {
                        String ntpServer = tryGetNtpServer(task.getResult());
                        if (isNtpServerValid(ntpServer)) {
                            AxisLog.i("NTP server already set to: " + ntpServer + " for device: " + vapixDevice);
                            return Task.forResult(null);
                        }

                        return configureTimeAsync(vapixDevice, ct);
                    }

                    private String tryGetNtpServer(Map<String, String> params) {
                        String serverAddress = params.get(PARAM_TIME_NTP_VOLATILE_SERVER);
                        // A non-empty volatile server wins; otherwise Time.NTP.Server is returned
                        // even if it is empty or null too.
                        if (TextUtils.isEmpty(serverAddress)) {
                            serverAddress = params.get(PARAM_TIME_NTP_SERVER);
                        }
                        return serverAddress;
                    }

                    private boolean isNtpServerValid(String serverAddress) {
                        return !TextUtils.isEmpty(serverAddress) && !PARAM_DEFAULT_NTP_ADDRESS.equals(serverAddress);
                    }
                });
    }

    private Task<Void> configureTimeAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        // The time API is tried first with the current system time; continueWithTask runs whatever
        // the outcome of that call.
        return timeClient.setDateTimeAsync(vapixDevice, Calendar.getInstance().getTime(), ct)
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        // A call that completed without a fault goes on to the NTP step; a fault
                        // switches to the date client with a freshly read Calendar.
                        if (task.isCompleted() && !task.isFaulted()) {
                            return setStaticNtpServerAsync(vapixDevice, ct);
                        } else {
                            AxisLog.d("Device " + vapixDevice.getSerialNumber() + " does not support Time API, falling back to old API (date.cgi)");
                            // If this fallback also fails, onSuccessTask skips the NTP step and
                            // the fault moves on to installTimeAsync.
                            return dateClient.setDateAndTimeAsync(vapixDevice, Calendar.getInstance(), ct)
                                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                                        @Override
                                        public Task<Void> then(Task<Void> task) throws VapixException {
                                            return setStaticNtpServerAsync(vapixDevice, ct);
                                        }
                                    });
                        }
                    }
                });
    }

    private Task<Void> setStaticNtpServerAsync(VapixDevice vapixDevice, CancellationToken ct) {
        AxisLog.i("Setting NTP server for device " + vapixDevice);
        // Both parameters go in one write, and the capacity of 2 matches the two entries.
        Map<String, String> properties = new ArrayMap<>(2);
        properties.put(PARAM_TIME_NTP_SERVER, PARAM_AXIS_NTP_SERVER);
        // Time.ObtainFromDHCP is set to no in the same write as the fixed server.
        properties.put(PARAM_TIME_OBTAIN_FROM_DHCP, PARAM_OBTAIN_FROM_DHCP_NO);
        return paramClient.setParametersAsync(vapixDevice, ct, properties);
    }

    private Task<Void> setSyncSourceToNtpAsync(VapixDevice vapixDevice, CancellationToken ct) {
        // Last step of the chain; it runs only after the zone and NTP steps have succeeded.
        Map<String, String> params = Collections.singletonMap(PARAM_TIME_SYNC_SOURCE, PARAM_SYNC_SOURCE_NTP);
        return paramClient.setParametersAsync(vapixDevice, ct, params);
    }
}
