/*
 * Removes the recording action rules that earlier installations left on a device for the video
 * sources about to be installed. cleanupRecordingActionRulesAsync reads all action rules and keeps
 * those whose names ActionRuleNaming recognises for any instructed source index. It then deletes
 * them one at a time: first the rule, then its primary action configuration, then its failover
 * configuration when there is one. Every step is chained with onSuccessTask, so a failure or
 * cancellation skips the remaining deletions and shows up in the returned task.
 */
package com.dortedex.acc.setup.installation.actionrules;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

class ActionRulesCleanup {
    private final ActionClient actionClient;

    ActionRulesCleanup() {
        this(new ActionClient());
    }

    /**
     * Takes the client used for all device calls; the no-argument constructor supplies a new
     * ActionClient.
     */
    ActionRulesCleanup(ActionClient actionClient) {
        this.actionClient = actionClient;
    }

    public Task<Void> cleanupRecordingActionRulesAsync(final DeviceInstallationInstruction deviceInstallationInstruction,
                                                       final DeviceInstallationData deviceInstallationData,
                                                       final CancellationToken ct) {
        final VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
        // Only the keys of the video source map are used here, as the indices that rule names are
        // matched against.
        final Set<Integer> videoSourceIndices = deviceInstallationInstruction.getVideoSources().keySet();
        final MultiPortMultiViewStatus multiPortMultiViewStatus = deviceInstallationData.getMultiPortMultiViewStatus();
        // Filtering and deletion run only after the rule list has been fetched successfully.
        return actionClient.getActionRulesAsync(vapixDevice, ct)
                .onSuccessTask(new Continuation<List<VapixActionRule>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<List<VapixActionRule>> task) {
                        List<VapixActionRule> rules = task.getResult();
                        // The serial number is passed on because name matching may require it as a
                        // suffix.
                        final List<VapixActionRule> filteredRules = filterRecordingActionRules(rules, videoSourceIndices, multiPortMultiViewStatus, vapixDevice.getSerialNumber());
                        return removeActionRulesAndActionConfigurationsAsync(vapixDevice, filteredRules, ct);
                    }
                });
    }

    /**
     * Null indices are skipped because isRecordingActionRuleName unboxes the index. A rule is
     * added once, even if it matches several indices.
     */
    private List<VapixActionRule> filterRecordingActionRules(List<VapixActionRule> actionRules, final Collection<Integer> videoSourceIndexes, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialNumber) {
        List<VapixActionRule> filteredActionRules = new ArrayList<>();
        for (VapixActionRule actionRule : actionRules) {
            for (Integer videoSourceIndex : videoSourceIndexes) {
                if (videoSourceIndex != null && ActionRuleNaming.isRecordingActionRuleName(actionRule.getName(), videoSourceIndex, multiPortMultiViewStatus, serialNumber)) {
                    filteredActionRules.add(actionRule);
                    break;
                }
            }
        }
        return filteredActionRules;
    }

    private Task<Void> removeActionRulesAndActionConfigurationsAsync(VapixDevice vapixDevice, List<VapixActionRule> actionRules, final CancellationToken ct) {
        // Starts from a completed task, so an empty rule list yields a task that is already done.
        Task<Void> lastTask = Task.forResult(null);
        for (final VapixActionRule vapixActionRule : actionRules) {
            // Each deletion starts only after the previous one succeeded, so rules are removed in
            // list order.
            lastTask = lastTask.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) {
                    return removeActionRuleAndActionConfigurationsAsync(vapixDevice, vapixActionRule, ct);
                }
            });
        }
        return lastTask;
    }

    private Task<Void> removeActionRuleAndActionConfigurationsAsync(final VapixDevice vapixDevice, final VapixActionRule actionRule, final CancellationToken cancellationToken) {
        return actionClient.removeActionRuleAsync(actionRule.getId(), vapixDevice, cancellationToken)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // The primary action configuration is removed only after the rule that
                        // refers to it has been removed.
                        return actionClient.removeActionConfigurationAsync(actionRule.getPrimaryAction(), vapixDevice, cancellationToken);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        Integer failoverAction = actionRule.getFailoverAction();
                        // A null failover action means the rule has no failover, and nothing more
                        // is removed.
                        if (failoverAction != null)
                            return actionClient.removeActionConfigurationAsync(failoverAction, vapixDevice, cancellationToken);
                        return Task.forResult(null);
                    }
                });
    }
}
