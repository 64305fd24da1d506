package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

/**
 * Supplies the name and the trigger condition of one kind of recording action rule.
 */
interface ActionRuleInfoBuilder {

    String buildActionRuleName(MultiPortMultiViewStatus multiPortMultiViewStatus, int index);

    /**
     * @return the event that starts the recording, or null when the rule has no trigger of its own
     */
    VapixEventDescription buildCondition(MultiPortMultiViewStatus multiPortMultiViewStatus, int index);
}
