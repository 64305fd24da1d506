/*
 * Drives the setup wizard by hosting SetupWizardFragment and receiving results from the activities
 * it launches, told apart by the request codes below. Site data and selected devices go back to
 * the fragment as new models. An installation result ends the wizard with the same outcome. Every
 * finish, including the home button, first clears stored snapshots.
 */
package com.dortedex.acc.setup.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.fragments.SetupWizardFragment;
import com.dortedex.acc.setup.wizard.models.CreateSiteModel;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.acc.snapshot.SnapshotFileHandler;

import java.util.ArrayList;

public class SetupWizardActivity extends BaseActivity {

    public static final int CREATE_SITE_REQUEST_CODE = 1;
    public static final int SELECT_DEVICES_REQUEST_CODE = 2;
    public static final int INSTALL_DEVICES_REQUEST_CODE = 3;
    public static final int INSTALL_DEVICES_DONE_REQUEST_CODE = 4;
    /**
     * The value 1 equals Activity.RESULT_FIRST_USER, the first code free for app use, so it cannot
     * clash with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_INSTALLATION_FAILED = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_base_layout);

        if(getFragmentManager().findFragmentByTag("SETUP_WIZARD_FRAGMENT") == null) {
            SetupWizardFragment setupWizardFragment = new SetupWizardFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, setupWizardFragment, "SETUP_WIZARD_FRAGMENT")
                    .commit();
        }
    }

    @Override
    public void finish() {
        SnapshotFileHandler snapshotFileHandler = new SnapshotFileHandler(this);
        snapshotFileHandler.reset();
        super.finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CREATE_SITE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Rebuilds the model from the extras that SetupSiteActivity sets in onSiteCreated,
                // so these keys must match that method. If the fragment is missing, the result is
                // dropped.
                SetupWizardFragment setupWizardFragment = (SetupWizardFragment) getFragmentManager().findFragmentByTag("SETUP_WIZARD_FRAGMENT");
                if (setupWizardFragment != null) {
                    String siteName = data.getStringExtra("siteName");
                    String password = data.getStringExtra("password");
                    String confirmPassword = data.getStringExtra("confirmPassword");
                    setupWizardFragment.updateCreateSiteModel(new CreateSiteModel(siteName, password, confirmPassword));
                }
            }
        } else if(requestCode == SELECT_DEVICES_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK) {
                SetupWizardFragment fragment = (SetupWizardFragment) getFragmentManager().findFragmentByTag("SETUP_WIZARD_FRAGMENT");
                if(fragment == null) {
                    return;
                }
                // Reads the parcelables under selectedDevices as a raw ArrayList and wraps them in
                // a SelectDevicesModel.
                ArrayList selectedDevices = data.getParcelableArrayListExtra("selectedDevices");
                fragment.updateSelectDevicesModel(new SelectDevicesModel(selectedDevices));
            }
        }

        // A successful install forwards the returned intent unchanged to this activity's caller,
        // but only while the wizard fragment exists. RESULT_INSTALLATION_FAILED is passed on
        // without data.
        if(requestCode == INSTALL_DEVICES_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                SetupWizardFragment fragment = (SetupWizardFragment) getFragmentManager().findFragmentByTag("SETUP_WIZARD_FRAGMENT");
                if(fragment == null) {
                    return;
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            if (resultCode == RESULT_INSTALLATION_FAILED) {
                setResult(RESULT_INSTALLATION_FAILED);
                finish();
            }
        }
    }
}
