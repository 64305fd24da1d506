/*
 * Hosts the screen for renaming a camera. getStartIntent packs the site id, camera id and current
 * camera name into intent extras. onCreate reads them back and hands them to
 * CameraNameConfigurationFragment, which it places in the base layout's fragment container.
 */
package com.dortedex.acc.configuration.camera.name;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;

public class CameraNameConfigurationActivity extends BaseActivity  {
	/**
	 * Keys are prefixed with this class's full name so they cannot clash with other extras carried
	 * by the same intent.
	 */
	private static final String EXTRA_PREFIX = CameraNameConfigurationActivity.class.getName();
	static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";
	static final String EXTRA_MY_AXIS_CAMERA_ID_KEY = EXTRA_PREFIX + ".camera_id";
	static final String EXTRA_CAMERA_NAME= EXTRA_PREFIX + ".camera_name";
	/**
	 * Value a long extra reads as when the caller did not supply that id.
	 */
	private static final int DB_UNINITIALIZED_ID = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_base_layout);

		// When the activity is recreated, the FragmentManager restores the tagged fragment itself,
		// so a second copy is added only on first creation.
		if (getFragmentManager().findFragmentByTag(CameraNameConfigurationFragment.TAG) == null) {

			Intent intent = getIntent();
			long siteId = intent.getLongExtra(EXTRA_SITE_ID_KEY,
					DB_UNINITIALIZED_ID);
			long cameraId = intent.getLongExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY,
					DB_UNINITIALIZED_ID);
			String cameraName =
					intent.getStringExtra(CameraNameConfigurationActivity.EXTRA_CAMERA_NAME);
                CameraNameConfigurationFragment.launchFragment(this,
                        siteId,
                        cameraId,
                        cameraName);
        }
	}

	/**
	 * Builds the intent that onCreate expects, using the same three keys.
	 */
	public static Intent getStartIntent(Context context, long siteId, long cameraId, String cameraName) {
		Intent intent = new Intent(context, CameraNameConfigurationActivity.class);
		intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
		intent.putExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY, cameraId);
		intent.putExtra(EXTRA_CAMERA_NAME, cameraName);

		return intent;
	}
}
