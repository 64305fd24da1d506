/*
 * Changes the enabled flag of a device's recording action rules, which it finds by name through
 * ActionRuleNaming for one video source, multi-view status and serial number. Each public method
 * first fetches every rule via ActionClient. It then chains the device calls with onSuccessTask,
 * so a failed or cancelled step skips the steps after it and the returned task carries that
 * outcome. A rule is changed by removing it by id and adding a copy. After the high-motion or
 * continuous rule is updated, the low-motion rule is enabled or disabled to match the resulting
 * combination.
 */
package com.dortedex.acc.configuration.camera.actionrules;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.actionrules.ActionRuleNaming;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionRule;

import java.util.ArrayList;
import java.util.List;

public class ActionRulesConfiguration {

    /**
     * Every device read and write in this class goes through this client; the package-private
     * constructor accepts a supplied one instead of a new ActionClient.
     */
    private final ActionClient actionClient;

    public ActionRulesConfiguration() {
        this(new ActionClient());
    }

    ActionRulesConfiguration(ActionClient actionClient) {
        this.actionClient = actionClient;
    }

    /**
     * Targets the high-motion rule; when that rule exists, the low-motion rule is then adjusted by
     * handleMotionLowRule.
     */
    public Task<Void> configureMotionRecordingActionRuleAsync(VapixDevice device, int videoSource,
                                                              MultiPortMultiViewStatus multiStatus,
                                                              boolean enabled,
                                                              CancellationToken ct) {

        return configureActionRuleAsync(device, videoSource, multiStatus, enabled, ActionRuleType.MOTION_HIGH_RECORDING, ct);
    }

    /**
     * Targets the continuous rule; the low-motion rule is adjusted afterwards in the same way as
     * for motion.
     */
    public Task<Void> configureContinuousRecordingActionRuleAsync(VapixDevice device, int videoSource,
                                                                  MultiPortMultiViewStatus multiStatus,
                                                                  boolean enabled,
                                                                  CancellationToken ct) {

        return configureActionRuleAsync(device, videoSource, multiStatus, enabled, ActionRuleType.CONTINUOUS_RECORDING, ct);
    }

    /**
     * Rewrites each recording rule for this source unchanged by removing it and adding the same
     * object back, one rule at a time. A null or empty rule list resolves to null with no device
     * calls.
     */
    public Task<Void> updateExistingActionRulesAsync(final VapixDevice device, final int videoSourceIndex, final MultiPortMultiViewStatus multiPortMultiViewStatus, final CancellationToken ct) {
        return actionClient.getActionRulesAsync(device, ct).onSuccessTask(new Continuation<List<VapixActionRule>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<VapixActionRule>> task) {
                List<VapixActionRule> allActionRules = task.getResult();
                if (allActionRules == null || allActionRules.size() == 0) {
                    AxisLog.d("No action rules found.");
                    return Task.forResult(null);
                }
                List<VapixActionRule> actionRules = filterRecordingActionRules(allActionRules, videoSourceIndex, multiPortMultiViewStatus, device.getSerialNumber());
                return removeAndAddActionRulesAsync(device, actionRules, ct);
            }
        });
    }

    /**
     * If no rule of the requested type matches, the task resolves to null and the low-motion rule
     * is not touched either.
     */
    private Task<Void> configureActionRuleAsync(final VapixDevice device, final int videoSourceIndex, final MultiPortMultiViewStatus multiPortMultiViewStatus, final boolean isEnabled, final ActionRuleType actionRuleType, final CancellationToken ct) {
        return actionClient.getActionRulesAsync(device, ct).onSuccessTask(new Continuation<List<VapixActionRule>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<List<VapixActionRule>> task) {
                final List<VapixActionRule> actionRules = task.getResult();
                VapixActionRule actionRule = getActionRule(actionRuleType, actionRules, videoSourceIndex, multiPortMultiViewStatus, device.getSerialNumber());
                Task<Void> configureActionRuleTask;
                if (actionRule != null) {
                    configureActionRuleTask = updateActionRuleAsync(actionRule, isEnabled, device, ct).onSuccessTask(new Continuation<Void, Task<Void>>() {
                        @Override
                        public Task<Void> then(Task<Void> task) throws Exception {
                            // actionRules is the list fetched before the update, so the toggled
                            // rule still shows its old flag there; that is why isEnabled and
                            // actionRuleType are passed in separately. This runs even when
                            // updateActionRuleAsync skipped the change because the flag already
                            // matched.
                            return handleMotionLowRule(device, videoSourceIndex, multiPortMultiViewStatus, isEnabled, actionRuleType, actionRules, ct);
                        }
                    });
                } else {
                    configureActionRuleTask = Task.forResult(null);
                }
                return configureActionRuleTask;
            }
        });
    }

    /**
     * Resolves to null without device calls when the rule already has the requested flag, so
     * repeated toggles cost nothing.
     */
    private Task<Void> updateActionRuleAsync(final VapixActionRule actionRule, final boolean isEnabled, final VapixDevice device, final CancellationToken ct) {
        if (actionRule.isEnabled() == isEnabled) {
            AxisLog.d("Will not update the action rule " + actionRule.getName() + " for device: " + device + " because enabled is already set to: " + isEnabled);
            return Task.forResult(null);
        }

        AxisLog.d("Configuring action rule: " + actionRule.getName() + "" + " for device: " + device);
        // The copy keeps id, name, primary and failover actions, start event and conditions; only
        // the enabled flag differs.
        final VapixActionRule updatedActionRule = new VapixActionRule(actionRule.getId(), actionRule.getName(), isEnabled, actionRule.getPrimaryAction(), actionRule.getFailoverAction(), actionRule.getStartEvent(), actionRule.getConditions());
        // The add runs only after the removal succeeds, so the device never holds the old and the
        // updated rule at the same time.
        return actionClient.removeActionRuleAsync(actionRule.getId(), device, ct).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                // makeVoid drops the add call's result so the chain stays Task<Void>.
                return actionClient.addActionRuleAsync(device, updatedActionRule, ct).makeVoid();
            }
        });
    }

    /**
     * If the low-motion rule is missing, nothing happens. If either of the other two is missing,
     * the low rule simply follows isEnabled. Otherwise the combined state decides.
     */
    private Task<Void> handleMotionLowRule(VapixDevice device, int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, boolean isEnabled, ActionRuleType actionRuleType, List<VapixActionRule> actionRules, CancellationToken ct) {
        VapixActionRule actionRuleLow = getActionRule(ActionRuleType.MOTION_LOW_RECORDING, actionRules, videoSourceIndex, multiPortMultiViewStatus, device.getSerialNumber());
        VapixActionRule actionRuleMotion = getActionRule(ActionRuleType.MOTION_HIGH_RECORDING, actionRules, videoSourceIndex, multiPortMultiViewStatus, device.getSerialNumber());
        VapixActionRule actionRuleContinuous = getActionRule(ActionRuleType.CONTINUOUS_RECORDING, actionRules, videoSourceIndex, multiPortMultiViewStatus, device.getSerialNumber());

        if(actionRuleLow == null) {
            AxisLog.d("Action rule ACC_Low didn't exist for: " + device);
            return Task.forResult(null);
        }

        if(actionRuleContinuous == null || actionRuleMotion == null) {
            // Either Motion or Continuous doesn't exist, continue with updating ACC_Low
            AxisLog.d("Either ACC_Motion or ACC_Continuous is missing, continue with updating ACC_Low.");
            return updateActionRuleAsync(actionRuleLow, isEnabled, device, ct);
        }

        // The motion and continuous rules are both known to be non-null here, which
        // getActionRuleStates needs because it reads their flags.
        final ActionRuleStates actionRuleStates = getActionRuleStates(actionRuleType, isEnabled, actionRuleMotion, actionRuleContinuous);

        // Low motion is enabled only when motion ends up on and continuous ends up off. For
        // example, motion turned on while the continuous rule is disabled gives
        // MOTION_TURNED_ON_WHILE_CONTINUOUS_OFF and enables the low rule, while turning continuous
        // on disables it.
        switch (actionRuleStates) {
            case CONTINUOUS_TURNED_ON:
            case MOTION_TURNED_ON_WHILE_CONTINUOUS_ON:
            case MOTION_TURNED_OFF:
                return disableMotionLowAsync(device, ct, actionRuleLow);
            case MOTION_TURNED_ON_WHILE_CONTINUOUS_OFF:
            case CONTINUOUS_TURNED_OFF_WHILE_MOTION_ON:
                return enableMotionLowAsync(device, ct, actionRuleLow);
            default:
                return Task.forResult(null);
        }
    }

    /**
     * The branches are checked in order, so turning continuous on wins whatever the motion rule
     * shows. isEnabled is the new value for the toggled type, and the other rule's flag comes from
     * the fetched list.
     */
    private ActionRuleStates getActionRuleStates(ActionRuleType actionRuleType, boolean isEnabled, VapixActionRule actionRuleMotion, VapixActionRule actionRuleContinuous) {
        final ActionRuleStates actionRuleStates;
        if (actionRuleType == ActionRuleType.CONTINUOUS_RECORDING && isEnabled) {
            actionRuleStates = ActionRuleStates.CONTINUOUS_TURNED_ON;
        } else if (actionRuleType == ActionRuleType.CONTINUOUS_RECORDING && !isEnabled && actionRuleMotion.isEnabled()) {
            actionRuleStates = ActionRuleStates.CONTINUOUS_TURNED_OFF_WHILE_MOTION_ON;
        } else if (actionRuleType == ActionRuleType.MOTION_HIGH_RECORDING && isEnabled && actionRuleContinuous.isEnabled()) {
            actionRuleStates = ActionRuleStates.MOTION_TURNED_ON_WHILE_CONTINUOUS_ON;
        } else if (actionRuleType == ActionRuleType.MOTION_HIGH_RECORDING && isEnabled && !actionRuleContinuous.isEnabled()) {
            actionRuleStates = ActionRuleStates.MOTION_TURNED_ON_WHILE_CONTINUOUS_OFF;
        } else if (actionRuleType == ActionRuleType.MOTION_HIGH_RECORDING && !isEnabled) {
            actionRuleStates = ActionRuleStates.MOTION_TURNED_OFF;
        } else {
            actionRuleStates = ActionRuleStates.UNKNOWN;
        }
        return actionRuleStates;
    }

    private Task<Void> enableMotionLowAsync(VapixDevice device, CancellationToken ct, VapixActionRule actionRuleLow) {
        return updateActionRuleAsync(actionRuleLow, true, device, ct);
    }

    private Task<Void> disableMotionLowAsync(VapixDevice device, CancellationToken ct, VapixActionRule actionRuleLow) {
        return updateActionRuleAsync(actionRuleLow, false, device, ct);
    }

    /**
     * Returns the first rule, in list order, whose name passes the naming check for the requested
     * type; each type is tested only against its own check. Returns null for a null or empty list
     * or when nothing matches.
     */
    private VapixActionRule getActionRule(ActionRuleType actionRuleType, List<VapixActionRule> actionRules, int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialNumber) {
        if (actionRules == null || actionRules.isEmpty()) {
            return null;
        }
        for (VapixActionRule actionRule : actionRules) {
            if (actionRuleType == ActionRuleType.CONTINUOUS_RECORDING && ActionRuleNaming.isContinuousRecordingActionRuleName(actionRule.getName(), videoSourceIndex, multiPortMultiViewStatus, serialNumber)) {
                return actionRule;
            }
            if (actionRuleType == ActionRuleType.MOTION_HIGH_RECORDING && ActionRuleNaming.isHighMotionRecordingActionRuleName(actionRule.getName(), videoSourceIndex, multiPortMultiViewStatus, serialNumber)) {
                return actionRule;
            }
            if (actionRuleType == ActionRuleType.MOTION_LOW_RECORDING && ActionRuleNaming.isLowMotionRecordingActionRuleName(actionRule.getName(), videoSourceIndex, multiPortMultiViewStatus, serialNumber)) {
                return actionRule;
            }
        }
        return null;
    }

    /**
     * Starts from a completed task and appends one step per rule, so the rules are processed
     * strictly in sequence. An empty list returns the completed task.
     */
    private Task<Void> removeAndAddActionRulesAsync(final VapixDevice device, List<VapixActionRule> actionRules, final CancellationToken ct) {
        Task<Void> task = Task.forResult(null);
        for (final VapixActionRule actionRule : actionRules) {
            // Each continuation captures its own final loop variable, so each step handles its own
            // rule and not the last one in the list.
            task = task.onSuccessTask(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) {
                    return removeAndAddActionRuleAsync(device, actionRule, ct);
                }
            });
        }
        return task;
    }

    /**
     * Adds back the same rule object it removed, so the rule's content is unchanged on the device.
     */
    private Task<Void> removeAndAddActionRuleAsync(final VapixDevice device, final VapixActionRule actionRule, final CancellationToken ct) {
        Task<Void> task = actionClient.removeActionRuleAsync(actionRule.getId(), device, ct).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws Exception {
                return actionClient.addActionRuleAsync(device, actionRule, ct).makeVoid();
            }
        });
        return task;
    }

    /**
     * Builds a new list and leaves the input untouched; rules keep their original order.
     */
    private List<VapixActionRule> filterRecordingActionRules(List<VapixActionRule> actionRules, int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialNumber) {
        List<VapixActionRule> filteredActionRules = new ArrayList<>();
        for (VapixActionRule actionRule : actionRules) {
            if (ActionRuleNaming.isRecordingActionRuleName(actionRule.getName(), videoSourceIndex, multiPortMultiViewStatus, serialNumber)) {
                filteredActionRules.add(actionRule);
            }
        }
        return filteredActionRules;
    }

    private enum ActionRuleType {
        MOTION_LOW_RECORDING, MOTION_HIGH_RECORDING, CONTINUOUS_RECORDING
    }

    /**
     * Describes the toggled rule's new state together with the other rule's current flag; UNKNOWN
     * covers every combination that leaves the low-motion rule unchanged.
     */
    private enum ActionRuleStates {
        UNKNOWN,
        CONTINUOUS_TURNED_ON,
        CONTINUOUS_TURNED_OFF_WHILE_MOTION_ON,
        MOTION_TURNED_ON_WHILE_CONTINUOUS_ON,
        MOTION_TURNED_ON_WHILE_CONTINUOUS_OFF,
        MOTION_TURNED_OFF,
    }
}
