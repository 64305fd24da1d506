/*
 * Loads a camera's current configuration from the device and stores it in the local database. It
 * first fetches one combined set of device parameters. From that map it parses the
 * multi-port/multi-view status and the audio status, and it persists the raw parameters and the
 * audio status. It then fetches the action rules and derives the motion and continuous recording
 * status from their names and enabled flags. That status goes to the runtime camera record. A
 * per-call DeviceConfiguration holder carries the parsed multi-port status from the parameter step
 * to the rule-matching step. Nothing is returned to the caller, and failures are only logged.
 */
package com.dortedex.acc.configuration.camera;

import android.content.ContentResolver;
import android.content.ContentValues;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.DeviceParamDatabaseWriter;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.device.audio.AudioStatus;
import com.dortedex.acc.device.audio.AudioStatusDatabaseWriter;
import com.dortedex.acc.device.audio.AudioStatusParser;
import com.dortedex.acc.device.resolution.ResolutionParser;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.acc.helpers.UserRoleHelper;
import com.dortedex.acc.setup.installation.actionrules.ActionRuleNaming;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatusSimplifiedParser;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CameraConfigurationInfoClient {

    private final ActionClient actionClient;
    private final ParamClient paramClient;
    private final DeviceParamDatabaseWriter deviceParamDatabaseWriter;
    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;
    private final AudioStatusDatabaseWriter audioStatusDatabaseWriter;

    /**
     * Builds the default parameter and action clients, plus the three database writers, all
     * sharing the given ContentResolver.
     */
    public CameraConfigurationInfoClient(ContentResolver contentResolver) {
        this(new ParamClient(), new ActionClient(), new RuntimeCameraDatabaseWriter(contentResolver),
                new DeviceParamDatabaseWriter(contentResolver), new AudioStatusDatabaseWriter(contentResolver));
    }

    /**
     * Stores the given collaborators as they are, with no null checks, so each one can be replaced
     * independently.
     */
    public CameraConfigurationInfoClient(ParamClient paramClient, ActionClient actionClient, RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter,
                                         DeviceParamDatabaseWriter deviceParamDatabaseWriter, AudioStatusDatabaseWriter audioStatusDatabaseWriter) {
        this.paramClient = paramClient;
        this.actionClient = actionClient;
        this.runtimeCameraDatabaseWriter = runtimeCameraDatabaseWriter;
        this.deviceParamDatabaseWriter = deviceParamDatabaseWriter;
        this.audioStatusDatabaseWriter = audioStatusDatabaseWriter;
    }

    /**
     * Returns at once; the work runs as a Bolts task chain. The token comes from a local source
     * that is not kept anywhere, so nothing outside this method can cancel the chain.
     */
    public void loadCameraConfigurationAsync(final Camera camera, final String pairingCode) {
        AxisLog.d("Camera configuration loading is starting for: " + camera.getIdentifier());

        final CancellationToken ct = new CancellationTokenSource().getToken();
        final VapixDevice vapixDevice = getVapixDevice(camera, pairingCode);
        final DeviceConfiguration configurationHolder = new DeviceConfiguration();

        // onSuccessTask runs its body only if the parameter fetch succeeded; a fault skips both
        // the parsing and the rule fetch and reaches the final continuation as a faulted task.
        paramClient.getParametersAsync(vapixDevice, ct, getParametersToFetch(camera.getVideoSource())).onSuccessTask(new Continuation<Map<String,String>, Task<List<VapixActionRule>>>() {
            @Override
            public Task<List<VapixActionRule>> then(Task<Map<String, String>> task) throws InvalidServerResponseVapixException {
                final Map<String, String> paramsResult = task.getResult();

                // Parsed before the rules are fetched because the rule-name checks in
                // saveConfigurationInfo need this status to recognise the camera's rules.
                final MultiPortMultiViewStatus multiPortMultiViewStatus = MultiPortMultiViewStatusSimplifiedParser.parseMultiPortMultiViewStatus(paramsResult);
                configurationHolder.setMultiPortMultiViewStatus(multiPortMultiViewStatus);

                // Raw parameters are written keyed by serial number, independent of whether the
                // later rule fetch succeeds.
                deviceParamDatabaseWriter.update(paramsResult, camera.getSerialNumber());

                int videoSource = camera.getVideoSource();
                String serialNumber = camera.getSerialNumber();
                AudioStatus audioStatus = AudioStatusParser.parseAudioStatus(videoSource, paramsResult);
                audioStatusDatabaseWriter.writeAudioStatus(audioStatus, serialNumber, videoSource);

                // Returning the rule task makes the next continuation wait for it; an exception
                // thrown above in this body faults the chain instead.
                return actionClient.getActionRulesAsync(vapixDevice, ct);
            }
        }).continueWith(new Continuation<List<VapixActionRule>, Void>() {
            @Override
            public Void then(Task<List<VapixActionRule>> task) {
                // continueWith runs on both success and failure, so the failure check lives inside
                // saveConfigurationInfo.
                saveConfigurationInfo(task, camera, configurationHolder);
                return null;
            }
        });
    }

    /**
     * Unions the parameter names required by the three parsers; the set drops names they share,
     * and the returned view cannot be modified.
     */
    private static Set<String> getParametersToFetch(int videoSourceIndex) {
        final Set<String> parameters = new HashSet<>();
        parameters.addAll(MultiPortMultiViewStatusSimplifiedParser.MULTI_PORT_MULTI_VIEW_PARAMETERS);
        parameters.addAll(ResolutionParser.RESOLUTION_PARAMETERS);
        parameters.addAll(AudioStatusParser.getAudioStatusParameters(videoSourceIndex));
        return Collections.unmodifiableSet(parameters);
    }

    /**
     * The user role is converted to its string form, and the pairing code is passed through
     * unchanged alongside address, port and serial number.
     */
    private VapixDevice getVapixDevice(Camera camera, String pairingCode) {
        return new VapixDevice(camera.getAddress(), camera.getPort(), UserRoleHelper.toString(camera.getUserRole()), pairingCode, camera.getSerialNumber());
    }

    private void saveConfigurationInfo(Task<List<VapixActionRule>> task, Camera camera, DeviceConfiguration configurationHolder) {
        // A fault from either step stops here without writing recording status, but parameters and
        // audio status may already have been saved if the first step succeeded.
        if(task.isFaulted()) {
            AxisLog.d("Camera configuration loading failed for: " + camera.getIdentifier());
            return;
        }

        // Each status stays NO_ACTION_RULE unless a rule with a matching name is found.
        RecordingStatus motionRecordingStatus = RecordingStatus.NO_ACTION_RULE;
        RecordingStatus continuousRecordingStatus = RecordingStatus.NO_ACTION_RULE;

        // A null or empty result leaves both statuses at NO_ACTION_RULE, and that is still written
        // to the database.
        final List<VapixActionRule> actionRules = task.getResult();
        if(actionRules != null && !actionRules.isEmpty()){
            boolean motionExists = false;
            boolean motionEnabled = false;

            // The continuous check runs first, so a name matching both checks counts only as
            // continuous. For continuous, the last matching rule decides. For motion, any enabled
            // rule wins: one disabled and one enabled motion rule give ENABLED.
            for(VapixActionRule rule : actionRules) {
                if(ActionRuleNaming.isContinuousRecordingActionRuleName(rule.getName(), camera.getVideoSource(), configurationHolder.getMultiPortMultiViewStatus(), camera.getSerialNumber())) {
                    continuousRecordingStatus = rule.isEnabled() ? RecordingStatus.ENABLED : RecordingStatus.DISABLED;
                }
                else if (ActionRuleNaming.isMotionRecordingActionRuleName(rule.getName(), camera.getVideoSource(), configurationHolder.getMultiPortMultiViewStatus(), camera.getSerialNumber())){
                    motionEnabled = motionEnabled || rule.isEnabled();
                    motionExists = true;
                }
            }

            // Motion is DISABLED only when at least one motion rule exists and none of them is
            // enabled.
            if(motionExists) {
                motionRecordingStatus = motionEnabled ? RecordingStatus.ENABLED : RecordingStatus.DISABLED;
            }
        }

        saveInfoToDb(camera, motionRecordingStatus, continuousRecordingStatus);
        AxisLog.d("Camera configuration loading finished successfully for: " + camera.getIdentifier() + " "
                + "motion: " + RecordingStatus.ENABLED.equals(motionRecordingStatus)
                + " continuous: " + RecordingStatus.ENABLED.equals(continuousRecordingStatus));
    }

    /**
     * Writes only the two status columns plus the local camera id, updating the runtime row with
     * that same id.
     */
    private void saveInfoToDb(Camera camera, RecordingStatus motionRecordingStatus, RecordingStatus continuousRecordingStatus) {
        ContentValues cameraValues = new ContentValues();
        cameraValues.put("my_axis_camera_id", camera.getMyAxisCameraLocalDatabaseId());

        cameraValues.put("motion_recording_status", motionRecordingStatus.getValue());
        cameraValues.put("continuous_recording_status", continuousRecordingStatus.getValue());

        runtimeCameraDatabaseWriter.updateAsync(cameraValues, camera.getMyAxisCameraLocalDatabaseId());
    }

    /**
     * Mutable holder created once per load call. The getter is used only in the rule loop, which
     * runs only after the parameter step has set the value.
     */
    private static class DeviceConfiguration {
        private MultiPortMultiViewStatus multiPortMultiViewStatus;

        void setMultiPortMultiViewStatus(MultiPortMultiViewStatus m) {
            multiPortMultiViewStatus = m;
        }

        MultiPortMultiViewStatus getMultiPortMultiViewStatus() {
            return multiPortMultiViewStatus;
        }
    }

}
