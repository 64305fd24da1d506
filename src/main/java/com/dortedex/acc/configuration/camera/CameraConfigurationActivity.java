/*
 * Hosts the camera configuration screen. getStartIntent puts the camera id, site id, serial
 * number, video source index and name-support flag into the intent, and onCreate passes them to a
 * CameraConfigurationFragment added under a fixed tag. Back and Up navigation both look that
 * fragment up by its tag. Both are swallowed while the fragment's request scheduler reports an
 * update in progress, so the screen cannot be left mid-update.
 */
package com.dortedex.acc.configuration.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.lib.log.AxisLog;

public class CameraConfigurationActivity extends BaseActivity {

    /**
     * Extra keys are prefixed with the fully qualified class name so they cannot collide with
     * extras from other components; getStartIntent and onCreate must use the same constants.
     */
    private static final String EXTRA_PREFIX = CameraConfigurationActivity.class.getName();
    private static final String EXTRA_MY_AXIS_CAMERA_ID_KEY = EXTRA_PREFIX + ".camera_id";
    private static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";
    private static final String EXTRA_SERIAL_NUMBER = EXTRA_PREFIX + ".serial_number";
    private static final String EXTRA_VIDEO_SOURCE_INDEX = EXTRA_PREFIX + ".video_source_index";
    private static final String EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED =
            EXTRA_PREFIX + ".is_camera_name_configuration_supported";
    /**
     * Default for missing numeric extras, so an intent not built by getStartIntent passes -2 as
     * the camera id, site id and video source index.
     */
    private static final int DB_UNINITIALIZED_ID = -2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_configuration);

        // On recreation the fragment manager has already restored the tagged fragment, so it is
        // added only when the lookup returns null; otherwise a second copy would stack in the
        // container.
        if (getFragmentManager().findFragmentByTag(CameraConfigurationFragment.FRAGMENT_TAG)
                == null) {

            Intent intent = getIntent();

            long myAxisCameraId = intent.getLongExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY,
                    DB_UNINITIALIZED_ID);
            long siteId = intent.getLongExtra(EXTRA_SITE_ID_KEY, DB_UNINITIALIZED_ID);
            String serialNumber = intent.getStringExtra(EXTRA_SERIAL_NUMBER);
            int videoSourceIndex = intent.getIntExtra(EXTRA_VIDEO_SOURCE_INDEX,
                    DB_UNINITIALIZED_ID);
            // A missing flag defaults to false, which makes the fragment show the not-supported
            // dialog instead of opening the name editor.
            boolean cameraNameConfigurationSupported = intent.getBooleanExtra(
                    EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED, false);

            CameraConfigurationFragment cameraConfigurationFragment =
                    CameraConfigurationFragment.newInstance(
                            myAxisCameraId, siteId, serialNumber, videoSourceIndex,
                            cameraNameConfigurationSupported);

            getFragmentManager().beginTransaction().add(
                    R.id.camera_configuration_fragment_container,
                    cameraConfigurationFragment,
                    CameraConfigurationFragment.FRAGMENT_TAG).commit();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up item is intercepted. Returning true while an update runs consumes the event
        // and keeps the activity open. Any other item, or Up when idle, goes to the default
        // handling.
        boolean handled = item.getItemId() == android.R.id.home && isRequestSchedulerWorking();

        if (handled) {
            AxisLog.d("Home button pressed and disabled while updating settings");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Same guard as for Up: the press is dropped silently while the scheduler is updating.
        if (isRequestSchedulerWorking()) {
            return;
        }
        super.onBackPressed();
    }

    public static Intent getStartIntent(Context context,
                                        long myAxisCameraId,
                                        long siteId,
                                        String serialNumber,
                                        int videoSourceIndex,
                                        boolean cameraNameConfigurationSupported) {
        Intent startIntent = new Intent(context, CameraConfigurationActivity.class);
        startIntent.putExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY, myAxisCameraId);
        startIntent.putExtra(EXTRA_SITE_ID_KEY, siteId);
        startIntent.putExtra(EXTRA_SERIAL_NUMBER, serialNumber);
        startIntent.putExtra(EXTRA_VIDEO_SOURCE_INDEX, videoSourceIndex);
        startIntent.putExtra(EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED,
                cameraNameConfigurationSupported);
        return startIntent;
    }

    /**
     * Returns false when the tagged fragment is absent or has no scheduler, so navigation is
     * allowed in those cases.
     */
    private boolean isRequestSchedulerWorking() {
        CameraConfigurationFragment cameraConfigurationFragment = (CameraConfigurationFragment)
                getFragmentManager().findFragmentByTag(CameraConfigurationFragment.FRAGMENT_TAG);
        return cameraConfigurationFragment != null &&
                cameraConfigurationFragment.getConfigurationRequestScheduler() != null &&
                cameraConfigurationFragment.getConfigurationRequestScheduler().isUpdating();
    }
}
