/*
 * Calls ActionRulesConfiguration directly against the stub camera, logged in as ACCAdmin, and
 * reads the rules back from the stub. A changed rule gets a new id but keeps its action and
 * conditions, and a rule already in the wanted state keeps its id. ACC_Low ends up enabled only
 * while motion is on and continuous is off. complete waits for each task and rethrows its error,
 * so a failed step fails the test.
 */
package com.dortedex.acc.configuration.camera.actionrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionRule;
import com.dortedex.stubs.device.ActionService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import bolts.Task;

/**
 * How the recording switches change a camera's action rules: a rule is removed and added again
 * with only its enabled flag changed, and the low motion rule follows the other two.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionRulesConfigurationTest {
    /**
     * Used with video source 0 in every call.
     */
    private static final MultiPortMultiViewStatus ONE_VIEW = MultiPortMultiViewStatus.NOT_MULTI_PORT_NOT_MULTI_VIEW;

    private final ActionRulesConfiguration configuration = new ActionRulesConfiguration();
    private ConfiguredSite site;
    private VapixDevice camera;

    @Before
    public void setUp() throws Exception {
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
        camera = new VapixDevice("127.0.0.1", site.device.getPort(), "ACCAdmin", ConfiguredSite.PASSWORD, site.device.getSerial());
    }

    @After
    public void tearDown() {
        site.close();
    }

    private ActionService.Rule rule(String name) {
        return site.device.actions().rule(name);
    }

    /**
     * waitForCompletion alone does not throw on a faulted task, so the task's error is rethrown
     * here.
     */
    private static void complete(Task<?> task) throws Exception {
        task.waitForCompletion();
        if (task.isFaulted()) {
            throw task.getError();
        }
    }

    @Test
    public void aChangedRuleKeepsItsActionAndConditionsAndARuleAlreadySoIsNotTouched() throws Exception {
        site.installRecordingRules(false, false);
        // Kept before the change so its id, action and conditions can be compared once it is added
        // again.
        ActionService.Rule motionBefore = rule("ACC_Motion");
        int continuousId = rule("ACC_Continuous").id;

        complete(configuration.configureMotionRecordingActionRuleAsync(camera, 0, ONE_VIEW, true, null));
        complete(configuration.configureContinuousRecordingActionRuleAsync(camera, 0, ONE_VIEW, false, null));

        ActionService.Rule motion = rule("ACC_Motion");
        assertTrue(motion.enabled);
        // A new id shows the rule was removed and added again, not edited in place.
        assertNotEquals(motionBefore.id, motion.id);
        assertEquals(motionBefore.primaryAction, motion.primaryAction);
        assertEquals(motionBefore.conditions.toString(), motion.conditions.toString());
        // Continuous was already off, so asking for it off left the rule alone with the same id.
        assertEquals(continuousId, rule("ACC_Continuous").id);
        // Still three rules (motion, low and continuous), so re-adding did not duplicate any.
        assertEquals(3, site.device.actions().rules().size());
    }

    @Test
    public void lowMotionRuleRecordsOnlyWhileMotionIsOnAndContinuousOff() throws Exception {
        // Continuous starts on and motion off, so ACC_Low is disabled.
        site.installRecordingRules(false, true);
        assertFalse(rule("ACC_Low").enabled);

        complete(configuration.configureMotionRecordingActionRuleAsync(camera, 0, ONE_VIEW, true, null));
        assertTrue(rule("ACC_Motion").enabled);
        // Motion on is not enough while continuous is still on.
        assertFalse(rule("ACC_Low").enabled);

        complete(configuration.configureContinuousRecordingActionRuleAsync(camera, 0, ONE_VIEW, false, null));
        assertTrue(rule("ACC_Low").enabled);

        complete(configuration.configureMotionRecordingActionRuleAsync(camera, 0, ONE_VIEW, false, null));
        // Once motion is off, ACC_Low is disabled again even with continuous off.
        assertFalse(rule("ACC_Low").enabled);
    }

    @Test
    public void reAddingAfterAStreamProfileChangeKeepsEachRecordingRuleAsItWasAndLeavesOtherRules() throws Exception {
        site.installRecordingRules(true, false);
        // A separate root login adds a rule outside the ACC_ names, sharing ACC_Motion's primary
        // action, to check that the update leaves it as it is.
        VapixDevice root = new VapixDevice("127.0.0.1", site.device.getPort(), "root", "pass", site.device.getSerial());
        complete(new ActionClient().addActionRuleAsync(root, new VapixActionRule(null, "Door bell", true,
                rule("ACC_Motion").primaryAction, null, null, Collections.emptyList()), null));
        int otherId = rule("Door bell").id;
        int motionId = rule("ACC_Motion").id;

        // The update adds the recording rules again in their earlier states: motion and low
        // enabled, continuous disabled.
        complete(configuration.updateExistingActionRulesAsync(camera, 0, ONE_VIEW, null));

        assertEquals(otherId, rule("Door bell").id);
        assertNotEquals(motionId, rule("ACC_Motion").id);
        assertTrue(rule("ACC_Motion").enabled);
        assertTrue(rule("ACC_Low").enabled);
        assertFalse(rule("ACC_Continuous").enabled);
        // Four rules: the three recording rules plus Door bell.
        assertEquals(4, site.device.actions().rules().size());
    }
}
