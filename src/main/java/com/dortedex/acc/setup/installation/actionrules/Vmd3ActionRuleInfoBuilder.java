/*
 * Supplies the name and trigger condition for a motion-triggered recording rule, as the
 * ActionRuleInfoBuilder that RecordingActionRuleFactory consults. The condition is an event on a
 * per-channel motion-detection topic with message content active = "1". The quality flag given at
 * construction affects only the rule name.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.event.MessageContent;
import com.dortedex.lib.vapix3.event.TopicFilter;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

import java.util.Locale;

class Vmd3ActionRuleInfoBuilder implements ActionRuleInfoBuilder {

    /**
     * The %d placeholder is filled with a 1-based channel number in buildCondition.
     */
    private static final String VIDEO_MOTION_DETECTION_3_TOPIC = TopicFilter.combine(
            TopicFilter.createOnvif("RuleEngine"),
            TopicFilter.createAxis("VMD3/vmd3_video_%d"));

    private final boolean isHighQuality;

    Vmd3ActionRuleInfoBuilder(boolean isHighQuality) {
        this.isHighQuality = isHighQuality;
    }

    @Override
    public String buildActionRuleName(MultiPortMultiViewStatus multiPortMultiViewStatus, int index) {
        return ActionRuleNaming.buildMotionRecordingActionRuleName(isHighQuality, index, multiPortMultiViewStatus);
    }

    @Override
    public VapixEventDescription buildCondition(MultiPortMultiViewStatus multiPortMultiViewStatus, int index) {
        // Note that videoChannelIndex is 0 if isMultipleView
        int videoChannelIndex = multiPortMultiViewStatus.isMultiplePort() && !multiPortMultiViewStatus.isMultipleView() ? index : 0;
        // For example, a multi-port, non-multi-view device with index 2 gives channel index 2 and
        // the topic suffix vmd3_video_3; every other status gives vmd3_video_1. Locale.US keeps
        // the digits ASCII whatever the default locale is.
        return new VapixEventDescription(
                String.format(Locale.US, VIDEO_MOTION_DETECTION_3_TOPIC, videoChannelIndex + 1),
                MessageContent.create("active", "1")
        );
    }

}
