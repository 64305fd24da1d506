/*
 * Builds event descriptions for disk states. Each one pairs a fixed topic filter string with a
 * message filter that requires disk_id to equal the given disk AND a state key to equal "1" or
 * "0". The available, locked and full topics sit under ONVIF Storage and then AXIS Status, while
 * disruption sits directly under an AXIS Storage topic. The package-visible key and value strings
 * are imported by StorageTopicConditionMatcher, so its support checks and these filters name the
 * same topics.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.lib.vapix3.event.MessageContent;
import com.dortedex.lib.vapix3.event.TopicFilter;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

class StorageEventDescriptionFactory {

    /**
     * Shared with StorageTopicConditionMatcher through static imports, so a change here moves both
     * the filters and the support checks.
     */
    static String CONDITION_KEY_STATUS = "Status";
    static String CONDITION_KEY_STORAGE = "Storage";
    private static final String CONDITION_KEY_DISK_ID = "disk_id";
    /**
     * These two strings are the only state values booleanToMessageFilterState can place in a
     * message filter.
     */
    private static final String CONDITION_VALUE_ACTIVE = "1";
    private static final String CONDITION_VALUE_INACTIVE = "0";
    static String CONDITION_VALUE_AVAILABLE = "Available";
    static String CONDITION_VALUE_LOCKED = "Locked";
    static String CONDITION_VALUE_FULL = "Full";
    static String CONDITION_VALUE_DISRUPTION = "Disruption";
    /**
     * Computed once at class initialization as a three-level chain: ONVIF Storage, AXIS Status,
     * then the state name.
     */
    private static final String StorageAvailableTopic = TopicFilter.combine(
            TopicFilter.createOnvif(CONDITION_KEY_STORAGE),
            TopicFilter.createAxis(CONDITION_KEY_STATUS),
            TopicFilter.create(CONDITION_VALUE_AVAILABLE));
    private static final String StorageLockedTopic = TopicFilter.combine(
            TopicFilter.createOnvif(CONDITION_KEY_STORAGE),
            TopicFilter.createAxis(CONDITION_KEY_STATUS),
            TopicFilter.create(CONDITION_VALUE_LOCKED));
    private static final String StorageFullTopic = TopicFilter.combine(
            TopicFilter.createOnvif(CONDITION_KEY_STORAGE),
            TopicFilter.createAxis(CONDITION_KEY_STATUS),
            TopicFilter.create(CONDITION_VALUE_FULL));
    /**
     * Only two levels, and both use the AXIS namespace. This matches the chain that
     * isStorageDisruptionEventSupported looks for.
     */
    private static final String StorageDisruptionTopic = TopicFilter.combine(
            TopicFilter.createAxis(CONDITION_KEY_STORAGE),
            TopicFilter.create(CONDITION_VALUE_DISRUPTION));


    private StorageEventDescriptionFactory() {
        // Utility class does not need instantiating
    }

    /**
     * The flag sets the value required for the "available" key: true requires "1" and false
     * requires "0". RecordingActionRuleFactory passes true, so the rule needs the disk to be
     * available.
     */
    static VapixEventDescription createStorageAvailableEventDescription(String diskId, boolean isHighQuality) {
        String filter = MessageContent.combine(MessageContent.create(CONDITION_KEY_DISK_ID, diskId),
                MessageContent.MessageContentOperator.AND, MessageContent.create("available", booleanToMessageFilterState(isHighQuality)));
        return new VapixEventDescription(StorageAvailableTopic, filter);
    }

    static VapixEventDescription createStorageLockedEventDescription(String diskId, boolean isHighQuality) {
        String filter = MessageContent.combine(MessageContent.create(CONDITION_KEY_DISK_ID, diskId),
                MessageContent.MessageContentOperator.AND, MessageContent.create("locked", booleanToMessageFilterState(isHighQuality)));
        return new VapixEventDescription(StorageLockedTopic, filter);
    }

    /**
     * The same pattern as the other builders, but keyed on "disruption".
     * RecordingActionRuleFactory passes false, which requires "0", meaning no disruption.
     */
    static VapixEventDescription createStorageDisruptionEvent(String diskId, boolean isHighQuality) {
        String filter = MessageContent.combine(MessageContent.create(CONDITION_KEY_DISK_ID, diskId),
                MessageContent.MessageContentOperator.AND, MessageContent.create("disruption", booleanToMessageFilterState(isHighQuality)));
        return new VapixEventDescription(StorageDisruptionTopic, filter);
    }

    static VapixEventDescription createStorageFullEvent(String diskId, boolean isHighQuality) {
        String filter = MessageContent.combine(MessageContent.create(CONDITION_KEY_DISK_ID, diskId),
                MessageContent.MessageContentOperator.AND, MessageContent.create("full", booleanToMessageFilterState(isHighQuality)));
        return new VapixEventDescription(StorageFullTopic, filter);
    }

    /**
     * Maps true to "1" and false to "0".
     */
    private static String booleanToMessageFilterState(boolean activated) {
        return activated ? CONDITION_VALUE_ACTIVE : CONDITION_VALUE_INACTIVE;
    }

}
