/*
 * Runs a fixed chain of device setup steps one after another and publishes progress to Observers.
 * setupSequenceAsync first reads multi-port and multi-view status, then runs twelve installation
 * steps, DNS through users, as Bolts onSuccessTask continuations, so a failure or cancellation
 * skips all later steps. Before each step it stores an ongoing DeviceInstallationStatus with a
 * percentage and the step's task. A final continuation turns the outcome into a done or failed
 * status. Status writes and Observer notifications happen under one lock, which
 * getInstallationStatus also takes.
 */
package com.dortedex.acc.setup.installation;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.actionrules.ActionRulesInstallation;
import com.dortedex.acc.setup.installation.audio.AudioInstallation;
import com.dortedex.acc.setup.installation.capturefrequency.CaptureFrequencyInstallation;
import com.dortedex.acc.setup.installation.dns.DnsInstallation;
import com.dortedex.acc.setup.installation.doorstationnotification.DoorStationNotificationInstallation;
import com.dortedex.acc.setup.installation.multiportmultiview.MultiPortMultiViewPreparation;
import com.dortedex.acc.setup.installation.remoteaccess.RemoteAccessInstallation;
import com.dortedex.acc.setup.installation.storage.StorageInstallation;
import com.dortedex.acc.setup.installation.streamprofiles.StreamProfileInstallation;
import com.dortedex.acc.setup.installation.time.TimeInstallation;
import com.dortedex.acc.setup.installation.user.UserInstallation;
import com.dortedex.acc.setup.installation.vmd.VmdInstallation;
import com.dortedex.acc.setup.installation.webguiparameters.WebGuiParametersInstallation;
import com.dortedex.lib.log.AxisLog;

import java.util.Observable;

class DeviceInstallSequence extends Observable {

    /**
     * Counts the preparation step plus the twelve installation steps. ProgressCalculator rejects
     * step numbers at or above this value, so adding a step without raising it makes advance throw
     * IllegalArgumentException.
     */
    private final static int NUMBER_OF_INSTALLATION_STEPS = 13;

    private final DeviceInstallationInstruction installationInstruction;
    private final DeviceInstallationData deviceInstallationData;
    /**
     * Keeps a status update and its Observer notification together, so readers never see a status
     * mid-update and observers receive changes in order.
     */
    private final Object installationStatusLock = new Object();
    /**
     * Reassigned on every change; after construction it is read and written only under
     * installationStatusLock.
     */
    private DeviceInstallationStatus installationStatus;

    /**
     * One object per stage; each is called at most once per setupSequenceAsync run, and remote
     * access may be skipped.
     */
    private final MultiPortMultiViewPreparation multiPortMultiViewPreparation;
    private final DnsInstallation dnsInstallation;
    private final TimeInstallation timeInstallation;
    private final CaptureFrequencyInstallation captureFrequencyInstallation;
    private final WebGuiParametersInstallation webGuiParametersInstallation;
    private final AudioInstallation audioInstallation;
    private final StorageInstallation storageInstallation;
    private final StreamProfileInstallation streamProfileInstallation;
    private final VmdInstallation vmdInstallation;
    private final DoorStationNotificationInstallation doorStationNotificationInstallation;
    private final ActionRulesInstallation actionRulesInstallation;
    private final RemoteAccessInstallation remoteAccessInstallation;
    private final UserInstallation userInstallation;

    DeviceInstallSequence(
            DeviceInstallationInstruction installationInstruction,
            DeviceInstallationData deviceInstallationData,
            MultiPortMultiViewPreparation multiPortMultiViewPreparation,
            DnsInstallation dnsInstallation,
            TimeInstallation timeInstallation,
            CaptureFrequencyInstallation captureFrequencyInstallation,
            WebGuiParametersInstallation webGuiParametersInstallation,
            AudioInstallation audioInstallation,
            StorageInstallation storageInstallation,
            StreamProfileInstallation streamProfileInstallation,
            VmdInstallation vmdInstallation,
            DoorStationNotificationInstallation doorStationNotificationInstallation,
            ActionRulesInstallation actionRulesInstallation,
            RemoteAccessInstallation remoteAccessInstallation,
            UserInstallation userInstallation) {

        this.installationInstruction = installationInstruction;
        this.deviceInstallationData = deviceInstallationData;
        // Gives observers and getInstallationStatus a not-started status before any step runs.
        installationStatus = DeviceInstallationStatus.createNotStartedInstallationStatus(installationInstruction.getSerialNumber());

        this.multiPortMultiViewPreparation = multiPortMultiViewPreparation;
        this.dnsInstallation = dnsInstallation;
        this.timeInstallation = timeInstallation;
        this.captureFrequencyInstallation = captureFrequencyInstallation;
        this.webGuiParametersInstallation = webGuiParametersInstallation;
        this.audioInstallation = audioInstallation;
        this.storageInstallation = storageInstallation;
        this.streamProfileInstallation = streamProfileInstallation;
        this.vmdInstallation = vmdInstallation;
        this.doorStationNotificationInstallation = doorStationNotificationInstallation;
        this.actionRulesInstallation = actionRulesInstallation;
        this.remoteAccessInstallation = remoteAccessInstallation;
        this.userInstallation = userInstallation;
    }

    /**
     * Creates a fresh instance of every step; the longer constructor lets callers supply their own
     * step objects instead.
     */
    DeviceInstallSequence(
            DeviceInstallationInstruction installationInstruction,
            DeviceInstallationData deviceInstallationData) {

        this(installationInstruction, deviceInstallationData,
                new MultiPortMultiViewPreparation(),
                new DnsInstallation(),
                new TimeInstallation(),
                new CaptureFrequencyInstallation(),
                new WebGuiParametersInstallation(),
                new AudioInstallation(),
                new StorageInstallation(),
                new StreamProfileInstallation(),
                new VmdInstallation(),
                new DoorStationNotificationInstallation(),
                new ActionRulesInstallation(),
                new RemoteAccessInstallation(),
                new UserInstallation());
    }

    /**
     * Returns the latest status, which starts as not-started and is replaced by each update.
     */
    public DeviceInstallationStatus getInstallationStatus() {
        synchronized (installationStatusLock) {
            return installationStatus;
        }
    }

    Task<Void> setupSequenceAsync(final CancellationToken finalCt, final String finalPassword) {
        // Created per call, so progress restarts at 0 on each run; it is touched only by
        // continuations that run one after another.
        final ProgressCalculator progress = new ProgressCalculator(NUMBER_OF_INSTALLATION_STEPS);
        // Reports 0% for preparation before the first asynchronous call, so observers see the
        // sequence has begun.
        setInstallationStatusOngoing(0, DeviceInstallationTask.PREPARATION);
        return multiPortMultiViewPreparation.readMultiPortMultiViewStatusAsync(installationInstruction, deviceInstallationData, finalCt)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // Progress advances before each step starts, so the percentage counts the
                        // steps begun and the task field names the step now running. The first
                        // step reports 1 * 100 / 13 = 7.
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.DNS_INSTALLATION);
                        return dnsInstallation.installDnsAsync(installationInstruction, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.TIME_INSTALLATION);
                        return timeInstallation.installTimeAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        // A checked exception thrown here, other than DeviceInstallationException,
                        // reaches the final continuation and is wrapped in a RuntimeException.
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.CAPTURE_FREQUENCY_INSTALLATION);
                        return captureFrequencyInstallation.installCaptureFrequencyAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.WEB_GUI_PARAMETERS_INSTALLATION);
                        return webGuiParametersInstallation.setParametersAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.AUDIO_INSTALLATION);
                        return audioInstallation.installAudioAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.STORAGE_INSTALLATION);
                        return storageInstallation.installStorageAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.STREAM_PROFILES_INSTALLATION);
                        return streamProfileInstallation.installStreamProfilesAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.VMD_INSTALLATION);
                        return vmdInstallation.installVmdAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.DOOR_STATION_NOTIFICATION);
                        return doorStationNotificationInstallation.installDoorStationNotificationAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.ACTION_RULES_INSTALLATION);
                        return actionRulesInstallation.installActionRulesAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.REMOTE_ACCESS_INSTALLATION);
                        // The step is still counted in progress, so the percentages stay the same
                        // whether or not remote access is installed.
                        if (!deviceInstallationData.isRemoteAccessPossible()) {
                            AxisLog.i("Skip remote access installation for device: " + String.valueOf(installationInstruction));
                            // A completed null task lets the chain go on to the user step.
                            return Task.forResult(null);
                        }
                        return remoteAccessInstallation.installRemoteAccessAsync(installationInstruction, deviceInstallationData, finalCt);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        setInstallationStatusOngoing(progress.advance().getProgress(), DeviceInstallationTask.USER_INSTALLATION);
                        // This step is the only one that receives the password. With 12 advances
                        // it reports 1200 / 13 = 92%; completion is signalled by the done status,
                        // not by 100%.
                        return userInstallation.installUsersAsync(installationInstruction, deviceInstallationData, finalPassword, finalCt);
                    }
                })
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // continueWithTask runs for success, fault and cancellation alike, so
                        // every outcome of the chain arrives here.
                        if (task.isFaulted()) {
                            Exception error = task.getError();
                            // DeviceInstallationException is the expected step failure. It becomes
                            // a failed status and the returned task succeeds, so callers learn of
                            // the failure through the status rather than the task.
                            if (error instanceof DeviceInstallationException) {
                                setInstallationStatusFailed((DeviceInstallationException) error);
                                return Task.forResult((Void) null); // the error has been handled
                            }
                            // The status then stays at the last ongoing value, with no failed
                            // status published.
                            if (error instanceof RuntimeException) {
                                // Unexpected RuntimeExceptions should be re-thrown. Pass on unhandled exception.
                                return task;
                            }
                            // Throwing inside the continuation faults the returned task with this
                            // RuntimeException, keeping the original error as the cause.
                            throw new RuntimeException("Programming error, exception of wrong type: " + error.getClass(), task.getError());
                        }

                        // After a cancellation the status also stays at the last ongoing value,
                        // and observers get no further notification.
                        if (task.isCancelled()) {
                            // Pass on the cancellation; the remaining steps did not run.
                            return task;
                        }

                        // Reached only when no step faulted or was cancelled.
                        setInstallationStatusDone();
                        return Task.forResult((Void) null);
                    }
                });
    }

    /**
     * Records the running step and its percentage for the device's serial number, then notifies
     * observers.
     */
    private void setInstallationStatusOngoing(int progress, DeviceInstallationTask task) {
        setInstallationStatus(DeviceInstallationStatus.createOngoingInstallationStatus(installationInstruction.getSerialNumber(), progress, task));
    }

    /**
     * Reached only from the final continuation after every step has succeeded.
     */
    private void setInstallationStatusDone() {
        setInstallationStatus(DeviceInstallationStatus.createSuccessfulInstallationStatus(installationInstruction.getSerialNumber()));
    }

    private void setInstallationStatusFailed(DeviceInstallationException installationException) {
        // The lock spans both the read of the current status and the write, so the failed status
        // records the task of the step that was running. setInstallationStatus takes the same lock
        // again, which Java monitors allow.
        synchronized (installationStatusLock) {
            setInstallationStatus(DeviceInstallationStatus.createFailedInstallationStatus(installationInstruction.getSerialNumber(), installationException, installationStatus.getTask()));
        }
    }

    private void setInstallationStatus(DeviceInstallationStatus installationStatus) {
        synchronized (installationStatusLock) {
            this.installationStatus = installationStatus;
            // Observable sends nothing unless setChanged comes first.
            setChanged();
            // Observers run on the calling thread while the lock is held, so another thread
            // calling getInstallationStatus waits until they return.
            notifyObservers(this.installationStatus);
        }
    }

    /**
     * Tracks the current step out of stepCount and turns it into a whole percentage by integer
     * division.
     */
    private static class ProgressCalculator {

        private final int stepCount;
        private int currentStep = 0;

        ProgressCalculator(int stepCount) {
            this.stepCount = stepCount;
        }

        ProgressCalculator advance() {
            // Example: from step 3, advance sets step 4, which with 13 steps gives 400 / 13 = 30.
            return setCurrentStep(currentStep + 1);
        }

        ProgressCalculator setCurrentStep(int currentStep) {
            // Steps may repeat but never decrease.
            if (currentStep < this.currentStep) {
                throw new IllegalArgumentException("Progress cannot go backwards");
            }
            // Valid steps run from 0 to stepCount - 1, so the percentage stays below 100.
            if (currentStep >= stepCount) {
                throw new IllegalArgumentException("Progress cannot be higher than 100%");
            }
            this.currentStep = currentStep;
            return this;
        }

        int getProgress() {
            // Multiplying before dividing keeps the precision: step 5 of 13 gives 500 / 13 = 38,
            // whereas 5 / 13 * 100 would give 0.
            return (currentStep * 100) / stepCount;
        }
    }
}
