/*
 * Reports which storage events a device advertises by checking that a chain of named topics exists
 * in the device's topic tree. Each check hands TopicConditionMatcher a root-to-leaf list of
 * namespace and name pairs. These lists mirror the topic filters StorageEventDescriptionFactory
 * builds, because both use the same statically imported names. RecordingActionRuleFactory calls
 * these checks to decide which conditions to add to a recording rule.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.lib.vapix3.event.Namespace;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.Collection;

import static com.dortedex.acc.setup.installation.actionrules.StorageEventDescriptionFactory.CONDITION_KEY_STATUS;
import static com.dortedex.acc.setup.installation.actionrules.StorageEventDescriptionFactory.CONDITION_KEY_STORAGE;
import static com.dortedex.acc.setup.installation.actionrules.StorageEventDescriptionFactory.CONDITION_VALUE_AVAILABLE;
import static com.dortedex.acc.setup.installation.actionrules.StorageEventDescriptionFactory.CONDITION_VALUE_DISRUPTION;
import static com.dortedex.acc.setup.installation.actionrules.StorageEventDescriptionFactory.CONDITION_VALUE_FULL;
import static com.dortedex.acc.setup.installation.actionrules.StorageEventDescriptionFactory.CONDITION_VALUE_LOCKED;

class StorageTopicConditionMatcher {

    private StorageTopicConditionMatcher() {
        // Utility class does not need instantiating
    }

    /**
     * True only when an ONVIF "Storage" topic exists at the top level, an AXIS "Status" topic
     * exists under it, and an AXIS "Available" topic exists under that. For example, a tree with
     * Storage, Status and only Full gives false here but true from isStorageFullEventSupported.
     */
    static boolean isStorageAvailableEventSupported(Collection<VapixTopic> vapixTopics) {
        return TopicConditionMatcher.isEventSupported(vapixTopics,
                new TopicConditionMatcher.TopicData(Namespace.ONVIF, CONDITION_KEY_STORAGE),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, CONDITION_KEY_STATUS),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, CONDITION_VALUE_AVAILABLE)
        );
    }

    static boolean isStorageFullEventSupported(Collection<VapixTopic> vapixTopics) {
        return TopicConditionMatcher.isEventSupported(vapixTopics,
                new TopicConditionMatcher.TopicData(Namespace.ONVIF, CONDITION_KEY_STORAGE),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, CONDITION_KEY_STATUS),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, CONDITION_VALUE_FULL)
        );
    }

    static boolean isStorageLockedEventSupported(Collection<VapixTopic> vapixTopics) {
        return TopicConditionMatcher.isEventSupported(vapixTopics,
                new TopicConditionMatcher.TopicData(Namespace.ONVIF, CONDITION_KEY_STORAGE),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, CONDITION_KEY_STATUS),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, CONDITION_VALUE_LOCKED)
        );
    }

    /**
     * A two-level chain with both steps in Namespace.AXIS. A top-level ONVIF-namespace "Storage"
     * topic does not match, even if it has a Disruption child.
     */
    static boolean isStorageDisruptionEventSupported(Collection<VapixTopic> vapixTopics) {
        return TopicConditionMatcher.isEventSupported(vapixTopics,
                new TopicConditionMatcher.TopicData(Namespace.AXIS, CONDITION_KEY_STORAGE),
                new TopicConditionMatcher.TopicData(Namespace.AXIS, CONDITION_VALUE_DISRUPTION)
        );
    }

}
