/*
 * Hosts SetupSiteFragment as its only content and turns the fragment's callbacks into an activity
 * result. A created site is returned with RESULT_OK and extras under siteName, password and
 * confirmPassword. A cancel returns RESULT_CANCELED, and both paths finish the activity.
 */
package com.dortedex.acc.setup.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.fragments.SetupSiteFragment;
import com.dortedex.acc.setup.wizard.models.CreateSiteModel;

public class SetupSiteActivity extends BaseActivity implements SetupSiteFragment.CreateSiteListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_base_layout);

        // The fragment manager restores the tagged fragment after recreation, so adding it only
        // when the tag is missing avoids stacking a second copy. The launching intent's extras
        // become the fragment's arguments.
        if(getFragmentManager().findFragmentByTag("SETUP_SITE_FRAGMENT") == null) {
            SetupSiteFragment setupSiteFragment = new SetupSiteFragment();
            setupSiteFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, setupSiteFragment, "SETUP_SITE_FRAGMENT")
                    .commit();
        }
    }

    @Override
    public void onSiteCreated(CreateSiteModel createSiteModel) {
        Intent intent = new Intent();
        intent.putExtra("siteName", createSiteModel.getName());
        intent.putExtra("password", createSiteModel.getPassword());
        intent.putExtra("confirmPassword", createSiteModel.getConfirmPassword());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSiteCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
