/*
 * Unlocks a door station's door by pulsing the output IO port whose usage is Door. unlockDoorAsync
 * reads the device's IO port parameters, picks the matching port and sends a pulse that holds the
 * output up for the port's pulse time, or 7000 ms when that is 0. A flag marks the request as
 * running from start to finish, listeners are told each time it changes, and a new request while
 * one runs is ignored. The IO and parameter clients are injected through the package-private
 * constructor or created by the public one.
 */
package com.dortedex.acc.doorstation;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AccAnalyticsLogger;
import com.dortedex.acc.analytics.AccCategory;
import com.dortedex.acc.analytics.AccEvent;
import com.dortedex.acc.device.io.IOParameterParser;
import com.dortedex.acc.device.io.IOPortOptions;
import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.io.IOClient;
import com.dortedex.lib.vapix3.io.VapixIOPortActionPulseScheme;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DoorStationDoorClient {

    private static final int DEFAULT_TIME_DOOR_KEPT_UNLOCKED_MS = 7000;
    private static final String IO_PORT_USAGE = "Door";
    private final IOClient ioPortClient;
    private final ParamClient paramClient;

    /**
     * Copy-on-write so listeners can be added or removed while updateStateAndNotify iterates over
     * them.
     */
    private List<UnlockListener> listeners = new CopyOnWriteArrayList<>();

    // Keep track of if an update request is executing, this is used as approximation
    private final AtomicBoolean isUpdateRequestExecuting = new AtomicBoolean(false);

    DoorStationDoorClient(IOClient ioPortClient, ParamClient paramClient) {
        this.ioPortClient = ioPortClient;
        this.paramClient = paramClient;
    }

    public DoorStationDoorClient(){
        this(new IOClient(), new ParamClient());
    }

    public void addListener(UnlockListener listener){
        listeners.add(listener);
    }

    public void removeListener(UnlockListener listener){
        listeners.remove(listener);
    }

    // This is not a general IO port feature in the sense that it will only work with door station.
    // This class only assumes that there is one (or zero) IO port that fulfills the criteria of
    // having the usage Door and being an output port.
    public void unlockDoorAsync(final VapixDevice vapixDevice) {
        // Only one unlock runs at a time; taps that arrive while the flag is set are dropped, not
        // queued.
        if (isUpdateRequestExecuting.get()) {
            AxisLog.d("Unlock door request received while opening door, ignoring");
            return;
        }
        AccAnalyticsLogger.INSTANCE.logEvent(
                AccCategory.UNLOCK,
                AccEvent.DOOR,
                EventType.FEATURE
        );
        // The same token is passed to both the parameter fetch and the port action.
        final CancellationToken ct = new CancellationTokenSource().getToken();

        // Listeners see the busy state before any request is sent.
        updateStateAndNotify(true);
        fetchAndParseIOPortAsync(vapixDevice, ct)
                .onSuccessTask(new Continuation<IOPortOptions, Task<Void>>() {
                    @Override
                    @SuppressWarnings({"WeakerAccess", "SynthaticAccessor"})
                    public Task<Void> then(Task<IOPortOptions> task) {
                        IOPortOptions result = task.getResult();

                        int ioPort = result.getPortIndex();
                        AxisLog.d("Door station IO port found: " + ioPort);

                        int pulseTime = result.getPulseTime();
                        // A pulse time of 0 is replaced by DEFAULT_TIME_DOOR_KEPT_UNLOCKED_MS, so
                        // the door is held for 7000 ms.
                        if (pulseTime == 0) pulseTime = DEFAULT_TIME_DOOR_KEPT_UNLOCKED_MS;
                        AxisLog.d("Time door kept open: " + pulseTime);

                        // Note that the port indexing for the IO port client starts on 1 (not zero)
                        return ioPortClient.portAction(ioPort + 1, getIOPulseScheme(pulseTime),
                                vapixDevice, ct);
                    }
                }).continueWith(new Continuation<Void, Task<Void>>() {
                    @Override
                    @SuppressWarnings({"WeakerAccess", "SynthaticAccessor"})
                    public Task<Void> then(Task<Void> task) {
                        // continueWith runs whether the chain succeeded or failed, including when
                        // no door port is found, so the busy flag is cleared in every case; it
                        // runs on the UI thread so listeners can update views.
                        updateStateAndNotify(false);
                        if (task.isFaulted()) {
                            AxisLog.d("Failed to open door");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    public boolean isOpeningDoor() {
        return isUpdateRequestExecuting.get();
    }

    /**
     * The output goes up, stays there for pulseTime milliseconds, then goes down.
     */
    private VapixIOPortActionPulseScheme getIOPulseScheme(int pulseTime) {
        return new VapixIOPortActionPulseScheme.Builder()
                .pulseUp()
                .delay(pulseTime)
                .pulseDown()
                .build();
    }

    /**
     * The first parsed port that is a Door output is used; if none matches, the ParseException
     * faults the task, which skips the port action and reaches the continueWith in
     * unlockDoorAsync.
     */
    private Task<IOPortOptions> fetchAndParseIOPortAsync(VapixDevice vapixDevice, CancellationToken ct) {
        return paramClient.getParametersAsync(vapixDevice, ct, IOParameterParser.IO_PORT_PARAMETERS)
                .onSuccess(new Continuation<Map<String, String>, IOPortOptions>() {
                    @Override
                    @SuppressWarnings({"WeakerAccess", "SynthaticAccessor"})
                    public IOPortOptions then(Task<Map<String, String>> task) throws ParseException {
                        List<IOPortOptions> portOptions = IOParameterParser.parseIOPorts(task.getResult());
                        for (IOPortOptions opt : portOptions) {
                            if (isDoorPort(opt)) {
                                return opt;
                            }
                        }
                        throw new ParseException("Failed to find door station door in response params" + task.getResult(), 0);
                    }
                });
    }

    /**
     * The flag is set before notifying so listeners that call isOpeningDoor see the new value.
     */
    private void updateStateAndNotify(boolean isExecuting) {
        isUpdateRequestExecuting.set(isExecuting);
        for (UnlockListener listener : listeners) {
            listener.onUnlockingStateChanged();
        }
    }

    private boolean isDoorPort(IOPortOptions options) {
        return TextUtils.equals(IO_PORT_USAGE, options.getUsage()) &&
                IOPortOptions.IODirection.OUTPUT == options.getDirection();
    }

    public interface UnlockListener{

        void onUnlockingStateChanged();
    }
}
