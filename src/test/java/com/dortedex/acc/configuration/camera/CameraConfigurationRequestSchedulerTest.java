/*
 * Checks that the scheduler keeps separate updating and failure flags for audio and motion
 * recording. The stub device is stopped first so the requests fail. The error listener counts
 * failures, and the observer records whether each notification ran on the main looper. Each call's
 * updating flag is checked straight after the call, and its failure flag after await sees that
 * nothing is updating.
 */
package com.dortedex.acc.configuration.camera;

import static com.dortedex.acc.configuration.ConfiguredSite.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.data.Site;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import bolts.CancellationTokenSource;

@RunWith(RobolectricTestRunner.class)
public class CameraConfigurationRequestSchedulerTest {
    private ConfiguredSite site;

    @After
    public void tearDown() {
        site.close();
    }

    @Test
    public void eachKindHasItsOwnUpdatingAndFailureStateAndARetryClearsItsFailure() throws Exception {
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
        // With the device stopped, the configuration requests below fail, which sets the failure
        // flags.
        site.device.stop();
        CameraConfigurationRequestScheduler scheduler =
                new CameraConfigurationRequestScheduler(RuntimeEnvironment.getApplication(), site.cameraId);
        AtomicInteger errors = new AtomicInteger();
        List<Boolean> notifiedOnMainThread = Collections.synchronizedList(new ArrayList<>());
        scheduler.addErrorListener(errors::incrementAndGet);
        scheduler.addObserver((o, arg) -> notifiedOnMainThread.add(Looper.myLooper() == Looper.getMainLooper()));

        scheduler.configureAudioAsync(true, new CancellationTokenSource().getToken());
        // The updating flag is already set when configureAudioAsync returns, before its task ends.
        assertTrue(scheduler.isUpdatingAudio());
        assertFalse(scheduler.isUpdatingMotionRecording());
        await(() -> !scheduler.isUpdating());
        assertTrue(scheduler.hasAudioFailure());
        assertFalse(scheduler.hasMotionRecordingFailure());
        assertTrue(scheduler.hasUpdatingFailure());
        assertEquals(1, errors.get());

        scheduler.configureMotionRecordingActionRuleAsync(true, new CancellationTokenSource().getToken());
        assertTrue(scheduler.hasAudioFailure());
        // Starting a new audio request clears the earlier audio failure at once, before the
        // request has run.
        scheduler.configureAudioAsync(false, new CancellationTokenSource().getToken());
        assertFalse(scheduler.hasAudioFailure());
        assertTrue(scheduler.isUpdatingMotionRecording() && scheduler.isUpdatingAudio());
        await(() -> !scheduler.isUpdating());
        assertTrue(scheduler.hasMotionRecordingFailure() && scheduler.hasAudioFailure());
        assertFalse(scheduler.hasContinuousRecordingFailure() || scheduler.hasStreamProfileUpdateFailure());
        // Three errors: one from the first audio call, then one each from the motion call and the
        // second audio call.
        assertEquals(3, errors.get());
        assertFalse(notifiedOnMainThread.isEmpty());
        // None of the observer notifications ran off the main looper.
        assertFalse(notifiedOnMainThread.contains(false));
    }
}
