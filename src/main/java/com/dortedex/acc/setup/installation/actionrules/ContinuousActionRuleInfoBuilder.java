/*
 * Supplies the continuous rule's name through ActionRuleNaming, so cleanup matches what
 * installation creates, and returns null from buildCondition, so this builder provides no event
 * condition.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

class ContinuousActionRuleInfoBuilder implements ActionRuleInfoBuilder {
    @Override
    public String buildActionRuleName(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
        return ActionRuleNaming.buildContinuousRecordingActionRuleName(videoSourceIndex, multiPortMultiViewStatus);
    }

    @Override
    public VapixEventDescription buildCondition(MultiPortMultiViewStatus multiPortMultiViewStatus, int videoSourceIndex) {
        return null;
    }
}
