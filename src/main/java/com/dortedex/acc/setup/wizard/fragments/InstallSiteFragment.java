/*
 * Shows the progress and per-camera results of a site installation, then stores a local site made
 * from the cameras that installed successfully. onCreate reads the site name and password from the
 * arguments, and onCreateView builds one list row per selected video source and wires the continue
 * button. Each InstallationStatus passed to update moves the UI from an indeterminate to a
 * determinate progress bar, copies each device's result into its rows, and on completion creates
 * the site and starts a remote sync, both at most once. The completion flags and the activity
 * result are saved and restored across recreation, and the continue button hands that result back
 * to the hosting activity.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.data.MyAxisCamera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.setup.installation.DeviceInstallationStatus;
import com.dortedex.acc.setup.installation.InstallService;
import com.dortedex.acc.setup.installation.InstallationStatus;
import com.dortedex.acc.setup.installation.InstallationTask;
import com.dortedex.acc.setup.wizard.InstallItemArrayAdapter;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.InstallItem;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.acc.sitesync.RemoteSitesManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class InstallSiteFragment extends Fragment {

    /**
     * Argument key for the list of SetupDeviceConfiguration parcelables that onCreateView reads;
     * both the list rows and the site's cameras are built from it.
     */
    public static final String EXTRA_INSTALL_SITE_DEVICES = "installSiteDevices";
    public static final String FRAGMENT_TAG = "INSTALL_SITE_FRAGMENT";

    private static final String FAILED_CAMERAS_FRAGMENT_TAG = "failed_cameras_dialog";
    /**
     * Keys under which onSaveInstanceState stores the two completion flags and the activity
     * result, read back in onActivityCreated.
     */
    private static final String SAVE_DEVICE_INSTALLATION_COMPLETE = "isDeviceInstallationComplete";
    private static final String SAVE_INDETERMINATE_INSTALLATION_COMPLETE = "isIndeterminateInstallationComplete";
    private static final String SAVE_ACTIVITY_RESULT_CODE = "activityResultCode";
    private static final String SAVE_ACTIVITY_RESULT_DATA = "activityResultData";

    private static final int ANIMATION_DURATION_MILLIS = 250;

    private ProgressBar deviceInstallationProgressBar;
    private ProgressBar indeterminateInstallationProgressBar;
    private TextView installationStatus;
    private ArrayList<InstallItem> installItemList;
    private InstallItemArrayAdapter installItemArrayAdapter;
    private Button continueButton;
    private List<SetupDeviceConfiguration> setupDeviceConfigurations;
    /**
     * Set once the finished installation has been handled, so createSite, the sync and the failure
     * dialog run at most once; it also makes setInstallationStatusText skip its animation.
     */
    private boolean isDeviceInstallationComplete;
    /**
     * Becomes true once a status reports a task at or past INSTALL_DEVICES; it decides which
     * progress bar is visible and is required before completion is handled.
     */
    private boolean isIndeterminateInstallationComplete;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private RelativeLayout progressBarsContainer;
    private String siteName;
    private String sitePassword;

    /**
     * Stays RESULT_FIRST_USER with null data unless createSite builds at least one camera, so
     * finishing with no usable camera returns this code.
     */
    private int activityResultCode = Activity.RESULT_FIRST_USER;
    private Intent activityResultData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The password is only copied into the result intent; the name becomes the new site's
        // name.
        siteName = getArguments().getString("installSiteName");
        sitePassword = getArguments().getString("installSitePassword");
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        // The fixed duration replaces whatever the animation resources set, so both fades last 250
        // ms.
        fadeInAnimation.setDuration(ANIMATION_DURATION_MILLIS);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOutAnimation.setDuration(ANIMATION_DURATION_MILLIS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_install_site, container, false);
        // The configurations are read here rather than in onCreate, so update and createSite can
        // only work after the view has been created.
        setupDeviceConfigurations = getArguments().getParcelableArrayList(EXTRA_INSTALL_SITE_DEVICES);
        installItemList = createInstallItemList(setupDeviceConfigurations);
        installItemArrayAdapter = new InstallItemArrayAdapter(getActivity(), installItemList);
        ListView installItemListView = (ListView) rootView.findViewById(R.id.install_site_list_view);
        installItemListView.setAdapter(installItemArrayAdapter);
        installationStatus = (TextView) rootView.findViewById(R.id.install_site_status);
        progressBarsContainer = (RelativeLayout) rootView.findViewById(R.id.progress_container);
        deviceInstallationProgressBar = (ProgressBar) rootView.findViewById(R.id.install_site_progress_bar_determinate);
        indeterminateInstallationProgressBar = (ProgressBar)rootView.findViewById(R.id.install_site_progress_bar_indeterminate);
        // Tints the spinner with the progress colour, so it matches the determinate bar.
        indeterminateInstallationProgressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.progress_bar_progress), PorterDuff.Mode.SRC_IN);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the completion notification, then returns the current result code and
                // data, which are either the defaults or what createSite set.
                InstallService.removeCompleteNotification(getActivity().getApplicationContext());
                getActivity().setResult(activityResultCode, activityResultData);
                getActivity().finish();
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVE_DEVICE_INSTALLATION_COMPLETE, isDeviceInstallationComplete);
        outState.putBoolean(SAVE_INDETERMINATE_INSTALLATION_COMPLETE, isIndeterminateInstallationComplete);
        outState.putParcelable(SAVE_ACTIVITY_RESULT_DATA, activityResultData);
        outState.putInt(SAVE_ACTIVITY_RESULT_CODE, activityResultCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a recreated fragment restores state; on first creation the bars keep the visibility
        // the layout gives them.
        if (savedInstanceState != null) {
            isDeviceInstallationComplete = savedInstanceState.getBoolean(SAVE_DEVICE_INSTALLATION_COMPLETE);
            isIndeterminateInstallationComplete = savedInstanceState.getBoolean(SAVE_INDETERMINATE_INSTALLATION_COMPLETE);
            activityResultData = savedInstanceState.getParcelable(SAVE_ACTIVITY_RESULT_DATA);
            activityResultCode = savedInstanceState.getInt(SAVE_ACTIVITY_RESULT_CODE);

            boolean shouldShowIndeterminateProgressBar = !isIndeterminateInstallationComplete;
            // The determinate bar shows only in the middle phase. For example, a saved state with
            // the indeterminate phase done and the device phase not done shows only the
            // determinate bar, and both bars are hidden once both phases are done.
            boolean shouldShowDeviceProgressBar = isIndeterminateInstallationComplete && !isDeviceInstallationComplete;

            indeterminateInstallationProgressBar.setVisibility(shouldShowIndeterminateProgressBar ? View.VISIBLE : View.GONE);
            deviceInstallationProgressBar.setVisibility(shouldShowDeviceProgressBar ? View.VISIBLE : View.GONE);
        }
    }

    public void update(InstallationStatus installationStatus) {
        // The switch to the determinate bar happens once, on the first status whose task is no
        // longer an early one.
        if (!isIndeterminateInstallationComplete && !isProgressIndeterminateForInstallationTask(installationStatus.getInstallationTask())) {
            isIndeterminateInstallationComplete = true;
            indeterminateInstallationProgressBar.setVisibility(View.GONE);
            deviceInstallationProgressBar.setVisibility(View.VISIBLE);
        }

        deviceInstallationProgressBar.setProgress(installationStatus.getTotalProgress());
        List<DeviceInstallationStatus> deviceInstallationStatuses = installationStatus.getDeviceInstallationStatuses();
        for (DeviceInstallationStatus deviceInstallationStatus : deviceInstallationStatuses) {
            for (InstallItem installItem : installItemList) {
                // Serials match ignoring case, and a device with several video sources owns
                // several rows, so all of them receive the same result and task.
                if (installItem.getSerialNumber().equalsIgnoreCase(deviceInstallationStatus.getDeviceSerial())) {
                    installItem.setInstallationStatus(deviceInstallationStatus.getResult(), deviceInstallationStatus.getTask());
                }
            }
        }

        installItemArrayAdapter.notifyDataSetChanged();

        // A status that is done but still reports an early task does not count as finished,
        // because the indeterminate flag must also be set.
        if (installationStatus.isDone() && isIndeterminateInstallationComplete) {
            updateInfoText(installationStatus);
            enableContinueButton();
            hideProgressbars();
            // Later done statuses still refresh the text, button and bars, but they skip site
            // creation. The flag is set only after createSite, so the first updateInfoText call
            // takes the animated path.
            if (!isDeviceInstallationComplete) {
                createSite();
                synchronizeLocalAndRemoteSitesAsync();
                isDeviceInstallationComplete = true;
                if (haveFailedDevices()) {
                    showFailedCamerasDialog();
                }
            }
        }
    }

    private boolean isProgressIndeterminateForInstallationTask(InstallationTask installationTask) {
        // Relies on the enum's declaration order: every task declared before INSTALL_DEVICES is
        // treated as having no measurable progress.
        return installationTask.ordinal() < InstallationTask.INSTALL_DEVICES.ordinal();
    }

    private void updateInfoText(InstallationStatus installationStatus) {
        // One successful device is enough for the success text. The failed text shows only when
        // none succeeded, and also when the status list is empty.
        for (DeviceInstallationStatus deviceInstallationStatus : installationStatus.getDeviceInstallationStatuses()) {
            if (deviceInstallationStatus.getResult() == DeviceInstallationStatus.Result.SUCCESS) {
                setInstallationStatusText(R.string.setup_wizard_install_site_successful_status);
                return;
            }
        }
        setInstallationStatusText(R.string.setup_wizard_install_site_failed_status);
    }

    private void enableContinueButton() {
        continueButton.setEnabled(true);
    }

    private ArrayList<InstallItem> createInstallItemList(List<SetupDeviceConfiguration> selectedDeviceConfigurations) {
        ArrayList<InstallItem> list = new ArrayList<>();

        // Produces one item per selected video source, so a device with two selected sources
        // yields two items carrying the same serial number.
        for (SetupDeviceConfiguration selectedDeviceConfiguration : selectedDeviceConfigurations) {
            DeviceInfo deviceInfo = selectedDeviceConfiguration.getDeviceInfo();
            for (VideoSourceInfo videoSourceInfo : selectedDeviceConfiguration.getSelectedVideoSources()) {
                list.add(new InstallItem(selectedDeviceConfiguration.getVideoSourceName(videoSourceInfo), deviceInfo.getSerialNumber()));
            }
        }

        return list;
    }

    private void createSite() {
        // The site id is the current time in milliseconds as a string; the camera count starts at
        // zero and is corrected before saving.
        Site newSite = new Site(Long.toString(System.currentTimeMillis()), siteName, 0, Site.SyncStatus.ADDED);
        List<MyAxisCamera> camerasToAdd = new ArrayList<>();

        for (SetupDeviceConfiguration setupDeviceConfiguration : setupDeviceConfigurations) {
            // Devices whose rows are not marked SUCCESS, including devices that never received a
            // status, add no cameras.
            if (isDeviceSuccessfullyInstalled(setupDeviceConfiguration)) {
                for (VideoSourceInfo videoSourceInfo : setupDeviceConfiguration.getSelectedVideoSources()) {
                    String ipAdress = setupDeviceConfiguration.getDeviceInfo().getAddress().getAddress().getHostAddress();
                    int port = setupDeviceConfiguration.getDeviceInfo().getAddress().getPort();
                    try {
                        MyAxisCamera cameraToAdd = new MyAxisCamera.Builder()
                                .manualAddress(ipAdress)
                                .manualPort(port)
                                .name(setupDeviceConfiguration.getVideoSourceName(videoSourceInfo))
                                .serialNumber(setupDeviceConfiguration.getDeviceInfo().getSerialNumber())
                                .videoSourceIndex(videoSourceInfo.getIndex())
                                .site(newSite)
                                .build();
                        camerasToAdd.add(cameraToAdd);
                    } catch (IllegalArgumentException e) {
                        AxisLog.w("Could not create camera, " + e.toString());
                    }
                }
            }
        }

        // Nothing is saved when no camera was built, so an install with no successful camera
        // leaves no empty site and keeps the default result. Otherwise the result intent carries
        // the new site's content provider id and the password.
        if (!camerasToAdd.isEmpty()) {
            activityResultCode = Activity.RESULT_OK;
            newSite.setCameraCount(camerasToAdd.size());
            newSite.save();
            MyAxisCamera.save(camerasToAdd);
            activityResultData = new Intent();
            activityResultData.putExtra("siteId", newSite.getContentProviderId());
            activityResultData.putExtra("password", sitePassword);
        }
    }

    private void synchronizeLocalAndRemoteSitesAsync() {
        // Starts the sync with a fresh TaskCancellation and does not wait for its outcome.
        new RemoteSitesManager(null, new TaskCancellation())
                .syncSitesAsync();
    }

    private boolean isDeviceSuccessfullyInstalled(SetupDeviceConfiguration deviceConfiguration) {
        // Returns the status of the first row with a matching serial. update gives every row of
        // one device the same status, so any one of them is representative, and an unmatched
        // serial counts as not installed.
        for (InstallItem installItem : installItemList) {
            if (installItem.getSerialNumber().equalsIgnoreCase(deviceConfiguration.getDeviceInfo().getSerialNumber())) {
                return installItem.getInstallationStatus() == DeviceInstallationStatus.Result.SUCCESS;
            }
        }
        return false;
    }

    private boolean haveFailedDevices() {
        for (InstallItem installItem : installItemList) {
            // Calling equals on the constant keeps rows with no status yet (null) from counting as
            // failed.
            if (DeviceInstallationStatus.Result.FAILED.equals(installItem.getInstallationStatus())) {
                return true;
            }
        }
        return false;
    }

    private void showFailedCamerasDialog() {
        // Tagged with FAILED_CAMERAS_FRAGMENT_TAG and shown through the fragment manager; it is
        // reached only from the one-time completion branch in update.
        OkDialogFragment.showDialog(getString(R.string.setup_wizard_install_site_failed_device_title),
                getString(R.string.setup_wizard_install_site_failed_device_desc),
                FAILED_CAMERAS_FRAGMENT_TAG, getFragmentManager());
    }

    private void hideProgressbars() {
        // Guards against a missing container view, in which case the bars keep their current
        // visibility.
        if (progressBarsContainer != null) {
            progressBarsContainer.setVisibility(View.GONE);
        }
    }

    private void setInstallationStatusText(final int resIdForText) {
        // Before completion is handled the text fades out, changes, and fades back in. After that
        // it is set directly, so repeated done statuses do not replay the animation.
        if (!isDeviceInstallationComplete) {
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Do nothing.
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    installationStatus.setText(resIdForText);
                    // Hides and re-shows the view before the fade-in starts, so the new text
                    // appears through the fade-in animation.
                    installationStatus.setVisibility(View.GONE);
                    installationStatus.setVisibility(View.VISIBLE);
                    installationStatus.startAnimation(fadeInAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Do nothing.
                }
            });
            installationStatus.startAnimation(fadeOutAnimation);
        } else {
            installationStatus.setText(resIdForText);
        }
    }
}
