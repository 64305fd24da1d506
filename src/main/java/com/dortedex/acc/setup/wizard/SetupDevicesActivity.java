/*
 * Runs the device-selection step of the setup wizard and returns the chosen devices as its result.
 * A headless DiscoveryFragment finds devices and reports to SelectDevicesFragment, which lets the
 * user pick them; a headless SnapshotsFragment downloads preview images per page. When the user
 * continues, the selection is stored in selectedDeviceConfigs and an SdDiskInfoLoader task runs
 * for it. When that task ends, the activity either shows SetTiltOrientationFragment for devices
 * that need it or finishes with RESULT_OK and the list under "selectedDevices".
 * selectedDeviceConfigs is shared by the loader, the tilt step and the result, and it is kept
 * across recreation through the saved state.
 */
package com.dortedex.acc.setup.wizard;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.discovery.MulticastDnsServiceInfo;
import com.dortedex.acc.helpers.MenuItemLoadingAnimator;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.fragments.DiscoveryFragment;
import com.dortedex.acc.setup.wizard.fragments.SelectDevicesFragment;
import com.dortedex.acc.setup.wizard.fragments.SetTiltOrientationFragment;
import com.dortedex.acc.setup.wizard.fragments.SnapshotsFragment;
import com.dortedex.acc.setup.wizard.loaders.SdDiskInfoLoader;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.CellSizeChangeHandler;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SetupDevicesActivity extends BaseActivity implements
        SelectDevicesFragment.SelectDevicesListener,
        SnapshotsFragment.SnapshotsFragmentListener,
        DiscoveryFragment.SetupDiscoveryListener,
        SetTiltOrientationFragment.SetTiltOrientationListener {

    private static final String SAVE_SELECTED_DEVICE_CONFIGURATIONS = "selectedDeviceConfigs";
    private static final String ERROR_FRAGMENT_TAG = "ERROR_FRAGMENT";
    /**
     * The same id is used by initLoader, restartLoader and destroyLoader, so all three act on one
     * loader.
     */
    private static final int DISK_LOADER_ID = 1;
    /**
     * Set only in onCreateOptionsMenu; showRefreshMenuItem and hideRefreshMenuItem use it directly
     * and so rely on the menu having been created.
     */
    private MenuItem refreshMenuItem;
    private MenuItemLoadingAnimator refreshAnimator;
    /**
     * Replaced by onContinueWithSelectedDevices, read by onCreateLoader,
     * setTiltOrientationIfNeeded and returnToSummaryViewWithSelectedDevices, and saved in
     * onSaveInstanceState.
     */
    private ArrayList<SetupDeviceConfiguration> selectedDeviceConfigs;
    private DiscoveryFragment discoveryFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make sure the application context is set (AccApplication should handle this,
        // but in case we do this just to make sure).
        CellSizeChangeHandler.setApplicationContext(AccApplication.getContext());
        // The context is set before super.onCreate, which recreates any saved fragments.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_base_layout);

        // Set the correct size of the columns given how big the screen is.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Recomputed on every creation from the full display size, so a rotation updates the
        // column sizes.
        CellSizeChangeHandler.updateLayoutSize(displaymetrics.widthPixels, displaymetrics.heightPixels);

        if (savedInstanceState != null) {
            // We have a stored device list
            selectedDeviceConfigs = savedInstanceState.getParcelableArrayList(SAVE_SELECTED_DEVICE_CONFIGURATIONS);
        } else {
            // We create a new list for devices.
            selectedDeviceConfigs = new ArrayList<>();
        }

        // Create and add SelectDevicesFragment
        if (getFragmentManager().findFragmentByTag("SETUP_DEVICES_FRAGMENT") == null) {
            // Added only when absent, because after recreation the fragment manager restores the
            // tagged fragment itself and a second add would duplicate it.
            SelectDevicesFragment mSelectDevicesFragment = new SelectDevicesFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container,
                    mSelectDevicesFragment, "SETUP_DEVICES_FRAGMENT").commit();
        }

        // Create and add DiscoveryFragment
        discoveryFragment = (DiscoveryFragment) getFragmentManager().findFragmentByTag("SETUP_DISCOVERY_FRAGMENT");
        // The discovery fragment has no view and is found by tag; the password from the "password"
        // extra is given only to a newly created instance.
        if (discoveryFragment == null) {
            discoveryFragment = new DiscoveryFragment();

            String sitePassword = getIntent().getStringExtra("password");
            discoveryFragment.setSitePassword(sitePassword);

            // Added without a container, so it runs discovery with no user interface of its own.
            getFragmentManager().beginTransaction().add(discoveryFragment, "SETUP_DISCOVERY_FRAGMENT").commit();
        }

        // Register the disk loader callbacks.
        getLoaderManager().initLoader(DISK_LOADER_ID, null, sdDiskLoaderListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_devices, menu);
        refreshMenuItem = menu.findItem(R.id.menu_refresh);

        if (getSelectDevicesFragment().isUserSelectionEnabled()) {
            showRefreshMenuItem();
        }

        // A new animator is built each time the menu is created, and the animation is shown again
        // if discovery is still running, so a recreated menu reflects the current state.
        refreshAnimator = new MenuItemLoadingAnimator(this, refreshMenuItem);
        if (discoveryFragment.isDiscovering()) {
            refreshAnimator.showLoadingAnimation();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_refresh) {
            // A refresh is ignored while discovery is running, so two discoveries never overlap.
            if (!discoveryFragment.isDiscovering()) {
                refreshDiscovery();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(SAVE_SELECTED_DEVICE_CONFIGURATIONS, selectedDeviceConfigs);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // It's possible that we're discovering devices when we finish this Activity.
        DiscoveryFragment discoveryFragment = (DiscoveryFragment) getFragmentManager().findFragmentByTag("SETUP_DISCOVERY_FRAGMENT");

        if (discoveryFragment != null) {
            discoveryFragment.cancelDiscovery();
        }

        super.finish();
    }

    @Override
    public void onContinueWithSelectedDevices(SelectDevicesModel model) {
        // The UI is locked before loading starts, so the selection cannot change while the disk
        // requests run.
        showLoadingProgressForDiskRequests();
        hideRefreshMenuItem();
        refreshAnimator.hideLoadingAnimation();

        // Must be assigned before startDiskLoader, because onCreateLoader reads
        // selectedDeviceConfigs when the new loader is created.
        selectedDeviceConfigs = model.getSelectedDevices();
        startDiskLoader();
    }

    @Override
    public void onSelectDevicesCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onUserSwitchedPage(List<UiVideoSource> uiVideoSources) {
        // This fragment is managed by the support fragment manager, unlike the others here, so it
        // must be looked up there.
        SnapshotsFragment snapshotsFragment = (SnapshotsFragment) getSupportFragmentManager()
                .findFragmentByTag("SNAPSHOTS_FRAGMENT");

        if (snapshotsFragment == null) {
            snapshotsFragment = new SnapshotsFragment();
            // Container id 0 adds it without a view. commitAllowingStateLoss does not throw after
            // state is saved, but the fragment is then not restored. It is attached at once: the
            // downloads save through its activity.
            getSupportFragmentManager().beginTransaction().
                    add(0, snapshotsFragment, "SNAPSHOTS_FRAGMENT")
                    .commitNowAllowingStateLoss();
        }

        // Stops downloads still running for the previous page before requesting snapshots for the
        // page now shown.
        snapshotsFragment.cancel();
        snapshotsFragment.downloadSnapshotsAsync(uiVideoSources, false);
    }

    @Override
    public void onSnapshotSavedToFile() {
        SelectDevicesFragment fragment = getSelectDevicesFragment();

        if (fragment != null) {
            fragment.updateUiWithNewSnapshots();
        }
    }

    @Override
    public void onDiscoveryDone(List<SetupDeviceConfiguration> devices) {
        refreshAnimator.hideLoadingAnimation();

        SelectDevicesFragment fragment = getSelectDevicesFragment();
        if (fragment != null) {
            fragment.updateDiscoveredDevices(devices);
        }
    }

    @Override
    public void onNvrLoginFailed(List<MulticastDnsServiceInfo> nvrList) {
        // An empty list shows no dialog.
        if (nvrList.isEmpty()) {
            return;
        }

        // One line per failed recorder; two failures, for example, give two newline-separated
        // lines in a single dialog.
        StringBuilder sb = new StringBuilder();
        for (MulticastDnsServiceInfo info : nvrList) {
            sb.append(getString(R.string.error_nvr_login_failed, info.getName())).append("\n");
        }

        OkDialogFragment.showDialog(
                getString(R.string.app_d_error_title),
                sb.toString(),
                ERROR_FRAGMENT_TAG,
                getFragmentManager()
        );
    }

    @Override
    public void onInternetAccessVerified(boolean success) {
        SelectDevicesFragment selectDevicesFragment = getSelectDevicesFragment();
        if (selectDevicesFragment != null) {
            selectDevicesFragment.updateModelWithInternetAccessVerification(success);
        }
    }

    @Override
    public void onTiltOrientationSet() {
        returnToSummaryViewWithSelectedDevices();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentByTag("SET_TILT_ORIENTATION_FRAGMENT");

        // Back on a visible tilt step goes through the same path as cancelling it, rather than the
        // default back handling.
        if (fragment != null && fragment.isVisible()) {
            onTiltOrientationSetupCancelled();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTiltOrientationSetupCancelled() {
        // Pops the transaction added in setTiltOrientationIfNeeded, which brings back the
        // select-devices fragment; refresh and selection are then re-enabled, and a later continue
        // starts a new disk loader.
        getFragmentManager().popBackStack();

        showRefreshMenuItem();
        hideLoadingProgressForDiskRequests();
    }

    /**
     * Called when all requests to an SD-card are finished and parsed. If we get in this method,
     * no requests are under way.
     */
    private void onAllDisksRequestsDone() {
        AxisLog.d("All disk requests are done!");

        // Destroying the loader stops a recreated activity from receiving the finished task again
        // and repeating this step.
        getLoaderManager().destroyLoader(DISK_LOADER_ID);

        // When the tilt step is shown the activity stays open; otherwise it finishes at once with
        // the selection as its result.
        if (setTiltOrientationIfNeeded()) {
            return;
        }

        returnToSummaryViewWithSelectedDevices();
    }

    private void showRefreshMenuItem() {
        refreshMenuItem.setVisible(true);
        refreshMenuItem.setEnabled(true);
    }

    private void hideRefreshMenuItem() {
        refreshMenuItem.setVisible(false);
        refreshMenuItem.setEnabled(false);
    }

    /**
     * Method to restart application device discovery.
     */
    private void refreshDiscovery() {
        // This local lookup shadows the field of the same name.
        DiscoveryFragment discoveryFragment = (DiscoveryFragment) getFragmentManager().findFragmentByTag("SETUP_DISCOVERY_FRAGMENT");
        SetTiltOrientationFragment orientationFragment = (SetTiltOrientationFragment) getFragmentManager().findFragmentByTag(
                "SET_TILT_ORIENTATION_FRAGMENT");
        SelectDevicesFragment selectDevicesFragment = (SelectDevicesFragment) getFragmentManager().findFragmentByTag(
                "SETUP_DEVICES_FRAGMENT");

        // A fresh fragment replaces the current one; the devices already discovered are carried
        // over, but the selection model itself is not.
        SelectDevicesFragment newSelectDevicesFragment = new SelectDevicesFragment();
        if (selectDevicesFragment != null) {
            // Carry over the already discovered devices
            ArrayList<SetupDeviceConfiguration> devices = selectDevicesFragment.getSelectedDevicesModel().getDiscoveredDevices();
            if (devices != null) {
                newSelectDevicesFragment.addDiscoveredDevices(devices);
                // The same device objects handed to the new fragment lose their snapshots, and the
                // cached snapshot files are reset, so every image is downloaded again.
                invalidateSnapshots(devices);
            }
        }
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.fragment_container, newSelectDevicesFragment, "SETUP_DEVICES_FRAGMENT")
                .commit();

        // Removed in a separate transaction so that a tilt step left open does not stay on screen
        // once discovery restarts.
        if (orientationFragment != null) {
            getFragmentManager().beginTransaction().remove(orientationFragment).commit();
        }

        // Discovery restarts only after the fragments have been replaced, and the refresh
        // animation runs until onDiscoveryDone hides it.
        discoveryFragment.startDiscoveryAndCameraLogin();
        refreshAnimator.showLoadingAnimation();
    }


    /**
     * Method to remove all snapshots from the devices and reset the
     * cached snapshot files.
     */
    private void invalidateSnapshots(List<SetupDeviceConfiguration> devices) {
        // Remove all snapshots from devices.
        for(SetupDeviceConfiguration deviceConfiguration : devices) {
            deviceConfiguration.clearAllSnapshots();
        }

        // Use a new snapshot handler and reset.
        new SnapshotFileHandler(AccApplication.getContext()).reset();
    }

    private void showLoadingProgressForDiskRequests() {
        SelectDevicesFragment selectDevicesFragment = getSelectDevicesFragment();
        // No null check: this assumes the select-devices fragment is present, as it is whenever
        // the user can press continue.
        selectDevicesFragment.showLoadingWheelInContinueButton();
        selectDevicesFragment.disableUserSelection();
    }

    private void hideLoadingProgressForDiskRequests() {
        SelectDevicesFragment selectDevicesFragment = getSelectDevicesFragment();
        selectDevicesFragment.hideLoadingWheelInContinueButton();
        selectDevicesFragment.enableUserSelection();
    }

    private void returnToSummaryViewWithSelectedDevices() {
        Intent data = new Intent();
        // The caller reads the chosen devices from this extra.
        data.putParcelableArrayListExtra("selectedDevices", selectedDeviceConfigs);

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Checks if the tilt and orientation setup should be performed.
     *
     * @return true if the tilt orientation needs to be set, else false.
     */
    private boolean setTiltOrientationIfNeeded() {
        // The model is rebuilt from the stored selection only to find which devices need tilt and
        // orientation setup.
        SelectDevicesModel model = new SelectDevicesModel(selectedDeviceConfigs);
        ArrayList<SetupDeviceConfiguration> tiltOrientationDevices = model.getDevicesForTiltOrientationSetup();

        if (!tiltOrientationDevices.isEmpty()) {
            // Guards against adding the step twice; the method still returns true, so no result is
            // sent while the step is open.
            if (getFragmentManager().findFragmentByTag("SET_TILT_ORIENTATION_FRAGMENT") == null) {
                SetTiltOrientationFragment fragment = new SetTiltOrientationFragment();

                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("tiltOrientationDevices", tiltOrientationDevices);
                // The Intent only serves to build a Bundle that holds the device list as the
                // fragment's arguments.
                fragment.setArguments(intent.getExtras());

                // Added to the back stack so that popBackStack in onTiltOrientationSetupCancelled
                // returns to device selection.
                getFragmentManager().beginTransaction().replace(
                        R.id.fragment_container, fragment, "SET_TILT_ORIENTATION_FRAGMENT")
                        .addToBackStack("SET_TILT_ORIENTATION_FRAGMENT")
                        .commit();
            }

            return true;
        }

        return false;
    }

    /**
     * Method that will start the loading of disks on selected SD-cards.
     */
    private void startDiskLoader() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("startLoading", true);
        // restartLoader discards any earlier loader with this id and creates one with
        // "startLoading" set; forceLoad starts it at once.
        getLoaderManager().restartLoader(DISK_LOADER_ID, bundle, sdDiskLoaderListener).forceLoad();
    }

    private SelectDevicesFragment getSelectDevicesFragment() {
        return (SelectDevicesFragment) getFragmentManager().findFragmentByTag("SETUP_DEVICES_FRAGMENT");
    }

    /**
     * Will load/fetch SD-card information for selected devices.
     */
    private LoaderManager.LoaderCallbacks<Task<Void>> sdDiskLoaderListener =
            new LoaderManager.LoaderCallbacks<Task<Void>>() {
        @Override
        public Loader<Task<Void>> onCreateLoader(int id, Bundle args) {
            // The loader receives the list as it is at creation time, which is why the selection
            // is stored before restartLoader.
            return new SdDiskInfoLoader(getApplicationContext(), selectedDeviceConfigs, args);
        }

        @Override
        public void onLoadFinished(Loader<Task<Void>> loader, Task<Void> data) {
            // A null task leaves the flow where it is: nothing further is scheduled.
            if (data == null) {
                return;
            }

            // Posted to the UI thread: a task already done would otherwise run it inside
            // onLoadFinished, where its fragment transaction is refused. It runs on success,
            // failure or cancellation alike, so the flow always moves on. An instance destroyed
            // meanwhile does nothing: after a rotation the new instance gets the same task again.
            data.continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    if (!isDestroyed()) {
                        onAllDisksRequestsDone();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

        @Override
        public void onLoaderReset(Loader<Task<Void>> loader) {
        }
    };
}
