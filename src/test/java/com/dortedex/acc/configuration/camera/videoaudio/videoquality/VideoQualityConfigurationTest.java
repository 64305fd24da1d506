/*
 * Opens the video quality screen from the camera screen through a ProgramHost for one full save,
 * and tests the resolution and frame rate view models on their own. setUp builds the view models
 * around one shared VideoQualityConfigurationSender and feeds them cursors through a
 * CursorLoaderListener. It loads the HIGH stream profile and then the camera parameters, and idles
 * the main looper. The tests then read back from the sender the resolution and frame rate the view
 * models set on it.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import static com.dortedex.acc.configuration.ConfiguredSite.passUntil;
import static com.dortedex.acc.configuration.ConfiguredSite.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.ConfiguredSite;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.host.ProgramHost;
import com.dortedex.acc.video.streamprofile.StreamProfile;
import com.dortedex.acc.video.streamprofile.StreamProfileDatabaseReader;
import com.dortedex.acc.video.streamprofile.StreamProfileType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The video quality screen, opened from the camera's configuration; then its resolution and frame
 * rate rules through its view models, fed by its loaders as the fragment runs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class VideoQualityConfigurationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ConfiguredSite site;
    /**
     * Shared by all three view models, so a change made through any of them can be read back from
     * this one object.
     */
    private VideoQualityConfigurationSender sender;
    private AppCompatSpinner spinner;
    private ResolutionViewModel resolution;
    private FpsSwitchViewModel fpsSwitch;
    private FpsSliderViewModel fpsSlider;

    @Before
    public void setUp() throws Exception {
        site = new ConfiguredSite("Home", Site.SyncStatus.IN_SYNC);
        site.installRecordingRules(true, false);
        site.readCameraConfiguration();

        // The fragment's view models; the binding gives the spinner its adapter.
        sender = new VideoQualityConfigurationSender(context, site.cameraId);
        // The spinner is on a shown screen: the view model posts its selection to it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        spinner = new AppCompatSpinner(screen);
        screen.setContentView(spinner);
        resolution = new ResolutionViewModel(context, sender, 0, spinner);
        spinner.setAdapter(resolution.spinnerAdapter.get());
        fpsSwitch = new FpsSwitchViewModel(context, sender);
        fpsSlider = new FpsSliderViewModel(context, sender);

        CursorLoaderListener loaders = new CursorLoaderListener(context,
                Arrays.<CursorLoaderListener.CursorListener>asList(resolution, fpsSwitch, fpsSlider));
        // Here the stream profile loads before the parameters; a test below loads them in the
        // other order.
        loadStreamProfile(loaders);
        loadParameters(loaders);
        // Idling the main looper runs whatever the loads posted, so the view models hold their
        // data before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadStreamProfile(CursorLoaderListener loaders) {
        Bundle streamProfile = new Bundle();
        streamProfile.putString(CursorLoaderListener.CAMERA_SERIAL_NUMBER, site.device.getSerial());
        streamProfile.putInt(CursorLoaderListener.CAMERA_VIDEO_SOURCE_INDEX, 0);
        // Serial, video source 0 and the HIGH type select which stored profile the loader reads.
        streamProfile.putString(CursorLoaderListener.STREAM_PROFILE_TYPE, StreamProfileType.HIGH.toString());
        load(loaders, CursorLoaderListener.STREAMING_PROFILE_LOADER, streamProfile);
    }

    private void loadParameters(CursorLoaderListener loaders) {
        Bundle parameters = new Bundle();
        parameters.putString(CursorLoaderListener.CAMERA_SERIAL_NUMBER, site.device.getSerial());
        load(loaders, CursorLoaderListener.CAMERA_PARAMETER_LOADER, parameters);
    }

    @After
    public void tearDown() {
        site.close();
    }

    private StreamProfile storedHighProfile() {
        // Reads the HIGH profile for video source 0 back from the database, where a save stores
        // it.
        return new StreamProfileDatabaseReader().fetchStreamProfile(site.device.getSerial(), 0, StreamProfileType.HIGH);
    }

    @Test
    public void savingAResolutionAndFrameRateChangesTheHighStreamProfileOnTheCameraAndInTheDatabase() {
        ProgramHost host = new ProgramHost();
        Activity camera = site.openCameraConfiguration(host);
        ((View) camera.findViewById(R.id.video_quality_config).getParent()).performClick();
        passUntil(host, () -> host.current() instanceof VideoQualityConfigurationActivity);
        Activity screen = host.current();
        View save = screen.findViewById(R.id.positive_bottom_button);
        // Save stays disabled until a value changes.
        assertFalse(save.isEnabled());

        ((AppCompatSpinner) screen.findViewById(R.id.resolution_spinner)).setSelection(1);
        // A tap on the slider at 10 fps (its steps are 1..30 fps).
        SeekBar slider = screen.findViewById(R.id.slider);
        // Progress is fps minus one, so 10 fps is progress 9. x is the left padding plus
        // 9/getMax() of the track width; with max 29 that is 9/29 of the way along.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * 9f / slider.getMax();
        ConfiguredSite.tap(slider, x, slider.getHeight() / 2f);
        host.pass(100);
        // The label shows that the tap landed on 10 before save is pressed.
        assertEquals("10", ((TextView) screen.findViewById(R.id.slider_value_label)).getText().toString());
        assertTrue(save.isEnabled());
        save.performClick();
        // The main thread is free again right after the tap, as on a phone: the screen hears that
        // the update started before the camera answers, and closes when it ends.
        shadowOf(Looper.getMainLooper()).idle();

        // Ends once the host is back on the camera screen and the stored profile has 10 fps.
        passUntil(host, () -> host.current() == camera && storedHighProfile().getFrameRate() == 10);
        // The second spinner entry, chosen above, is the stored resolution.
        assertEquals("1280x720", storedHighProfile().getResolution().toString());
        // The stub camera's ACC_High profile parameters must hold the new resolution and frame
        // rate, with the h264 codec.
        String parameters = site.device.streamProfileParameters("ACC_High");
        assertTrue(parameters, parameters.contains("resolution=1280x720"));
        assertTrue(parameters, parameters.contains("fps=10"));
        assertTrue(parameters, parameters.contains("videocodec=h264"));
        // The recording rules are added again, so they record with the new profile.
        assertTrue(site.device.actions().rule("ACC_Motion").enabled);
        // Only this test opens screens through a host, so it closes them itself.
        ConfiguredSite.closeAll(host);
    }

    @Test
    public void onlyHighResolutionsAreOfferedLargestFirstWithTheCurrentOneSelected() {
        ArrayAdapter<?> adapter = resolution.spinnerAdapter.get();
        // Two entries, largest first; position 0, 1920x1080, is the current one and starts
        // selected.
        assertEquals(2, adapter.getCount());
        assertEquals("1920x1080", adapter.getItem(0));
        assertEquals("1280x720", adapter.getItem(1));
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    @Test
    public void aResolutionChosenAfterTheProfileArrivesBehindTheShownNamesIsSent() {
        // A separate set with its own spinner, sender and view model, and a loader listener that
        // feeds only this model.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppCompatSpinner shown = new AppCompatSpinner(screen);
        screen.setContentView(shown);
        VideoQualityConfigurationSender later = new VideoQualityConfigurationSender(context, site.cameraId);
        ResolutionViewModel model = new ResolutionViewModel(context, later, 0, shown);
        shown.setAdapter(model.spinnerAdapter.get());
        CursorLoaderListener loaders = new CursorLoaderListener(context,
                Arrays.<CursorLoaderListener.CursorListener>asList(model));
        // The names come first and the spinner shows the largest, which the profile then names.
        loadParameters(loaders);
        shadowOf(Looper.getMainLooper()).idle();
        loadStreamProfile(loaders);
        shadowOf(Looper.getMainLooper()).idle();
        // After both loads the spinner is still on position 0, the largest.
        assertEquals(0, shown.getSelectedItemPosition());

        shown.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the second entry after both loads sets the new sender's resolution to it.
        assertEquals("1280x720", later.getResolution());
    }

    private void tapFpsSwitch(boolean on) {
        // An ACTION_UP touch is delivered before switchToggled, in the order a tap on the switch
        // gives them.
        fpsSwitch.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        fpsSwitch.switchToggled(on);
    }

    @Test
    public void maximizedFrameRateIsSentAsNoLimitAndTurningItOffRestoresTheChosenFrameRate() {
        // The loaded profile gives progress 14, which is 15 fps.
        assertEquals(14, fpsSlider.seekbarProgress.get());
        fpsSlider.seekbarProgress.set(24);
        // Stopping the drag at progress 24 sends 25 fps to the sender; the SeekBar argument is not
        // needed here.
        fpsSlider.onStopTrackingTouch(null);
        assertEquals(25, sender.getFps());

        tapFpsSwitch(true);
        // Maximized is sent as 0, meaning no limit, and the slider is disabled and moved to its
        // last step, 29, which is 30 fps.
        assertEquals(0, sender.getFps());
        assertFalse(fpsSlider.seekbarEnabled.get());
        assertEquals(29, fpsSlider.seekbarProgress.get());

        tapFpsSwitch(false);
        // Turning maximize off sends 25 fps again and moves the slider back to progress 24, the
        // value chosen before.
        assertEquals(25, sender.getFps());
        assertTrue(fpsSlider.seekbarEnabled.get());
        assertEquals(24, fpsSlider.seekbarProgress.get());
    }
}
