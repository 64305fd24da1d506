/*
 * Hosts the site rename screen. getStartIntent packs the site id and name into extras keyed under
 * the class name, and onCreate reads them back and hands them to SiteNameConfigurationFragment,
 * launching it only when no fragment with its tag is already present.
 */
package com.dortedex.acc.configuration.site.name;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;

/**
 * Renames a site. Started from site configuration with the site's current name and id.
 */
public class SiteNameConfigurationActivity extends BaseActivity {
	private static final String EXTRA_PREFIX = SiteNameConfigurationActivity.class.getName();
	static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";
	static final String EXTRA_SITE_NAME = EXTRA_PREFIX + ".site_name";
	/**
	 * Site id handed to the fragment when the intent carries no site id extra.
	 */
	private static final int DB_UNINITIALIZED_ID = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup_base_layout);

		// A retained fragment restored under TAG is reused rather than stacked.
		if (getFragmentManager().findFragmentByTag(SiteNameConfigurationFragment.TAG) == null) {
			Intent intent = getIntent();
			// A missing name extra reaches the fragment as null.
			SiteNameConfigurationFragment.launchFragment(this,
					intent.getLongExtra(EXTRA_SITE_ID_KEY, DB_UNINITIALIZED_ID),
					intent.getStringExtra(EXTRA_SITE_NAME));
		}
	}

	/**
	 * The extras this intent sets are the ones onCreate reads.
	 */
	public static Intent getStartIntent(Context context, String siteName, long siteId) {
		Intent intent = new Intent(context, SiteNameConfigurationActivity.class);
		intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
		intent.putExtra(EXTRA_SITE_NAME, siteName);
		return intent;
	}
}
