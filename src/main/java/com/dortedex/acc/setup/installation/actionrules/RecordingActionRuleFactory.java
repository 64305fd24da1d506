/*
 * Builds a recording action rule whose trigger conditions join a storage check for one disk with
 * an optional extra condition from an ActionRuleInfoBuilder. createRecordingActionRule asks
 * createStorageConditions which storage topics the device's topic tree offers, using
 * StorageTopicConditionMatcher, and turns them into event descriptions with
 * StorageEventDescriptionFactory. It then puts the builder's condition in front and takes the rule
 * name from the same builder. If the device offers none of the storage topics, an
 * ActionRulesInstallationException stops the rule from being built.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.lib.vapix3.event.VapixEventDescription;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class RecordingActionRuleFactory {
    private RecordingActionRuleFactory() {
        // Utility class does not need instantiating
    }

    static VapixActionRule createRecordingActionRule(MultiPortMultiViewStatus multiPortMultiViewStatus,
                                                     Collection<VapixTopic> topicSet,
                                                     ActionRuleInfoBuilder infoBuilder, String diskId,
                                                     boolean enabled, int index, int maxDurationSec)
            throws ActionRulesInstallationException {
        // The list comes back as an ArrayList, so the insert at index 0 below works on it.
        List<VapixEventDescription> conditions = createStorageConditions(diskId, topicSet);
        VapixEventDescription additionalCondition = infoBuilder.buildCondition(multiPortMultiViewStatus, index);
        if (additionalCondition != null) {
            // Inserted first so the builder's trigger precedes the storage checks. For example,
            // with disruption supported and a motion condition the list becomes [motion,
            // disruption].
            conditions.add(0, additionalCondition);
        }
        String actionRuleName = infoBuilder.buildActionRuleName(multiPortMultiViewStatus, index);
        // enabled and maxDurationSec are passed through unchanged, and the conditions list is
        // handed over as built.
        return new VapixActionRule(null, actionRuleName, enabled, maxDurationSec, null, null, conditions);
    }

    private static List<VapixEventDescription> createStorageConditions(String diskId, Collection<VapixTopic>topicSet)
            throws ActionRulesInstallationException {
        List<VapixEventDescription> conditions = new ArrayList<>();
        // Disruption takes precedence: when it is supported it is the only storage condition, and
        // the available, locked and full checks are never consulted.
        if (StorageTopicConditionMatcher.isStorageDisruptionEventSupported(topicSet)) {
            conditions.add(StorageEventDescriptionFactory.createStorageDisruptionEvent(diskId, false));
            return conditions;
        }
        // Otherwise each supported topic adds one condition, in the order available, locked, full.
        // Available requires state "1", while locked and full require "0".
        if (StorageTopicConditionMatcher.isStorageAvailableEventSupported(topicSet)) {
            conditions.add(StorageEventDescriptionFactory.createStorageAvailableEventDescription(diskId, true));
        }
        if (StorageTopicConditionMatcher.isStorageLockedEventSupported(topicSet)) {
            conditions.add(StorageEventDescriptionFactory.createStorageLockedEventDescription(diskId, false));
        }
        if (StorageTopicConditionMatcher.isStorageFullEventSupported(topicSet)) {
            conditions.add(StorageEventDescriptionFactory.createStorageFullEvent(diskId, false));
        }
        // Reached with an empty list only when none of the four storage topics is supported.
        if (conditions.isEmpty()) {
            throw new ActionRulesInstallationException("No appropriate storage events to trigger on.");
        }
        return conditions;
    }
}
