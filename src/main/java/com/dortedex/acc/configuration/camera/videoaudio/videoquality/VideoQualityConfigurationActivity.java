/*
 * Hosts the video-quality fragment and passes it the camera id, site id, serial number and video
 * source index. getStartIntent packs these values under extra keys prefixed with the class name.
 * onCreate hands the whole extras bundle to the fragment as its arguments, and adds the fragment
 * only when none with its tag exists, so recreation does not stack a second copy. Back presses are
 * ignored while the fragment's sender reports an update in progress.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;

/**
 * Activity for enabling the user to change the high stream profile's resolution, fps etc.
 */
public class VideoQualityConfigurationActivity extends BaseActivity {

    /**
     * The class-name prefix keeps these keys apart from other activities' extras. The fragment
     * reads them through these package-visible constants.
     */
    private static final String EXTRA_PREFIX = VideoQualityConfigurationActivity.class.getName();
    static final String EXTRA_MY_AXIS_CAMERA_ID_KEY = EXTRA_PREFIX + ".camera_id";
    static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";
    static final String EXTRA_SERIAL_NUMBER = EXTRA_PREFIX + ".serial_number";
    static final String EXTRA_VIDEO_SOURCE_INDEX = EXTRA_PREFIX + ".video_source_index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_video_quality_configuration);

        // A fragment restored under this tag is reused, and the intent extras are not reapplied to
        // it.
        if (getFragmentManager().findFragmentByTag(VideoQualityConfigurationFragment.FRAGMENT_TAG) == null) {
            VideoQualityConfigurationFragment fragment = new VideoQualityConfigurationFragment();

            fragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .add(R.id.camera_video_quality_configuration_fragment_container,
                            fragment,
                            VideoQualityConfigurationFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        final VideoQualityConfigurationFragment fragment = (VideoQualityConfigurationFragment) getFragmentManager().findFragmentByTag(VideoQualityConfigurationFragment.FRAGMENT_TAG);
        // Back is passed on when there is no fragment, no sender, or the sender is idle. During an
        // update the press is swallowed, so the screen stays open until the request ends.
        if(fragment == null || fragment.getVideoQualityConfigurationSender() == null || !fragment.getVideoQualityConfigurationSender().isUpdating()) {
            super.onBackPressed();
        }
    }

    public static Intent getStartIntent(Context context, long myAxisCameraBaseId, long siteBaseId, String serialNumber, int videoSourceIndex) {
        Intent intent = new Intent(context, VideoQualityConfigurationActivity.class);
        intent.putExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY, myAxisCameraBaseId);
        intent.putExtra(EXTRA_SITE_ID_KEY, siteBaseId);
        intent.putExtra(EXTRA_SERIAL_NUMBER, serialNumber);
        intent.putExtra(EXTRA_VIDEO_SOURCE_INDEX, videoSourceIndex);

        return intent;
    }

}
