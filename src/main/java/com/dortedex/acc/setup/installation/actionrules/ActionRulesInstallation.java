/*
 * Installs recording action rules on a device in three sequential phases. It removes earlier
 * recording rules through ActionRulesCleanup, fetches action templates and event conditions
 * through ActionRulesPreparation, then adds rules per video source. For each source with usable
 * storage it adds, in order, a high-quality motion rule, a continuous rule and, when allowed, a
 * low-quality motion rule. Each rule needs an action configuration, which is added first, and the
 * rule references the configuration id that the device returns. All device work runs in one Bolts
 * chain, so a failure stops every later step.
 */
package com.dortedex.acc.setup.installation.actionrules;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.streamprofile.DefaultStreamProfilesHelper;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.InstallationStorageInfo;
import com.dortedex.acc.setup.installation.InstallationVideoSource;
import com.dortedex.acc.setup.installation.StorageType;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionConfiguration;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.lib.vapix3.action.VapixActionTemplate;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.Collection;
import java.util.List;

public class ActionRulesInstallation {
    private final ActionClient actionClient;
    private final ActionRulesCleanup actionRulesCleanup;
    private final ActionRulesPreparation actionRulesPreparation;

    /**
     * Buffer values passed to motion recording configurations; continuous recording gets 0 for
     * both.
     */
    private static final int DEFAULT_MOTION_SETTING_PRE_BUFFER = 5000;
    private static final int DEFAULT_MOTION_SETTING_POST_BUFFER = 30000;

    /**
     * Names given to the action configurations; the rule names come from the info builder passed
     * with each rule.
     */
    private static final String DEFAULT_HIGH_MOTION_ACTION_CONFIGURATION_NAME = "ACC_MotionAction";
    private static final String DEFAULT_LOW_MOTION_ACTION_CONFIGURATION_NAME = "ACC_LowAction";
    private static final String DEFAULT_CONTINUOUS_ACTION_CONFIGURATION_NAME = "ACC_ContinuousAction";

    /**
     * Default wiring; the second constructor accepts the collaborators so they can be replaced.
     */
    public ActionRulesInstallation() {
        this(new ActionClient(), new ActionRulesCleanup(), new ActionRulesPreparation());
    }

    public ActionRulesInstallation(ActionClient actionClient, ActionRulesCleanup actionRulesCleanup, ActionRulesPreparation actionRulesPreparation) {
        this.actionClient = actionClient;
        this.actionRulesCleanup = actionRulesCleanup;
        this.actionRulesPreparation = actionRulesPreparation;
    }

    /**
     * Returns a task that completes after cleanup, preparation and installation have all run; the
     * cancellation token is passed to every device call.
     */
    public Task<Void> installActionRulesAsync(final DeviceInstallationInstruction deviceInstallationInstruction,
                                              final DeviceInstallationData deviceInstallationData,
                                              final CancellationToken ct) {
        final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
        return actionRulesCleanup.cleanupRecordingActionRulesAsync(deviceInstallationInstruction, deviceInstallationData, ct)
                .onSuccessTask(new Continuation<Void, Task<Pair<List<VapixActionTemplate>, List<VapixTopic>>>>() {
                    @Override
                    public Task<Pair<List<VapixActionTemplate>, List<VapixTopic>>> then(Task<Void> task) {
                        return actionRulesPreparation.getTemplatesAndConditionsAsync(vapixDevice, ct);
                    }
                })
                .onSuccessTask(new Continuation<Pair<List<VapixActionTemplate>, List<VapixTopic>>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Pair<List<VapixActionTemplate>, List<VapixTopic>>> task) {
                        // The pair carries the templates first and the event instances second, as
                        // ActionRulesPreparation assembles it.
                        List<VapixActionTemplate> actionTemplates = task.getResult().first;
                        List<VapixTopic> eventInstances = task.getResult().second;
                        return installActionRulesForRecordingAsync(deviceInstallationInstruction, deviceInstallationData, actionTemplates, eventInstances, ct);
                    }
                })
                .continueWith(new TranslateErrorContinuation<ActionRulesInstallationException>(ActionRulesInstallationException.class) {
                    @Override
                    protected ActionRulesInstallationException createException(Exception e) {
                        return new ActionRulesInstallationException("Failed to install action rules", e);
                    }
                });
    }

    /**
     * Chains the work for every video source onto one task, so sources are processed one after
     * another in the order the map returns its values, and a failed source stops those after it.
     * With no video sources, or none with storage, the returned task is already complete.
     */
    private Task<Void> installActionRulesForRecordingAsync(final DeviceInstallationInstruction deviceInstallationInstruction,
                                                           final DeviceInstallationData deviceInstallationData,
                                                           final List<VapixActionTemplate> templates,
                                                           final Collection<VapixTopic> availableConditions,
                                                           final CancellationToken ct) {
        Task<Void> lastTask = Task.forResult(null);
        for (InstallationVideoSource deviceVideoSource : deviceInstallationInstruction.getVideoSources().values()) {
            final int videoSourceIndex = deviceVideoSource.getIndex();
            InstallationStorageInfo storageInfo = deviceVideoSource.getStorageInfo();
            // A source whose storage type is NVR records to the network share from the
            // installation data instead; that value may be null, and then the source is skipped
            // like one without storage.
            if (storageInfo != null && storageInfo.getStorageType() == StorageType.NVR)
                storageInfo = deviceInstallationData.getNetworkShareStorageInfo();

            // Skipping a source only logs; it does not fail the installation.
            if (storageInfo == null) {
                AxisLog.i(deviceInstallationInstruction.getAddress() + ":" + deviceInstallationInstruction.getPort() +
                        ", " + deviceVideoSource + " doesn't have any valid storage. Skip action rules installation for that video source.");
                continue;
            }

            AxisLog.i("Create action rules for video source: " + deviceInstallationInstruction.getAddress() + ":" + deviceInstallationInstruction.getPort() + ", " + deviceVideoSource);
            // The disk id chooses the storage the recordings go to and is passed to both the
            // configuration and the rule.
            final String storageId = storageInfo.getDiskId();
            // The flag is true only when the device is not in multiple view; it is passed as the
            // enabled flag for both motion rules of this source.
            final boolean enableMotionDetectionRules = !deviceInstallationData.getMultiPortMultiViewStatus().isMultipleView();
            // The three rules of one source are added in a fixed order: high motion, continuous,
            // then low motion if required.
            lastTask = lastTask
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws ActionRulesInstallationException {
                            return configureAndAddMotionActionRuleAsync(deviceInstallationInstruction, deviceInstallationData.getMultiPortMultiViewStatus(), templates, availableConditions, videoSourceIndex, storageId, enableMotionDetectionRules, ct);
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return configureAndAddContinuousActionRuleAsync(deviceInstallationInstruction, deviceInstallationData.getMultiPortMultiViewStatus(), templates, availableConditions, videoSourceIndex, storageId, ct);
                        }
                    })
                    .onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            return configureAndAddLowActionRuleIfRequiredAsync(deviceInstallationInstruction, deviceInstallationData.getMultiPortMultiViewStatus(), templates, availableConditions, videoSourceIndex, storageId, enableMotionDetectionRules, ct);
                        }
                    });
        }
        return lastTask;
    }

    /**
     * High-quality motion recording uses the high stream profile from DefaultStreamProfilesHelper,
     * the motion buffers and a Vmd3ActionRuleInfoBuilder built with true.
     */
    private Task<Void> configureAndAddMotionActionRuleAsync(final DeviceInstallationInstruction deviceInstallationInstruction,
                                                            final MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                            final List<VapixActionTemplate> templates,
                                                            final Collection<VapixTopic> availableConditions,
                                                            final int videoSourceIndex,
                                                            final String storageId,
                                                            final boolean enableMotionDetectionRules,
                                                            final CancellationToken ct) throws ActionRulesInstallationException {
        return configureAndAddActionRuleAsync(
                deviceInstallationInstruction,
                multiPortMultiViewStatus,
                DEFAULT_HIGH_MOTION_ACTION_CONFIGURATION_NAME,
                templates,
                availableConditions,
                DefaultStreamProfilesHelper.getHighStreamProfileName(multiPortMultiViewStatus.isMultipleView(), multiPortMultiViewStatus.isMultiplePort(), videoSourceIndex),
                videoSourceIndex,
                storageId,
                new Vmd3ActionRuleInfoBuilder(true),
                enableMotionDetectionRules,
                true,
                ct);
    }

    /**
     * Continuous recording uses the low stream profile, no buffers and the continuous name
     * builder, and its rule is always requested with actionRuleEnabled false.
     */
    private Task<Void> configureAndAddContinuousActionRuleAsync(final DeviceInstallationInstruction deviceInstallationInstruction,
                                                                final MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                                final List<VapixActionTemplate> templates,
                                                                final Collection<VapixTopic> availableConditions,
                                                                final int videoSourceIndex,
                                                                final String storageId,
                                                                final CancellationToken ct) throws ActionRulesInstallationException {
        return configureAndAddActionRuleAsync(
                deviceInstallationInstruction,
                multiPortMultiViewStatus,
                DEFAULT_CONTINUOUS_ACTION_CONFIGURATION_NAME,
                templates,
                availableConditions,
                DefaultStreamProfilesHelper.getLowStreamProfileName(multiPortMultiViewStatus.isMultipleView(), multiPortMultiViewStatus.isMultiplePort(), videoSourceIndex),
                videoSourceIndex,
                storageId,
                new ContinuousActionRuleInfoBuilder(),
                false,
                false,
                ct);
    }

    /**
     * Adds the low-quality motion rule with the low stream profile. When isMultiStreamSupported is
     * false it returns a completed task without any device call.
     */
    private Task<Void> configureAndAddLowActionRuleIfRequiredAsync(final DeviceInstallationInstruction deviceInstallationInstruction,
                                                                   final MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                                   final List<VapixActionTemplate> templates,
                                                                   final Collection<VapixTopic> availableConditions,
                                                                   final int videoSourceIndex,
                                                                   final String storageId,
                                                                   final boolean enableMotionDetectionRules,
                                                                   final CancellationToken ct) throws ActionRulesInstallationException {
        if (!isMultiStreamSupported(multiPortMultiViewStatus, videoSourceIndex)) {
            return Task.forResult(null);
        }

        return configureAndAddActionRuleAsync(
                deviceInstallationInstruction,
                multiPortMultiViewStatus,
                DEFAULT_LOW_MOTION_ACTION_CONFIGURATION_NAME,
                templates,
                availableConditions,
                DefaultStreamProfilesHelper.getLowStreamProfileName(multiPortMultiViewStatus.isMultipleView(), multiPortMultiViewStatus.isMultiplePort(), videoSourceIndex),
                videoSourceIndex,
                storageId,
                new Vmd3ActionRuleInfoBuilder(false),
                enableMotionDetectionRules,
                true,
                ct);
    }

    /**
     * Builds the configuration synchronously. If the templates lack the supported recording token,
     * the factory throws ActionRulesInstallationException; because this runs inside a
     * continuation, Bolts turns that into a faulted chain. The configuration is added first, and
     * the rule is built and added only with the id the device returns, because the rule refers to
     * the configuration by that id. isMotionRule only selects the buffers: true gives 5000 and
     * 30000, false gives 0 and 0.
     */
    private Task<Void> configureAndAddActionRuleAsync(final DeviceInstallationInstruction deviceInstallationInstruction,
                                                      final MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                      final String actionConfigurationName,
                                                      final List<VapixActionTemplate> templates,
                                                      final Collection<VapixTopic> availableConditions,
                                                      final String streamProfileName,
                                                      final int videoSourceIndex,
                                                      final String storageId,
                                                      final ActionRuleInfoBuilder ruleInfoBuilder,
                                                      final boolean actionRuleEnabled,
                                                      final boolean isMotionRule,
                                                      final CancellationToken ct) throws ActionRulesInstallationException {
        VapixActionConfiguration actionConfiguration = RecordingActionConfigurationFactory.
                createRecordingActionConfiguration(deviceInstallationInstruction,
                        multiPortMultiViewStatus,
                        actionConfigurationName,
                        templates,
                        streamProfileName,
                        storageId,
                        videoSourceIndex,
                        isMotionRule ? DEFAULT_MOTION_SETTING_PRE_BUFFER : 0,
                        isMotionRule ? DEFAULT_MOTION_SETTING_POST_BUFFER : 0);
        return addActionConfigurationAsync(
                deviceInstallationInstruction,
                actionConfiguration,
                ct)
                .onSuccessTask(new Continuation<Integer, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Integer> task) throws Exception {
                        // Unboxes the id assigned by the device, which ties the new rule to
                        // exactly this configuration.
                        int actionConfigurationId = task.getResult();
                        VapixActionRule actionRule = RecordingActionRuleFactory.
                                createRecordingActionRule(multiPortMultiViewStatus,
                                        availableConditions,
                                        ruleInfoBuilder,
                                        storageId,
                                        actionRuleEnabled,
                                        videoSourceIndex,
                                        actionConfigurationId);
                        return addActionRuleAsync(deviceInstallationInstruction, actionRule, ct);
                    }
                });
    }

    /**
     * Resolves the device from the instruction on each call and returns the id the device assigns
     * to the new configuration.
     */
    private Task<Integer> addActionConfigurationAsync(final DeviceInstallationInstruction deviceInstallationInstruction, final VapixActionConfiguration actionConfiguration, final CancellationToken ct) {
        final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
        return actionClient.addActionConfigurationAsync(vapixDevice, actionConfiguration, ct);
    }

    private Task<Void> addActionRuleAsync(DeviceInstallationInstruction deviceInstallationInstruction, VapixActionRule actionRule, CancellationToken ct) {
        final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
        // makeVoid discards the result of adding the rule, so the chain stays Task<Void>.
        return actionClient.addActionRuleAsync(vapixDevice, actionRule, ct).makeVoid();
    }

    /**
     * True for index 0 or when the device is not in multiple view. Example: multiple view with
     * indices 0 and 1 adds the low rule only for 0, while single view adds it for every index.
     */
    private static boolean isMultiStreamSupported(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
        return videoSourceIndex == 0 || !multiPortMultiViewStatus.isMultipleView();
    }
}
