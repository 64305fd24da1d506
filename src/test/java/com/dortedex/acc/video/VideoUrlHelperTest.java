package com.dortedex.acc.video;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.User;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stream URLs the video screen asks a camera for.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUrlHelperTest {

    @Test
    public void liveUrlNamesTheProfileTheSecondSourceAndAnEncodedPassword() {
        Camera camera = camera(1);
        assertEquals("rtsp://ACCViewer:p%40ss%3Aw%2Frd@10.0.0.5:8080/axis-media/media.amp"
                        + "?streamprofile=ACC_Low&camera=2&Axis-Orig-Sw=true",
                new VideoUrlHelper(camera, "p@ss:w/rd").getRtspLiveUrl("ACC_Low").toString());

        camera.setAnonymousViewerActive(true);
        assertEquals("rtsp://10.0.0.5:8080/axis-media/media.amp?streamprofile=ACC_High&camera=2&Axis-Orig-Sw=true",
                new VideoUrlHelper(camera, "pass").getRtspLiveUrl("ACC_High").toString());
    }

    @Test
    public void recordingUrlPullsTheRecordingAndOverlaysCanBeTurnedOff() {
        VideoUrlHelper helper = new VideoUrlHelper(camera(0), "pass");
        assertEquals("rtsp://ACCViewer:pass@10.0.0.5:8080/axis-media/media.amp?recordingid=20240101_1&pull=1&Axis-Orig-Sw=true",
                helper.getRtspRecordingUrl("20240101_1").toString());

        helper.setOverlayDisabled(true);
        Uri live = helper.getRtspLiveUrl("ACC_Low");
        assertEquals("ACC_Low", live.getQueryParameter("streamprofile"));
        assertEquals(null, live.getQueryParameter("camera"));
        for (String overlay : new String[]{"clock", "date", "text"}) {
            assertEquals("0", live.getQueryParameter(overlay));
        }
        assertEquals("transparent", live.getQueryParameter("textbackgroundcolor"));
    }

    private static Camera camera(int videoSource) {
        Camera camera = new Camera("ACCC8E000001", "Entrance", "10.0.0.5", 8080, ConnectionStatus.CONNECTED, videoSource, 1);
        User user = new User();
        user.setRole(UserRole.VIEWER);
        camera.setUser(user);
        return camera;
    }
}
