/*
 * Checks ActionRuleNaming's static name builders and recognisers, and the conditions two rule
 * builders produce, against the three MultiPortMultiViewStatus values aliased as SINGLE, PORTS and
 * VIEWS. The first test pins how a source index becomes a name suffix, the second that a name is
 * recognised only with its matching index and kind, and the third that a VMD3 motion topic depends
 * on ports versus views while continuous recording has no condition.
 */
package com.dortedex.acc.setup.installation.actionrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The names of the recording rules the installation adds and the configuration recognises.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionRuleNamingTest {
    private static final MultiPortMultiViewStatus SINGLE = MultiPortMultiViewStatus.NOT_MULTI_PORT_NOT_MULTI_VIEW;
    private static final MultiPortMultiViewStatus PORTS = MultiPortMultiViewStatus.MULTI_PORT_NOT_MULTI_VIEW;
    private static final MultiPortMultiViewStatus VIEWS = MultiPortMultiViewStatus.MULTI_PORT_MULTI_VIEW;

    @Test
    public void aSingleSourceKeepsTheBareNamesPortsAreNumberedFromOneViewsFromTheSecond() {
        // SINGLE adds no suffix. PORTS adds index + 1, so index 0 gives ACC_Continuous1 and index
        // 2 gives ACC_Motion3. VIEWS leaves index 0 bare and numbers from index 1, which gives
        // ACC_Low2.
        assertEquals("ACC_Continuous", ActionRuleNaming.buildContinuousRecordingActionRuleName(0, SINGLE));
        assertEquals("ACC_Motion", ActionRuleNaming.buildMotionRecordingActionRuleName(true, 0, SINGLE));
        assertEquals("ACC_Low", ActionRuleNaming.buildMotionRecordingActionRuleName(false, 0, SINGLE));
        assertEquals("ACC_Continuous1", ActionRuleNaming.buildContinuousRecordingActionRuleName(0, PORTS));
        assertEquals("ACC_Motion3", ActionRuleNaming.buildMotionRecordingActionRuleName(true, 2, PORTS));
        assertEquals("ACC_Motion", ActionRuleNaming.buildMotionRecordingActionRuleName(true, 0, VIEWS));
        assertEquals("ACC_Low2", ActionRuleNaming.buildMotionRecordingActionRuleName(false, 1, VIEWS));
    }

    @Test
    public void recognisedNamesMatchTheirSourceAndKind() {
        // Under PORTS, index 1 expects suffix 2, so ACC_Low2 counts as motion recording but not as
        // high motion, while ACC_Motion2 is rejected for index 0, which expects suffix 1.
        assertTrue(ActionRuleNaming.isMotionRecordingActionRuleName("ACC_Low2", 1, PORTS, "ACCC8E000001"));
        assertTrue(ActionRuleNaming.isHighMotionRecordingActionRuleName("ACC_Motion2", 1, PORTS, "ACCC8E000001"));
        assertFalse(ActionRuleNaming.isHighMotionRecordingActionRuleName("ACC_Low2", 1, PORTS, "ACCC8E000001"));
        assertFalse(ActionRuleNaming.isRecordingActionRuleName("ACC_Motion2", 0, PORTS, "ACCC8E000001"));
        // Under SINGLE the bare name is recognised at index 0.
        assertTrue(ActionRuleNaming.isContinuousRecordingActionRuleName("ACC_Continuous", 0, SINGLE, "ACCC8E000001"));
    }

    @Test
    public void theMotionTriggerOfAPortIsItsOwnVmdChannelAndOfAViewTheFirst() {
        Vmd3ActionRuleInfoBuilder motion = new Vmd3ActionRuleInfoBuilder(true);
        // For ports the VMD3 channel is index + 1, so index 2 gives vmd3_video_3; for views the
        // channel is 1 whatever the index.
        assertEquals("tns1:RuleEngine/tnsaxis:VMD3/vmd3_video_3", motion.buildCondition(PORTS, 2).getTopicFilter());
        assertEquals("tns1:RuleEngine/tnsaxis:VMD3/vmd3_video_1", motion.buildCondition(VIEWS, 2).getTopicFilter());
        // Continuous recording builds no trigger condition at all.
        assertEquals(null, new ContinuousActionRuleInfoBuilder().buildCondition(SINGLE, 0));
    }
}
