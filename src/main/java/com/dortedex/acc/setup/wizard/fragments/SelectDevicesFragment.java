/*
 * A wizard step that shows discovered devices as swipeable pages and lets the user toggle which
 * ones to set up. The host activity must implement SelectDevicesListener, which receives continue,
 * cancel and page-switch events. Devices can be added through addDiscoveredDevices even before
 * onCreate. updateDiscoveredDevices marks discovery as done, auto-selects devices and rebuilds the
 * layout. createLayout switches between a discovery progress view, a no-devices message and the
 * ViewPager. The discovered devices, internet flag and UI flags are written to the saved-instance
 * bundle and restored in onCreate.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.DevicePagerAdapter;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.CellSizeChangeHandler;
import com.dortedex.lib.ui.fragments.InlineMessageFragment;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectDevicesFragment extends Fragment {

    public static final String SAVE_DISCOVERED_DEVICES = "discoveredDevices";
    public static final String FRAGMENT_TAG = "SETUP_DEVICES_FRAGMENT";
    private static final String SAVE_HAS_INTERNET_ACCESS = "has_internet_access";
    private static final String SAVE_IS_DISCOVERY_DONE = "isDiscoveryDone";
    private static final String SAVE_SHOULD_DOWNLOAD_SNAPSHOT = "shouldDownloadSnapshot";
    private static final String SAVE_IS_SELECTION_ENABLED = "isSelectionEnabled";
    private static final String SAVE_IS_BUTTON_PROGRESS_SHOWING = "isButtonProgressShowing";
    /**
     * Read by createLayout to choose between the progress view and the results; set by
     * updateDiscoveredDevices or restored from saved state.
     */
    private AtomicBoolean isDiscoveryDone = new AtomicBoolean(false);
    /**
     * True until the first layout pass has downloaded snapshots for the initially shown page. It
     * is saved so a recreated fragment does not download them again.
     */
    private boolean shouldDownloadSnapshotForFirstPage = true;
    /**
     * When false, tryToggleDeviceSelection rejects every toggle.
     */
    private boolean isUserSelectionEnabled = true;
    /**
     * Kept apart from the views so onCreateView can reapply the spinner after the view hierarchy
     * is recreated.
     */
    private boolean isButtonProgressShowing;

    private SelectDevicesListener fragmentListener;
    private SelectDevicesModel selectedDevicesModel;
    private DevicePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RelativeLayout discoveryProgress;
    private View rootView;
    private Button continueButton;
    private ProgressWheel progressWheel;

    public interface SelectDevicesListener {
        /**
         * Used when the user is finished with selecting devices and wants to continue the flow of the wizard.
         *
         * @param selectedDevices
         */
        void onContinueWithSelectedDevices(SelectDevicesModel selectedDevices);

        /**
         * The user wants to cancel the devices selection and exit the wizard
         */
        void onSelectDevicesCancelled();

        /**
         * The user switched page and this method will be called with the currently displayed
         * devices.
         *
         * @param currentlyDisplayedItems a list of the currently displayed devices.
         */
        void onUserSwitchedPage(List<UiVideoSource> currentlyDisplayedItems);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so the model exists by the time createButtons and createLayout
        // read it.
        handleSavedInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both attach overloads assign the same host as listener, so running both is harmless;
        // older platforms call only the Activity overload.
        attachContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachContext(activity);
    }

    /**
     * Rethrows with the host's name, so a host that does not implement the listener fails at
     * attach time instead of on the first button press.
     */
    private void attachContext(Context context) {
        try {
            fragmentListener = (SelectDevicesListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SelectDevicesListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and progressWheel must be assigned before createButtons and createLayout, which
        // look up views through rootView.
        rootView = inflater.inflate(R.layout.fragment_select_devices, container, false);
        progressWheel = rootView.findViewById(R.id.button_progress_wheel);
        createButtons();
        createLayout();

        // Reapplies a spinner state restored from the bundle, since the new button and wheel start
        // in their layout defaults.
        if (isButtonProgressShowing) {
            showLoadingWheelInContinueButton();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model itself is not stored; handleSavedInstanceState rebuilds it from these devices
        // and the internet flag.
        outState.putParcelableArrayList(SAVE_DISCOVERED_DEVICES, selectedDevicesModel.getDiscoveredDevices());
        outState.putBoolean(SAVE_HAS_INTERNET_ACCESS, selectedDevicesModel.hasInternetAccess());
        outState.putBoolean(SAVE_IS_DISCOVERY_DONE, isDiscoveryDone.get());
        outState.putBoolean(SAVE_SHOULD_DOWNLOAD_SNAPSHOT, shouldDownloadSnapshotForFirstPage);
        outState.putBoolean(SAVE_IS_SELECTION_ENABLED, isUserSelectionEnabled);
        outState.putBoolean(SAVE_IS_BUTTON_PROGRESS_SHOWING, isButtonProgressShowing);
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for the current position, or
     * creates it. This needs setupViewPager to have run, because viewPager is assigned only there.
     */
    public void updateUiWithNewSnapshots() {
        DeviceGridFragment pagerCurrent = (DeviceGridFragment) ((FragmentStatePagerAdapter) viewPager
                .getAdapter()).instantiateItem(viewPager, viewPager.getCurrentItem());
        pagerCurrent.refreshUi();
    }

    public SelectDevicesModel getSelectedDevicesModel() {
        return selectedDevicesModel;
    }

    /**
     * Downloads snapshots only after a user swipe; page changes that do not come from a drag are
     * ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (!userScrollInteraction) {
                return;
            }

            downloadSnapshotsForCurrentPage();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /** Help to only download snapshot when user is swiping between pages. */
        boolean userScrollInteraction;
        int previousScrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag that turns into settling marks a user swipe, and settling back to idle clears
            // the mark. A page change with no drag never passes through DRAGGING, so the flag
            // stays false.
            if (previousScrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                userScrollInteraction = true;
            } else if (previousScrollState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                userScrollInteraction = false;
            }
            previousScrollState = state;
        }
    };

    /**
     * Can run more than once, because createLayout is called from both onCreateView and
     * updateDiscoveredDevices. Each run builds a fresh adapter over the current device list.
     */
    private void setupViewPager() {
        viewPager = rootView.findViewById(R.id.pager);
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter = new DevicePagerAdapter(getChildFragmentManager(), selectedDevicesModel.getDiscoveredDevices());
        viewPager.setAdapter(pagerAdapter);

        // The pager has no real width or height until it is laid out, so sizing and the first
        // snapshot download wait for the first global layout pass.
        ViewTreeObserver vto = viewPager.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes it fire once, even though the layout later
                    // changes again.
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // If the available cell area changed, notifyDataSetChanged makes the pages
                    // redraw at the new size before snapshots are requested.
                    if (CellSizeChangeHandler.updateLayoutSize(viewPager.getWidth(), viewPager.getHeight())) {
                        AxisLog.d("Redrawing the current page!");
                        pagerAdapter.notifyDataSetChanged();
                    }

                    // Clearing the flag right after the download keeps later runs of
                    // setupViewPager from fetching the first page again.
                    if (shouldDownloadSnapshotForFirstPage) {
                        downloadSnapshotsForCurrentPage();
                        shouldDownloadSnapshotForFirstPage = false;
                    }
                }
            });
        }

        CirclePageIndicator indicator = rootView.findViewById(R.id.page_indicator);
        indicator.setOnClickListener(null);
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * The order matters. Devices are added before the done flag is set, so createLayout sees them.
     * Auto-selection runs before createLayout, so the continue button reflects the chosen devices.
     * This needs rootView, so it must come after onCreateView.
     */
    public void updateDiscoveredDevices(List<SetupDeviceConfiguration> devices) {
        addDiscoveredDevices(devices);
        isDiscoveryDone.set(true);
        selectedDevicesModel.autoSelectDevices();
        createLayout();
    }

    /**
     * Creates the model lazily, because this can be called before onCreate;
     * handleSavedInstanceState keeps that model when there is no saved state.
     */
    public void addDiscoveredDevices(List<SetupDeviceConfiguration> devices) {
        if (selectedDevicesModel == null) {
            selectedDevicesModel = new SelectDevicesModel();
        }
        selectedDevicesModel.addDiscoveredDevices(devices);
    }

    /**
     * Returns true only when selection is enabled and the model accepted the toggle. Only then is
     * the continue button re-evaluated.
     */
    public boolean tryToggleDeviceSelection(UiVideoSource deviceToToggle) {
        if (!isUserSelectionEnabled) {
            return false;
        }
        if (selectedDevicesModel.tryToggleDeviceSelection(deviceToToggle)) {
            updateContinueButtonState();
            return true;
        }
        return false;
    }

    /**
     * The null checks allow a call before the view exists. The flag still records the state, so
     * onCreateView shows the wheel later.
     */
    public void showLoadingWheelInContinueButton() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
        if (continueButton != null) {
            continueButton.setVisibility(View.GONE);
        }
        isButtonProgressShowing = true;
    }

    public void hideLoadingWheelInContinueButton() {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
        if (continueButton != null) {
            continueButton.setVisibility(View.VISIBLE);
        }
        isButtonProgressShowing = false;
    }

    public void enableUserSelection() {
        isUserSelectionEnabled = true;
    }

    public void disableUserSelection() {
        isUserSelectionEnabled = false;
    }

    public boolean isUserSelectionEnabled() {
        return isUserSelectionEnabled;
    }

    public void updateModelWithInternetAccessVerification(boolean hasInternetAccess) {
        selectedDevicesModel.setHasInternetAccess(hasInternetAccess);
    }

    /**
     * Refreshes the visible page's grid, then passes that page's devices to the listener.
     */
    private void downloadSnapshotsForCurrentPage() {
        DeviceGridFragment pagerCurrent = (DeviceGridFragment) ((FragmentStatePagerAdapter) viewPager
                .getAdapter()).instantiateItem(viewPager, viewPager.getCurrentItem());
        pagerCurrent.refreshUi();
        fragmentListener.onUserSwitchedPage(pagerCurrent.getDeviceList());
    }

    private void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<SetupDeviceConfiguration> discoveredDevices = savedInstanceState
                    .getParcelableArrayList(SAVE_DISCOVERED_DEVICES);
            // A restored state replaces any model built before onCreate with one rebuilt from the
            // saved device list.
            selectedDevicesModel = new SelectDevicesModel(discoveredDevices);
            selectedDevicesModel.setHasInternetAccess(savedInstanceState.getBoolean(SAVE_HAS_INTERNET_ACCESS));
            isDiscoveryDone.set(savedInstanceState.getBoolean(SAVE_IS_DISCOVERY_DONE));
            shouldDownloadSnapshotForFirstPage = savedInstanceState.getBoolean(SAVE_SHOULD_DOWNLOAD_SNAPSHOT);
            isUserSelectionEnabled = savedInstanceState.getBoolean(SAVE_IS_SELECTION_ENABLED);
            isButtonProgressShowing = savedInstanceState.getBoolean(SAVE_IS_BUTTON_PROGRESS_SHOWING);
        } else {
            // Keep a model that may already hold devices added before onCreate
            if (selectedDevicesModel == null) {
                selectedDevicesModel = new SelectDevicesModel();
            }
        }
    }

    /**
     * Shows a fragment which states that no devices has been found on the discovery page.
     */
    private void showInlineFragment() {
        // Looks up the message fragment by tag, so repeated createLayout calls reuse one instance
        // instead of stacking several in page_content.
        InlineMessageFragment empty = (InlineMessageFragment) getFragmentManager().findFragmentByTag(
                "INLINE_FRAGMENT");
        if (empty == null) {
            empty = new InlineMessageFragment();
            Bundle args = new Bundle();
            args.putInt("message_text", R.string.error_no_devices_found);
            empty.setArguments(args);
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .add(R.id.page_content, empty, "INLINE_FRAGMENT")
                    .commit();
        } else {
            getFragmentManager().beginTransaction().show(empty).commit();
        }
    }

    /**
     * Removes the fragment stating that no devices has been found.
     */
    private void removeInlineFragment() {
        // Used while discovery is still running, so a no-devices message left from an earlier
        // layout does not stay on screen.
        InlineMessageFragment emptyFragment = (InlineMessageFragment) getFragmentManager().findFragmentByTag(
                "INLINE_FRAGMENT");
        if (emptyFragment != null) {
            getFragmentManager().beginTransaction().remove(emptyFragment).commit();
        }
    }

    private void createButtons() {
        continueButton = rootView.findViewById(R.id.btn_continue);
        updateContinueButtonState();
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fragmentListener.onContinueWithSelectedDevices(selectedDevicesModel);
            }
        });

        Button cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fragmentListener.onSelectDevicesCancelled();
            }
        });
    }

    private void showDiscoveryProgress() {
        if (discoveryProgress != null) {
            discoveryProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideDiscoveryProgress() {
        if (discoveryProgress != null) {
            discoveryProgress.setVisibility(View.GONE);
        }
    }

    private void updateContinueButtonState() {
        // Enabled only when at least one device is selected; with 0 selected the user cannot
        // continue.
        boolean enableContinueButton = selectedDevicesModel.getNbrOfSelectedDevices() > 0;
        continueButton.setEnabled(enableContinueButton);
    }

    /**
     * Picks one of three states. If discovery is not done, it shows progress and removes any stale
     * message. If it is done with no devices, it shows the message. If it is done with devices, it
     * shows the pager and updates the continue button.
     */
    private synchronized void createLayout() {
        if (!isDiscoveryDone.get()) {
            // discoveryProgress is looked up only in this branch, so hideDiscoveryProgress does
            // nothing when discovery was already done before the view was built.
            discoveryProgress = rootView.findViewById(R.id.discovery_progress_container);
            showDiscoveryProgress();
            removeInlineFragment();
        } else {
            hideDiscoveryProgress();
            if (selectedDevicesModel.getDiscoveredDevices().isEmpty()) {
                showInlineFragment();
            } else {
                setupViewPager();
                updateContinueButtonState();
            }
        }
    }
}
