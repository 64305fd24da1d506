/*
 * Drives an installation for a list of devices as a chain of Bolts tasks and publishes an
 * InstallationStatus to its observers at every change. The stages run in order: NVR setup,
 * remote-access preparation, all per-device install sequences in parallel, an optional blob save,
 * and finally DONE. Each stage change and each device-sequence status report replaces
 * currentStatus through the synchronized setInstallationStatus, which notifies observers on the
 * calling thread. The deviceInstallationDatas map, keyed by serial number, is shared by every
 * stage. The constructor already sets a NOT_STARTED status, so updates can always read the id and
 * device list from currentStatus.
 */
package com.dortedex.acc.setup.installation;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.accws.AccWsBoltsClient;
import com.dortedex.acc.setup.installation.nvr.NvrDeviceInstallationInstruction;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.RemoteAccessManager;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.lib.vapix3.applications.ApplicationsClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

class Installation extends Observable {
    private final String id;
    private final List<DeviceInstallationInstruction> deviceInstallationInstructions;
    /**
     * One entry per serial number; duplicate serials in the instructions share a single entry.
     * Stages and sequences read and modify these same objects.
     */
    private final Map<String, DeviceInstallationData> deviceInstallationDatas;
    private final String password;

    private InstallationStatus currentStatus;

    private final DeviceInstallSequenceFactory installSequenceFactory;
    private final RemoteAccessPreparation remoteAccessPreparation;
    private final AccWsBoltsClient accWsClient;
    private final ApplicationsClient applicationsClient;

    private final Observer DEVICE_INSTALLATION_STATUS_OBSERVER = new Observer() {
        @Override
        public void update(Observable observable, Object deviceInstallationStatus) {
            // Passes this installation's own id, not anything taken from the reporting sequence.
            Installation.this.updateStatusWithDeviceStatusChange(id, (DeviceInstallationStatus) deviceInstallationStatus);
        }
    };

    Installation(String id, List<DeviceInstallationInstruction> deviceInstallationInstructions, String password) {
        // Uses default collaborators; the longer constructor lets them be injected.
        this(id, deviceInstallationInstructions, password, new DeviceInstallSequenceFactory(), new RemoteAccessPreparation(), new AccWsBoltsClient(), new ApplicationsClient());
    }

    Installation(String id,
                 List<DeviceInstallationInstruction> deviceInstallationInstructions,
                 String password,
                 DeviceInstallSequenceFactory installSequenceFactory,
                 RemoteAccessPreparation remoteAccessPreparation,
                 AccWsBoltsClient accWsClient,
                 ApplicationsClient applicationsClient) {
        this.id = id;
        this.deviceInstallationInstructions = deviceInstallationInstructions;
        this.deviceInstallationDatas = createInstallationDatas(deviceInstallationInstructions);
        this.password = password;
        this.installSequenceFactory = installSequenceFactory;
        this.remoteAccessPreparation = remoteAccessPreparation;
        this.accWsClient = accWsClient;
        this.applicationsClient = applicationsClient;

        // No observers can be attached yet, so this only seeds currentStatus for later updates.
        setInstallationStatus(createInitialStatus(id, deviceInstallationInstructions));
    }

    Task<InstallationStatus> installAsync() {
        AxisLog.i("Installing using the following: " + deviceInstallationInstructions);

        updateStatusWithTask(InstallationTask.INSTALL_NVR);
        // Each onSuccessTask stage runs only if the previous one succeeded. A fault or
        // cancellation skips straight to the final continueWithTask.
        return installNvrsAsync(deviceInstallationInstructions, deviceInstallationDatas, password)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        updateStatusWithTask(InstallationTask.PREPARE_REMOTE_ACCESS);
                        return remoteAccessPreparation.prepareForRemoteAccessInstallationAsync(deviceInstallationDatas);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        updateStatusWithTask(InstallationTask.INSTALL_DEVICES);
                        return installDevicesAsync();
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        // Whether the blob is saved depends only on the first instruction's
                        // remote-access flag. Its data entry exists because the map was built from
                        // the same list.
                        DeviceInstallationInstruction deviceInstructionToCheckSaveBlob = deviceInstallationInstructions.get(0);
                        boolean canDeviceDoRemoteAccess = deviceInstallationDatas.get(deviceInstructionToCheckSaveBlob.getSerialNumber()).isRemoteAccessPossible();

                        if (!isAnyDeviceSuccessfullyInstalled(currentStatus) || !canDeviceDoRemoteAccess) {
                            // Returning null completes this stage with a null result, so the chain
                            // proceeds to DONE without saving.
                            return null;
                        }

                        updateStatusWithTask(InstallationTask.SAVE_BLOB);
                        return saveBlobAsync();
                    }
                })
                .continueWithTask(new Continuation<Void, Task<InstallationStatus>>() {
                    @Override
                    public Task<InstallationStatus> then(Task<Void> task) throws Exception {
                        // DONE is published on every outcome, including fault and cancellation.
                        updateStatusWithTask(InstallationTask.DONE);

                        // Only RuntimeException faults and cancellation reach the caller. A fault
                        // of another type falls through and is reported as a success carrying the
                        // current status. For example, a failure with IllegalStateException faults
                        // the returned task, while one with a checked exception yields
                        // Task.forResult(status).
                        if (task.isFaulted() && task.getError() instanceof RuntimeException) {
                            return task.cast();
                        }

                        if (task.isCancelled()) {
                            return task.cast();
                        }

                        return Task.forResult(getCurrentStatus());
                    }
                });
    }

    private Map<String, DeviceInstallationData> createInstallationDatas(List<DeviceInstallationInstruction> deviceInstallationInstructions) {
        Map<String, DeviceInstallationData> map = new HashMap<>();
        for (DeviceInstallationInstruction deviceInstructions : deviceInstallationInstructions) {
            map.put(deviceInstructions.getSerialNumber(), new DeviceInstallationData());
        }

        return map;
    }

    InstallationStatus getCurrentStatus() {
        return currentStatus;
    }

    private Task<Void> installNvrsAsync(List<DeviceInstallationInstruction> deviceInstallationInstructions, Map<String, DeviceInstallationData> deviceInstallationDatas, String password) {
        // Each NVR sequence gets its own fresh token, which nothing cancels. whenAll completes
        // once all have finished and is faulted if any one faulted.
        Set<NvrDeviceInstallationInstruction> nvrDevices = NvrDeviceInstallationInstruction.getNvrDevices(deviceInstallationInstructions);

        List<Task<Void>> tasks = new ArrayList<>();
        for (NvrDeviceInstallationInstruction nvrInstruction : nvrDevices) {
            NvrInstallationSequence sequence = new NvrInstallationSequence(nvrInstruction);
            tasks.add(sequence.setupSequenceAsync(deviceInstallationDatas, password, new CancellationTokenSource().getToken(), nvrInstruction.getSerialNumber()));
        }

        return Task.whenAll(tasks);
    }

    private Task<Void> installDevicesAsync() {
        List<Task<Void>> tasks = new ArrayList<>();
        // All device sequences start without waiting for each other; the whenAll below completes
        // when every one has finished.
        for (int i = 0; i < deviceInstallationInstructions.size(); i++) {
            final DeviceInstallationInstruction deviceInstallationInstruction = deviceInstallationInstructions.get(i);
            final String serialNumber = deviceInstallationInstructions.get(i).getSerialNumber();
            final DeviceInstallationData installationData = deviceInstallationDatas.get(serialNumber);
            // Records the certificate manager's fingerprint for this serial in the shared data
            // before the sequence starts.
            updateInstallationDataWithFingerprint(serialNumber, installationData);

            tasks.add(installDeviceAsync(deviceInstallationInstruction, installationData, password)
                    .onSuccess(new Continuation<Void, Void>() {
                        @Override
                        public Void then(Task<Void> task) throws Exception {
                            // Runs only when this device's sequence succeeded.
                            updateBlobFingerprints(serialNumber, installationData);
                            return null;
                        }
                    }));
        }

        return Task.whenAll(tasks);
    }

    private Task<Void> installDeviceAsync(DeviceInstallationInstruction deviceInstallationInstruction, DeviceInstallationData deviceInstallationData, String password) {
        final DeviceInstallSequence deviceInstallSequence = installSequenceFactory.newInstance(deviceInstallationInstruction, deviceInstallationData);
        deviceInstallSequence.addObserver(DEVICE_INSTALLATION_STATUS_OBSERVER);

        // The observer is removed on success, fault or cancellation, and the original task is
        // passed through unchanged.
        return deviceInstallSequence.setupSequenceAsync(new CancellationTokenSource().getToken(), password).continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                deviceInstallSequence.deleteObserver(DEVICE_INSTALLATION_STATUS_OBSERVER);

                return task;
            }
        });
    }

    /**
     * Synchronized so that reading the current id and device statuses and replacing the status
     * happen as one step, even while device observers report from other threads.
     */
    private synchronized void updateStatusWithTask(InstallationTask installationTask) {
        setInstallationStatus(createInstallationStatus(getCurrentStatus().getId(), installationTask, getCurrentStatus().getDeviceInstallationStatuses()));
    }

    /**
     * Replaces only the entry whose serial matches and keeps the order. A report for a serial not
     * already in the list adds nothing.
     */
    private synchronized void updateStatusWithDeviceStatusChange(String id, DeviceInstallationStatus deviceInstallationStatus) {
        List<DeviceInstallationStatus> deviceInstallationStatuses = new ArrayList<>();
        for (DeviceInstallationStatus existingStatus : currentStatus.getDeviceInstallationStatuses()) {
            if (existingStatus.getDeviceSerial().equals(deviceInstallationStatus.getDeviceSerial())) {
                deviceInstallationStatuses.add(deviceInstallationStatus);
            } else {
                deviceInstallationStatuses.add(existingStatus);
            }
        }

        setInstallationStatus(createInstallationStatus(id, getCurrentStatus().getInstallationTask(), deviceInstallationStatuses));
    }

    private void updateInstallationDataWithFingerprint(String serial, DeviceInstallationData installationData) {
        installationData.setDeviceFingerprint(RemoteAccessManager.getCertificateManager().getDeviceFingerprint(serial));
    }

    private void updateBlobFingerprints(String serial, DeviceInstallationData installationData) {
        String fingerprint = RemoteAccessManager.getCertificateManager().getDeviceFingerprint(serial);
        String certificateFingerprint = installationData.getDeviceFingerprint();

        // Writes the data's fingerprint back only if it is non-null and differs from the
        // manager's. For example, if the manager holds A and the data ends with B after
        // installation, B is stored; if both hold A, nothing is written.
        if (certificateFingerprint != null && !TextUtils.equals(fingerprint, certificateFingerprint)) {
            RemoteAccessManager.getCertificateManager().storeDeviceFingerprint(serial, certificateFingerprint);
        }
    }

    /**
     * On success the returned date is stored via setBlobDate. On a fault it starts removing the
     * "RemoteAccess" application from every device and still resolves with null, so a failed save
     * never faults installAsync.
     */
    private Task<Void> saveBlobAsync() {
        return accWsClient.saveBlobAsync(SiteResourcesUrlHolder.getAccwsHost(), RemoteAccessManager.getBlobDate(), RemoteAccessManager.getCertificateManager().getBlobData())
                .onSuccess(new Continuation<Long, Long>() {
                    @Override
                    public Long then(Task<Long> task) {
                        RemoteAccessManager.setBlobDate(task.getResult());
                        return null;
                    }
                })
                .continueWithTask(new Continuation<Long, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Long> task) throws Exception {
                        // A fault from saveBlobAsync passes through onSuccess unchanged, so it is
                        // detected here; a cancellation is treated like success.
                        if (!task.isFaulted()) {
                            return null;
                        }

                        AxisLog.w("Save blob failed! Trying to delete remote access ACAPs for all devices");
                        deleteAllRemoteAccessAcapsAsync(deviceInstallationInstructions);

                        return null;
                    }
                });
    }

    private void deleteAllRemoteAccessAcapsAsync(List<DeviceInstallationInstruction> deviceInstallationInstructions) {
        // The removal tasks are started with one shared token and are not awaited; their outcome
        // is not observed.
        CancellationToken cancellationToken = new CancellationTokenSource().getToken();
        for (DeviceInstallationInstruction deviceInstallationInstruction : deviceInstallationInstructions) {
            applicationsClient.removeApplicationAsync(deviceInstallationInstruction.toVapixDevice(), "RemoteAccess", cancellationToken);
        }
    }

    /**
     * Reads the status current at the moment of the call, after all device sequences have
     * reported.
     */
    private boolean isAnyDeviceSuccessfullyInstalled(InstallationStatus installationStatus) {
        for (DeviceInstallationStatus deviceInstallationStatus : installationStatus.getDeviceInstallationStatuses()) {
            if (deviceInstallationStatus.getResult() == DeviceInstallationStatus.Result.SUCCESS) {
                return true;
            }
        }

        return false;
    }

    private InstallationStatus createInitialStatus(String id, List<DeviceInstallationInstruction> deviceInstallationInstructions) {
        List<DeviceInstallationStatus> deviceInstallationStatuses = new ArrayList<>();
        for (DeviceInstallationInstruction instruction : deviceInstallationInstructions) {
            deviceInstallationStatuses.add(DeviceInstallationStatus.createNotStartedInstallationStatus(instruction.getSerialNumber()));
        }

        return createInstallationStatus(id, InstallationTask.NOT_STARTED, deviceInstallationStatuses);
    }

    private InstallationStatus createInstallationStatus(String id, InstallationTask installationTask, List<DeviceInstallationStatus> deviceInstallationStatuses) {
        return new InstallationStatus(id, installationTask, computeTotalProgress(installationTask, deviceInstallationStatuses), deviceInstallationStatuses);
    }

    private int computeTotalProgress(InstallationTask task, Collection<DeviceInstallationStatus> statuses) {
        // An empty list counts as fully complete, which also avoids division by zero.
        if (statuses.size() == 0) {
            return 100;
        }

        int progress = 0;
        for (DeviceInstallationStatus status : statuses) {
            progress += status.getTotalProgress();
        }

        // Integer average that truncates. For example, devices at 100 and 55 give 155 / 2 = 77,
        // and devices at 100, 50 and 0 give 50.
        progress /= statuses.size();

        return progress;
    }

    private synchronized void setInstallationStatus(InstallationStatus installationStatus) {
        currentStatus = installationStatus;

        // Observable.notifyObservers does nothing unless the changed flag is set first. Observers
        // then run synchronously while this object's lock is held.
        setChanged();
        notifyObservers(currentStatus);
    }

    /**
     * Lets tests supply sequences through the injecting constructor.
     */
    static class DeviceInstallSequenceFactory {
        DeviceInstallSequence newInstance(DeviceInstallationInstruction deviceInstallationInstruction, DeviceInstallationData installationData) {
            return new DeviceInstallSequence(deviceInstallationInstruction, installationData);
        }
    }
}
