/*
 * Shows one site's cameras for configuration, and offers TV setup when TVs are found on the local
 * network. onCreate reads the site id, creates the view model and login model, and starts three
 * cursor loaders. SiteConfigCursorListener routes each loader's results by id to the adapter, the
 * login model or the view model. onResume runs Bonjour discovery, and a UI-thread task 1.5 seconds
 * later decides whether to show the add-TV button. The discovery flags are saved across recreation
 * so a finished discovery is not repeated. A tapped camera opens its configuration only for admin
 * users on models not blacklisted, and only once the view model's background check has finished.
 */
package com.dortedex.acc.configuration.site;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CameraListAdapter;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationActivity;
import com.dortedex.acc.configuration.camera.CameraConfigurationInfoClient;
import com.dortedex.acc.configuration.site.name.SiteNameConfigurationActivity;
import com.dortedex.acc.configuration.tv.TvConfigurationActivity;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.databinding.ActivitySiteConfigurationBinding;
import com.dortedex.acc.device.model.ModelBlacklist;
import com.dortedex.acc.discovery.jmdns.BonjourDiscovery;
import com.dortedex.acc.discovery.jmdns.ServiceInfoHelper;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.login.CameraLoginModel;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.ui.fragments.OkDialogFragment;
import com.dortedex.lib.ui.fragments.SingleChoiceDialogFragment;
import com.dortedex.lib.ui.recyclerView.DividerItemDecoration;
import com.dortedex.lib.ui.recyclerView.RecyclerTouchListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import javax.jmdns.ServiceInfo;

public class SiteConfigurationActivity
        extends BaseActivity
        implements CameraLoginModel.CameraLoginListener {
    public static final String EXTRA_SITE_ID_KEY = SiteConfigurationActivity.class.getName() + ".site_id";
    /**
     * This is the fallback site id when the start intent carries none. It is also the value passed
     * to the view model and to the loaders in that case.
     */
    public static final int DB_CAMERA_UNINITIALIZED = -2;

    private static final String EXTRA_PREFIX = "com.dortedex.acc.configuration.site.SiteConfigurationActivity";
    /**
     * These fragment-manager tags identify the dialogs shown by this screen.
     */
    private static final String CONFIGURATION_TV_DIALOG_FRAGMENT_TAG = "configure_tv_dialog";
    private static final String DISCOVERY_COMPLETED_KEY = "discovery_completed";
    private static final String SHOULD_SHOW_FAB_KEY = "should_show_fab";
    private static final String SITE_NAME_CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG =
            "site_name_configuration_not_supported_dialog";
    private static final String CONFIGURATION_ACCESS_RESTRICTION_DIALOG_FRAGMENT_TAG =
            "configuration_access_restriction_dialog";
    private static final String CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG =
            "configuration_not_supported_dialog";

    private CameraListAdapter siteConfigurationCameraListAdapter;
    private CameraLoginModel cameraLoginModel;
    /**
     * The delayed check sets this to true, even when it was cancelled. It returns to false after a
     * TV is picked, so the next onResume discovers again.
     */
    private boolean hasCompletedDiscovery;
    private boolean shouldShowAddTvFab;
    /**
     * This is filled from BonjourDiscovery when the delay ends, or on resume after a finished
     * discovery. The TV dialog maps its selected index back into this list, so the list must not
     * change between showing the dialog and the click.
     */
    private List<ServiceInfo> discoveredTvDevices;
    private long siteId;
    private ModelBlacklist modelBlacklist;
    private SiteConfigurationViewModel siteConfigurationViewModel;
    private FloatingActionButton addTvFab;
    /**
     * A new instance is created for each discovery run in onResume and cancelled in onPause.
     */
    private TaskCancellation discoveryCancellation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySiteConfigurationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_site_configuration);

        siteId = getIntent().getLongExtra(EXTRA_SITE_ID_KEY, DB_CAMERA_UNINITIALIZED);
        siteConfigurationViewModel = new SiteConfigurationViewModel(siteId);
        binding.setViewModel(siteConfigurationViewModel);
        binding.setSiteNameClickListener(this);

        final AuthPrefsHelper helper = new AuthPrefsHelper();
        // The stored password is looked up by the site id as a string. The login model later
        // supplies it in onCameraLoginSuccess.
        String sitePassword = helper.getSitePassword(String.valueOf(siteId));
        cameraLoginModel = new CameraLoginModel(this, sitePassword);
        cameraLoginModel.addListener(this);

        modelBlacklist = new ModelBlacklist(getApplicationContext());
        // The adapter must exist before initCameraListView attaches it and before any loader
        // delivers a cursor to it.
        siteConfigurationCameraListAdapter = new SiteConfigurationAdapter(getApplicationContext());

        CursorLoaderListener cursorLoaderListener = getCursorLoaderListener();
        initCameraListView(siteId);

        Bundle args = new Bundle();
        args.putLong("site_id", siteId);
        // Loader ids 2, 0 and 6 must match the cases in SiteConfigCursorListener. Each loader
        // receives the site id under "site_id".
        getLoaderManager().initLoader(2,
                args,
                cursorLoaderListener
        );
        getLoaderManager().initLoader(0,
                args,
                cursorLoaderListener
        );
        getLoaderManager().initLoader(6,
                args,
                cursorLoaderListener
        );

        // The button starts without being shown. Only onResume or the delayed discovery check
        // shows it.
        addTvFab = (FloatingActionButton) findViewById(R.id.add_tv_fab);
        addTvFab.setOnClickListener(tvFabListener);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs before onResume, so the restored flags decide whether onResume starts a new
        // discovery or just shows the button again.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            hasCompletedDiscovery = savedInstanceState.getBoolean(DISCOVERY_COMPLETED_KEY);
            shouldShowAddTvFab = savedInstanceState.getBoolean(SHOULD_SHOW_FAB_KEY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no finished discovery, a new run starts, and its cancellation is kept for onPause.
        // If an earlier run found TVs, the list is refreshed and the button is shown without
        // discovering again.
        if (!hasCompletedDiscovery) {
            BonjourDiscovery.start(discoveryCancellation = new TaskCancellation());
            conditionallyShowAddTvFabAfterDiscovery(1500L, discoveryCancellation);
        } else if (shouldShowAddTvFab) {
            discoveredTvDevices = BonjourDiscovery.getDiscoveredTvDevices();
            addTvFab.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same cancellation went to BonjourDiscovery.start and to the delayed check.
        // Cancelling stops the check from showing the button, but the check still sets
        // hasCompletedDiscovery.
        if (discoveryCancellation != null) {
            discoveryCancellation.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags are saved so recreation, for example on rotation, restores them in
        // onRestoreInstanceState instead of rediscovering.
        outState.putBoolean(DISCOVERY_COMPLETED_KEY, hasCompletedDiscovery);
        outState.putBoolean(SHOULD_SHOW_FAB_KEY, shouldShowAddTvFab);
    }

    @Override
    protected void onDestroy() {
        // This undoes the addListener call made in onCreate.
        cameraLoginModel.clearListeners();
        super.onDestroy();
    }

    /**
     * The layout binding calls this through setSiteNameClickListener(this). A null support value
     * means the view model's background check is still running, so the tap is ignored. A false
     * value shows an explanatory dialog instead of opening the editor.
     */
    public void onClickSiteName(View view) {
        Boolean isSiteNameConfigurationSupported = siteConfigurationViewModel.isSiteNameConfigurationSupported();
        if (isSiteNameConfigurationSupported == null) {
            return;
        } else if (isSiteNameConfigurationSupported) {
            Intent i = SiteNameConfigurationActivity.getStartIntent(this, siteConfigurationViewModel.getSiteName(), siteId);
            startActivity(i);
        } else {
            showSiteNameConfigurationNotSupportedDialog();
        }
    }

    /**
     * Site-level login results need no action on this screen. Only a single camera's successful
     * login triggers work.
     */
    @Override
    public void onSiteLoginSuccess() {
    }

    @Override
    public void onFirstCameraSuccessfulLogin() {
    }

    @Override
    public void onSiteLoginFailed(ConnectionStatus status) {
    }

    /**
     * Each camera that logs in has its configuration info loaded into the content resolver, using
     * the site password held by the login model.
     */
    @Override
    public void onCameraLoginSuccess(Camera camera) {
        CameraConfigurationInfoClient configurationInfoClient = new CameraConfigurationInfoClient(getContentResolver());
        configurationInfoClient.loadCameraConfigurationAsync(camera, cameraLoginModel.getPassword());
    }

    /**
     * The site id is stored under EXTRA_SITE_ID_KEY, which onCreate reads back.
     */
    public static Intent getStartIntent(final Context context, final long siteId) {
        Intent intent = new Intent(context, SiteConfigurationActivity.class);
        intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
        return intent;
    }

    /**
     * After the delay, the continuation runs on the UI thread because it shows a view. It always
     * marks discovery as completed. The button is shown, and remembered for recreation, only when
     * the run was not cancelled and at least one TV was found.
     */
    private void conditionallyShowAddTvFabAfterDiscovery(final long millis, final TaskCancellation cancellation) {
        Task.<Void>delay(millis).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                hasCompletedDiscovery = true;
                discoveredTvDevices = BonjourDiscovery.getDiscoveredTvDevices();
                if (!cancellation.isCancelled() && !discoveredTvDevices.isEmpty()) {
                    shouldShowAddTvFab = true;
                    addTvFab.show();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private final View.OnClickListener tvFabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTvConfigurationDialog();
        }
    };

    private void showTvConfigurationDialog() {
        // The names are kept in the same order as discoveredTvDevices, so the dialog's item index
        // selects the matching ServiceInfo.
        List<String> tvNames = new ArrayList<>(discoveredTvDevices.size());
        for (ServiceInfo info : discoveredTvDevices) {
            tvNames.add(info.getName());
        }
        CharSequence[] items = new CharSequence[tvNames.size()];
        tvNames.toArray(items);

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Negative values of which are DialogInterface button ids rather than item
                // positions, so only an item selection opens TV configuration.
                if (which >= 0) {
                    ServiceInfo info = discoveredTvDevices.get(which);
                    Intent intent = new Intent(SiteConfigurationActivity.this, TvConfigurationActivity.class);
                    intent.putExtra("tvAddress", ServiceInfoHelper.getAddress(info));
                    intent.putExtra("site_id", siteId);
                    intent.setType("text/plain");
                    startActivity(intent);
                    // Resetting both flags and hiding the button makes the next onResume run a
                    // fresh discovery.
                    shouldShowAddTvFab = false;
                    hasCompletedDiscovery = false;
                    addTvFab.hide();
                }
            }
        };

        String title = getResources().getString(R.string.site_config_tv_dialog_title);
        String okTitle = getResources().getString(R.string.site_config_tv_dialog_button);

        // The dialog has no message, and the first TV is checked initially.
        SingleChoiceDialogFragment.showDialog(title, null, items, 0, okTitle, clickListener, getFragmentManager(), CONFIGURATION_TV_DIALOG_FRAGMENT_TAG);
    }

    private CursorLoaderListener getCursorLoaderListener() {
        return new CursorLoaderListener(getApplicationContext(), new SiteConfigCursorListener());
    }

    /**
     * Loader 0 feeds both the camera list adapter and the login model. Loader 2 feeds the view
     * model with the site row, and loader 6 feeds only the adapter. Any other id is just logged.
     */
    private class SiteConfigCursorListener implements CursorLoaderListener.CursorListener {
        @Override
        public void updateCursor(int id, Cursor cursor) {
            switch (id) {
                case 0:
                    siteConfigurationCameraListAdapter.updateCursor(id, cursor);
                    cameraLoginModel.updateCursor(id, cursor);
                    break;
                case 2:
                    siteConfigurationViewModel.updateCursor(id, cursor);
                    break;
                case 6:
                    siteConfigurationCameraListAdapter.updateCursor(id, cursor);
                    break;
                default:
                    AxisLog.w("Unknown loader, should have received callback for loader id: " + id);
            }
        }
    }

    /**
     * If the layout has no list view, nothing is set up. Taps on rows are delivered to a
     * CameraListViewClickListener bound to this site id.
     */
    private void initCameraListView(final long siteId) {
        RecyclerView listView = (RecyclerView) findViewById(R.id.conf_camera_list_view);

        if (listView != null) {
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.addItemDecoration(new DividerItemDecoration(this, R.drawable.light_list_divider));
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.addOnItemTouchListener(new RecyclerTouchListener(this, listView, new CameraListViewClickListener(siteId)));
            listView.setAdapter(siteConfigurationCameraListAdapter);
        }
    }

    private void showSiteNameConfigurationNotSupportedDialog() {
        OkDialogFragment.showDialog(
                getString(R.string.site_name_config_unsupported_title),
                getString(R.string.site_name_config_unsupported_dialog_message),
                SITE_NAME_CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG,
                getFragmentManager()
        );
    }

    private class CameraListViewClickListener implements RecyclerTouchListener.RecyclerViewClickListener {

        private final long siteId;

        CameraListViewClickListener(long siteId) {
            this.siteId = siteId;
        }

        /**
         * The checks run in order: the user must be an admin, then the model, found by serial
         * number, must not be on the configuration blacklist. Only then does configuration start,
         * and each failed check shows its own dialog.
         */
        @Override
        public void onClick(View view, final int position) {
            Camera c = siteConfigurationCameraListAdapter.getCameraForPosition(position);
            if (c.getUserRole() == UserRole.ADMIN) {
                String modelName = siteConfigurationCameraListAdapter.getModelName(c.getSerialNumber());
                if (modelBlacklist.isOnConfigurationBlacklist(modelName)) {
                    showIsBlacklistedDialog();
                } else {
                    startCameraConfigurationActivity(position, c);
                }
            } else {
                showConfigurationRightsMissingDialog();
            }
        }

        @Override
        public void onLongClick(View view, int position) {
        }

        private void startCameraConfigurationActivity(int position, Camera camera) {
            // The adapter's item id at this position is passed on as the camera's database id.
            long dbId = siteConfigurationCameraListAdapter.getItemId(position);
            Boolean isCameraNameConfigurationSupported = siteConfigurationViewModel.isCameraNameConfigurationSupported();
            // Until the view model's background check finishes, the value is null and the tap does
            // nothing.
            if (isCameraNameConfigurationSupported == null) {
                return;
            }

            // The support flag travels with the intent, so camera configuration knows whether
            // renaming is allowed.
            Intent configurationIntent = CameraConfigurationActivity.getStartIntent(
                    SiteConfigurationActivity.this,
                    dbId,
                    siteId,
                    camera.getSerialNumber(),
                    camera.getVideoSource(),
                    isCameraNameConfigurationSupported);
            startActivity(configurationIntent);
        }

        private void showConfigurationRightsMissingDialog() {
            OkDialogFragment.showDialog(
                    getString(R.string.site_config_camera_configuration_rights_missing_title),
                    getString(R.string.site_config_camera_configuration_rights_missing),
                    CONFIGURATION_ACCESS_RESTRICTION_DIALOG_FRAGMENT_TAG,
                    getFragmentManager()
            );
        }

        private void showIsBlacklistedDialog() {
            OkDialogFragment.showDialog(
                    getString(R.string.camera_configuration_unsupported_model_title),
                    getString(R.string.camera_configuration_unsupported_model_dialog_message),
                    CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG,
                    getFragmentManager()
            );
        }
    }
}
