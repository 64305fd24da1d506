/*
 * Queues configuration changes for one camera and tracks each kind of change as a bit flag. Each
 * public configure/update method works in three steps. On the calling thread, it sets its bit in
 * the updating mask, clears the same bit in the error mask and notifies observers. It then queues
 * a runnable that reads the camera row, builds the device connection, starts the Bolts task and
 * blocks until the task ends. When the task ends, the bit is cleared from the updating mask. If
 * the task faulted, the bit is set in the error mask and the error listeners are called. Observers
 * are always notified on the UI thread, while error listeners run on the worker thread.
 */
package com.dortedex.acc.configuration.camera;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.configuration.camera.actionrules.ActionRulesConfiguration;
import com.dortedex.acc.configuration.camera.videoaudio.audio.AudioConfiguration;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.streamprofiles.StreamProfilesConfiguration;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.Contract;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraConfigurationRequestScheduler extends Observable {

    public interface ErrorListener {
        void onError();
    }

    /**
     * Each operation has its own power-of-two bit, so several can be flagged at once: motion and
     * audio both in progress give 1 | 8 = 9, binary 1001.
     */
    private static final int BITMASK_VALUE_IDLE = 0;
    private static final int BITMASK_VALUE_MOTION_RECORDING = 1;
    private static final int BITMASK_VALUE_CONTINUOUS_RECORDING = 2;
    private static final int BITMASK_VALUE_STREAM_PROFILE = 4;
    private static final int BITMASK_VALUE_AUDIO = 8;

    /**
     * Volatile so the unsynchronised getters on other threads see the latest value. Writes happen
     * under bitmaskLock because |= and &= are read-then-write.
     */
    private volatile int updatingBitmaskState = BITMASK_VALUE_IDLE;
    /**
     * Referring to the constant declared below is legal because it is a static compile-time
     * constant.
     */
    private volatile int errorBitmask = BITMASK_VALUE_NO_ERROR;
    private static final int BITMASK_VALUE_NO_ERROR = 0;

    private final Object bitmaskLock = new Object();
    /**
     * Copy-on-write lets listeners be added or removed while notifyError iterates on the worker
     * thread. The same listener added twice is called twice.
     */
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    private final Context context;

    /**
     * Row id appended to the combined camera content URI whenever the camera is read.
     */
    private final long cameraBaseId;

    private final ActionRulesConfiguration actionRulesConfiguration;
    private final StreamProfilesConfiguration streamProfilesConfiguration;
    private final AudioConfiguration audioConfiguration;
    private final DeviceParamDatabaseReader deviceParamDatabaseReader;
    /**
     * The default is a single-thread executor, so requests run one at a time in submission order;
     * an injected executor decides its own ordering.
     */
    private final ExecutorService configurationRequestsExecutor;
    private final AuthPrefsHelper authPrefsHelper; 

    /**
     * Takes every collaborator from the caller; the public constructor below supplies the
     * defaults.
     */
    CameraConfigurationRequestScheduler(Context context, long cameraBaseId, ActionRulesConfiguration actionRulesConfiguration,
                                        StreamProfilesConfiguration streamProfilesConfiguration, AudioConfiguration audioConfiguration,
                                        DeviceParamDatabaseReader deviceParamDatabaseReader, ExecutorService configurationRequestsExecutor,
                                        AuthPrefsHelper authPrefsHelper) {
        this.context = context;
        this.actionRulesConfiguration = actionRulesConfiguration;
        this.streamProfilesConfiguration = streamProfilesConfiguration;
        this.audioConfiguration = audioConfiguration;
        this.deviceParamDatabaseReader = deviceParamDatabaseReader;
        this.cameraBaseId = cameraBaseId;
        this.configurationRequestsExecutor = configurationRequestsExecutor;
        this.authPrefsHelper = authPrefsHelper;
    }

    public CameraConfigurationRequestScheduler(Context context, long cameraBaseId) {
        this(context, cameraBaseId, new ActionRulesConfiguration(), new StreamProfilesConfiguration(), new AudioConfiguration(),
             new DeviceParamDatabaseReader(context.getContentResolver()), Executors.newSingleThreadExecutor(), new AuthPrefsHelper());
    }

    /**
     * True while any operation bit is set, not just the one a caller cares about.
     */
    public boolean isUpdating() {
        return updatingBitmaskState != BITMASK_VALUE_IDLE;
    }

    public boolean hasUpdatingFailure() {
        return errorBitmask != BITMASK_VALUE_NO_ERROR;
    }

    /**
     * The flags are set before queueing, so the UI shows "updating" even while earlier requests
     * are still running on the executor.
     */
    public void configureMotionRecordingActionRuleAsync(final boolean enable, final CancellationToken cancellationToken) {
        setBitmasksStartUpdatingAndNotify(BITMASK_VALUE_MOTION_RECORDING);
        addCameraConfigurationRequestToQueue(new Runnable() {
            @Override
            public void run() {
                final Camera camera;
                final VapixDevice vapixDevice;
                // The camera and device are extracted inside try-with-resources, so the cursor is
                // closed before the network task starts.
                try (Cursor cursor = getCameraCursor()){
                    camera = CameraCursorTransformer.transform(cursor);
                    vapixDevice = getVapixDevice(camera, cursor);
                }
                Task<Void> task = actionRulesConfiguration.configureMotionRecordingActionRuleAsync(vapixDevice, camera.getVideoSource(),
                        readMultiPortMultiViewStatusFromDatabase(camera.getSerialNumber()), enable, cancellationToken);
                try {
                    // Blocking here holds the single worker until this task ends, which keeps the
                    // next queued request from overlapping it.
                    task.waitForCompletion();
                } catch (InterruptedException e) {
                    AxisLog.d("Configuration task for motion recording was interrupted.");
                } finally {
                    // Runs even after an interrupt. A task that has not finished reports not
                    // faulted, so an interrupted wait clears the updating bit without recording an
                    // error.
                    setBitmasksFinishedUpdatingAndNotify(BITMASK_VALUE_MOTION_RECORDING, task);
                }
            }
        });
    }

    public boolean isUpdatingMotionRecording() {
        return isUpdatingStateSet(BITMASK_VALUE_MOTION_RECORDING);
    }

    public boolean hasMotionRecordingFailure() {
        return isErrorStateSet(BITMASK_VALUE_MOTION_RECORDING);
    }

    /**
     * Same flow as the motion request, but for the continuous-recording action rule and its own
     * bit.
     */
    public void configureContinuousRecordingActionRuleAsync(final boolean enable, final CancellationToken cancellationToken) {
        setBitmasksStartUpdatingAndNotify(BITMASK_VALUE_CONTINUOUS_RECORDING);
        addCameraConfigurationRequestToQueue(new Runnable() {
            @Override
            public void run() {
                final Camera camera;
                final VapixDevice vapixDevice;
                try (Cursor cursor = getCameraCursor()) {
                    camera = CameraCursorTransformer.transform(cursor);
                    vapixDevice = getVapixDevice(camera, cursor);
                }
                Task<Void> task = actionRulesConfiguration.configureContinuousRecordingActionRuleAsync(vapixDevice, camera.getVideoSource(),
                        readMultiPortMultiViewStatusFromDatabase(camera.getSerialNumber()), enable, cancellationToken);
                try {
                    task.waitForCompletion();
                } catch (InterruptedException e) {
                    AxisLog.d("Configuration task for continuous recording was interrupted.");
                }
                finally {
                    setBitmasksFinishedUpdatingAndNotify(BITMASK_VALUE_CONTINUOUS_RECORDING, task);
                }
            }
        });
    }

    public boolean isUpdatingContinuousRecording() {
        return isUpdatingStateSet(BITMASK_VALUE_CONTINUOUS_RECORDING);
    }

    public boolean hasContinuousRecordingFailure() {
        return isErrorStateSet(BITMASK_VALUE_CONTINUOUS_RECORDING);
    }

    /**
     * The profile update and the follow-up refresh of existing action rules form one chain. A
     * fault in either step faults the awaited task and sets the stream-profile error bit, and the
     * rule refresh runs only if the profile update succeeded.
     */
    public void updateStreamProfileAsync(final StreamProfile streamProfile, final CancellationToken cancellationToken) {
        setBitmasksStartUpdatingAndNotify(BITMASK_VALUE_STREAM_PROFILE);
        addCameraConfigurationRequestToQueue(new Runnable() {
            @Override
            public void run() {
                final Camera camera;
                final VapixDevice finalVapixDevice;
                try (Cursor cursor = getCameraCursor()) {
                    camera = CameraCursorTransformer.transform(cursor);
                    finalVapixDevice = getVapixDevice(camera, cursor);
                }
                // Read once and captured, so both chained steps use the same video source and
                // multi-port status.
                final int videoSourceIndex = camera.getVideoSource();
                final MultiPortMultiViewStatus multiPortMultiViewStatus = readMultiPortMultiViewStatusFromDatabase(camera.getSerialNumber());
                Task task = streamProfilesConfiguration.updateStreamingProfileAsync(streamProfile, finalVapixDevice, videoSourceIndex,
                        multiPortMultiViewStatus,cancellationToken)
                        .onSuccessTask(new Continuation<Void, Task<Void>>() {
                            @Override
                            public Task<Void> then(Task<Void> task) {
                                return actionRulesConfiguration.updateExistingActionRulesAsync(finalVapixDevice, videoSourceIndex,
                                        multiPortMultiViewStatus, cancellationToken);
                            }
                        });
                try {
                    task.waitForCompletion();
                } catch (InterruptedException e) {
                    AxisLog.d("Configuration task for stream profile parameter resolution was interrupted.");
                }
                finally {
                    setBitmasksFinishedUpdatingAndNotify(BITMASK_VALUE_STREAM_PROFILE, task);
                }
            }
        });
    }

    public boolean isUpdatingStreamProfile() {
        return isUpdatingStateSet(BITMASK_VALUE_STREAM_PROFILE);
    }

    public boolean hasStreamProfileUpdateFailure() {
        return isErrorStateSet(BITMASK_VALUE_STREAM_PROFILE);
    }

    /**
     * Unlike the rule-based requests, audio configuration needs no multi-port/multi-view status.
     */
    public void configureAudioAsync(final boolean enable, final CancellationToken cancellationToken) {
        setBitmasksStartUpdatingAndNotify(BITMASK_VALUE_AUDIO);
        addCameraConfigurationRequestToQueue(new Runnable() {
            @Override
            public void run() {
                final Camera camera;
                final VapixDevice vapixDevice;
                try (Cursor cursor = getCameraCursor()) {
                    camera = CameraCursorTransformer.transform(cursor);
                    vapixDevice = getVapixDevice(camera, cursor);
                }
                Task<Void> task = audioConfiguration.configureAudioAsync(vapixDevice, camera.getVideoSource(), enable, cancellationToken);
                try {
                    task.waitForCompletion();
                } catch (InterruptedException e) {
                    AxisLog.e("Audio configuration task was interrupted.");
                } finally {
                    setBitmasksFinishedUpdatingAndNotify(BITMASK_VALUE_AUDIO, task);
                }
            }
        });
    }

    public boolean isUpdatingAudio() {
        return isUpdatingStateSet(BITMASK_VALUE_AUDIO);
    }

    public boolean hasAudioFailure() {
        return isErrorStateSet(BITMASK_VALUE_AUDIO);
    }

    public void addErrorListener(ErrorListener errorListener) {
        errorListeners.add(errorListener);
    }

    /**
     * Removes one occurrence of the listener, if present.
     */
    public void removeErrorListener(ErrorListener errorListener) {
        errorListeners.remove(errorListener);
    }

    /**
     * The caller owns the returned cursor and must close it. A null query result becomes an
     * IllegalArgumentException thrown on the worker thread.
     */
    private Cursor getCameraCursor(){
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(Contract.MY_AXIS_AND_RUNTIME_CAMERA.CONTENT_URI, cameraBaseId),
                null, null, null, null);
        if(cursor == null) {
            throw new IllegalArgumentException("Could not read camera from database.");
        }

        cursor.moveToFirst();
        return cursor;
    }

    private void addCameraConfigurationRequestToQueue(Runnable runnable){
        configurationRequestsExecutor.submit(runnable);
    }

    /**
     * The password is looked up by the row's site_id, converted to a string key, rather than taken
     * from the camera itself.
     */
    private VapixDevice getVapixDevice(Camera camera, Cursor cursor) {
        final long siteId = cursor.getLong(cursor.getColumnIndex("site_id"));
        return camera.toVapixDevice(authPrefsHelper.getSitePassword(String.valueOf(siteId)));
    }

    private MultiPortMultiViewStatus readMultiPortMultiViewStatusFromDatabase(String serialNumber) {
        return deviceParamDatabaseReader.getMultiPortMultiViewStatus(serialNumber);
    }

    /**
     * Clearing the error bit at start means a retry hides the previous failure until it fails
     * again. Notification happens outside the lock.
     */
    private void setBitmasksStartUpdatingAndNotify(int bitmask) {
        synchronized (bitmaskLock) {
            updatingBitmaskState |= bitmask;
            errorBitmask &= ~bitmask;
        }
        printUpdatingBitmask();
        notifyStateChange();
    }

    /**
     * Example: with updating mask 0110 (continuous and stream profile) and the stream task
     * faulted, the updating mask becomes 0010 and the error mask gains 0100. Error listeners are
     * called while the lock is held.
     */
    private void setBitmasksFinishedUpdatingAndNotify(int bitmask, Task task) {
        synchronized (bitmaskLock) {
            updatingBitmaskState &= ~bitmask;
            if(task.isFaulted()) {
                errorBitmask |= bitmask;
                notifyError();
            }
        }
        printUpdatingBitmask();
        notifyStateChange();
    }

    private boolean isUpdatingStateSet(int bitMask) {
        return isStateSet(updatingBitmaskState, bitMask);
    }

    private boolean isErrorStateSet(int bitMask) {
        return isStateSet(errorBitmask, bitMask);
    }

    /**
     * Logs both masks in base 2, e.g. 9 prints as 1001.
     */
    private void printUpdatingBitmask() {
        AxisLog.d("Current update bitmask: " + Integer.toString(updatingBitmaskState, 2));
        AxisLog.d("Current error bitmask: "  + Integer.toString(errorBitmask, 2));
    }

    /**
     * Posted to the UI thread so observers can touch views. setChanged is required because
     * Observable.notifyObservers does nothing unless the changed flag is set.
     */
    private void notifyStateChange(){
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                setChanged();
                notifyObservers();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void notifyError() {
        for(ErrorListener l: errorListeners) {
            l.onError();
        }
    }

    /**
     * True when any bit in the second mask is set in the first: 9 & 8 = 8 gives true, 9 & 2 = 0
     * gives false.
     */
    private boolean isStateSet(int bitmask, int bitMask) {
        return (bitmask & bitMask) != 0;
    }
}
