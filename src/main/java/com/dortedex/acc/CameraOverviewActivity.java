/*
 * Shows a grid of one site's cameras, logs into that site, and reflects login and refresh progress
 * through a progress wheel, a menu animation, dialogs and grid visibility. onCreate reads the site
 * id and password from the intent, wires the login model to two listeners and starts loader 0 for
 * the site's camera cursor. The first non-null cursor starts the login, and later cursors are
 * swapped into the grid adapter. Login results arrive through cameraLoginListener, which updates
 * the boolean flags that refreshView and onCreateOptionsMenu read. Those flags are saved and
 * restored across recreation so spinners and dialogs can be rebuilt, and a static cancellation
 * token lets each new login or refresh cancel the one before it.
 */
package com.dortedex.acc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.site.SiteConfigurationActivity;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.data.Site;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.doorstation.MicPermissionActivity;
import com.dortedex.acc.doorstation.permission.BGExecutionPermissionHelper;
import com.dortedex.acc.doorstation.permission.DoorStationRestrictionDetector;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.handlers.LogOutHandler;
import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.acc.helpers.CellHelper;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.helpers.MenuItemLoadingAnimator;
import com.dortedex.acc.helpers.PostNotificationPermissionRequester;
import com.dortedex.acc.login.CameraLoginModel;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.acc.sradiscontinued.SRADiscontinuedDialog;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.ui.fragments.DialogManager;
import com.pnikosis.materialishprogress.ProgressWheel;

public class CameraOverviewActivity extends BaseActivity {

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in
     * handleSavedInstanceState; each key pairs with one field below.
     */
    private static final String SITE = "site";
    private static final String LOGIN_PROGRESS_WHEEL_IS_SHOWING = "loginProgressWheelIsShowing";
    private static final String IS_OPTIONS_MENU_SHOWING = "isOptionsMenuShowing";
    private static final String LOG_OFF_DIALOG_IS_SHOWING = "logOffDialogIsShowing";
    private static final String LOGIN_ERROR_DIALOG_IS_SHOWING = "loginErrorDialogIsShowing";
    private static final String REFRESH_ERROR_DIALOG_IS_SHOWING = "refreshErrorDialogIsShowing";
    private static final String LOGIN_ERROR_STATUS = "loginErrorStatus";
    private static final String REFRESH_ONGOING = "refreshOngoing";
    private static final String LOGIN_COMPLETE = "loginComplete";
    private static final String LOGIN_GET_SITE_IS_CALLED_ONCE = "loginGetSiteIsCalledOnce";
    private static final String GRID_VIEW_DISABLED = "gridViewDisabled";
    private static final String HAS_MIC_PERMISSION_ACTIVITY_BEEN_STARTED_ONCE = "hasMicPermissionActivityBeenStartedOnce";
    private static final String IS_LOGGED_IN_ON_SITE = "isLoggedInOnSite";
    /**
     * Status of the last failed login, UNKNOWN until a failure is recorded; it picks the error
     * message, the extra sent to the sites screen, and whether finish() returns there.
     */
    private ConnectionStatus loginErrorStatus = ConnectionStatus.UNKNOWN;
    /**
     * Guards the login start so it runs once per instance; once set, new cursors go to the adapter
     * instead. A restore resets it when the saved login had not completed.
     */
    private boolean isGetSiteAlreadyStartedOnce = false;
    private boolean isShowingLogOffDialog = false;
    /**
     * Starts true so the first login shows the wheel; onPause sets it from the wheel's real
     * visibility, and refreshView and finish() read it.
     */
    private boolean isShowingLoginProgressWheel = true;
    private boolean isShowingLoginErrorDialog = false;
    private boolean isShowingRefreshErrorDialog = false;
    private boolean isLoginComplete = false;
    private boolean isLoggedInOnSite = false;
    private boolean isRefreshing = false;
    /**
     * Set only on restore when a refresh was ongoing; cleared either by onCreateOptionsMenu, which
     * then calls refresh(), or by startCameraLoginIfNeeded, whose new login covers it.
     */
    private boolean isRefreshStartNeeded;
    private boolean isGridViewDisabled = false;
    private String siteId;
    private Site site;
    private View inlineMessageContainer;
    private TextView inlineInfoText;
    private AlertDialog loginErrorDialog;
    private AlertDialog logOffDialog;
    private GridView gridView;
    /**
     * Site password from the intent; handed to the login model, the adapter, the multiview and
     * video screens, and stored in preferences after a successful login.
     */
    private String password;
    private ProgressWheel loginProgressWheel;
    private MenuItemLoadingAnimator refreshAnimator;
    private CameraCursorAdapter cameraCursorAdapter;
    private AuthPrefsHelper authPrefsHelper;
    /**
     * Gates onPrepareOptionsMenu; it turns true after the first successful login or comes back
     * from saved state.
     */
    private boolean isOptionsMenuShowing;
    private CursorLoaderListener cursorLoaderListener;
    private CameraLoginModel cameraLoginModel;
    private IntentHelper intentHelper = new IntentHelper();
    private DoorStationRestrictionDetector doorStationRestrictionDetector;
    private boolean hasMicPermissionActivityBeenStartedOnce;

    /**
     * Static, so it is shared by every instance; a recreated activity can cancel the login that
     * the previous instance started.
     */
    private static TaskCancellation loginRefreshCancellation = new TaskCancellation();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_overview);

        authPrefsHelper = new AuthPrefsHelper(this);

        siteId = getIntent().getStringExtra("siteId");
        password = getIntent().getStringExtra("password");
        // The login model reports to two listeners: this activity's callbacks and the door-station
        // detector.
        cameraLoginModel = new CameraLoginModel(getApplicationContext(), password);
        cameraLoginModel.addListener(cameraLoginListener);
        doorStationRestrictionDetector = new DoorStationRestrictionDetector(doorStationLoginDetectorListener, CameraOverviewActivity.this);
        cameraLoginModel.addListener(doorStationRestrictionDetector);
        // State is restored before the loader starts, so the cursor callback sees the restored
        // flags.
        handleSavedInstanceState(savedInstanceState);

        CellHelper cellHelper = new CellHelper();
        // The adapter starts with no cursor; the loader supplies one later.
        cameraCursorAdapter = new CameraCursorAdapter(this, null, cellHelper.getCellSize(), password);
        cursorLoaderListener = (new CursorLoaderListener(this, new CursorLoaderListener.CursorListener() {
            @Override
            public void updateCursor(int id, Cursor cursor) {
                // Only loader 0 is handled. The model gets every cursor from it, null included,
                // but a null cursor is otherwise ignored.
                if (id == 0) {
                    cameraLoginModel.setCameraCursor(cursor);
                    if (cursor != null) {
                        // On the first delivery the cursor goes only to the login model and the
                        // login starts; the adapter gets a cursor only on later deliveries.
                        if (!isGetSiteAlreadyStartedOnce) {
                            startCameraLoginIfNeeded();
                        } else {
                            cameraLoginModel.updateCursor(id, cursor);
                            AxisLog.d("New cursor with size " + cursor.getCount() + ", changing adapter cursor");
                            cameraCursorAdapter.changeCursor(cursor);
                            refreshView();
                        }
                    }
                }
            }
        }));

        loginProgressWheel = (ProgressWheel) this.findViewById(R.id.login_progress_wheel);
        if (loginProgressWheel != null) {
            loginProgressWheel.setVisibility(View.INVISIBLE);
        }

        inlineMessageContainer = findViewById(R.id.inline_info_container);
        inlineInfoText = (TextView) findViewById(R.id.inline_info_text);

        gridView = (GridView) this.findViewById(R.id.camera_overview_grid_view);
        if (gridView != null) {
            gridView.setAdapter(cameraCursorAdapter);
            gridView.setOnItemClickListener(onItemClickListener);
            gridView.setColumnWidth(cellHelper.getCellWidth());
            // The grid stays hidden until refreshView finds cameras, no wheel and a logged-in
            // site.
            gridView.setVisibility(View.INVISIBLE);
        }

        Bundle args = new Bundle();
        // siteId must be a decimal long; a null or non-numeric extra makes parseLong throw.
        args.putLong("site_id", Long.parseLong(siteId));
        getLoaderManager().initLoader(0, args, cursorLoaderListener);

        // Marks the grid as refreshing; setRefreshComplete swaps in the completed marker.
        if (isRefreshing) {
            gridView.setContentDescription("test_camera_overview_refresh_ongoing");
        }

        // Reopens the log-off dialog that onPause dismissed before recreation.
        if (isShowingLogOffDialog) {
            showLogOffDialog(new LogOutHandler(this));
        }

        PostNotificationPermissionRequester.INSTANCE.request(this);

        showSRADiscontinuationInfoDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // For request code 29, a denial in the first result shows the rationale only when the
        // requester says one is due.
        if (
                requestCode == 29 &&
                        grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_DENIED &&
                        PostNotificationPermissionRequester.INSTANCE.shouldShowPermissionRationale(this)
        ) {
            PostNotificationPermissionRequester.INSTANCE.showPermissionRationale(this);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The site is looked up again on every resume, replacing any restored copy; null means the
        // site no longer exists, so the error dialog leads back to the sites screen.
        site = Site.get(siteId);
        if (site == null) {
            showLoginErrorMessage(R.string.camera_overview_d_site_gone);
        } else {
            this.setTitle(site.getName());
        }
    }

    private void startCameraLoginIfNeeded() {
        // Runs at most once per instance unless handleSavedInstanceState clears the guard.
        if (!isGetSiteAlreadyStartedOnce) {
            isGetSiteAlreadyStartedOnce = true;
            cameraLoginModel.resetCameraConnectionStatuses();

            // Without a network the dialog's button closes the activity, but the login below still
            // starts.
            if (!hasNetworkConnection()) {
                showNoConnectionDialog(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                );
            }

            // The previous token is cancelled before a new one is installed; the login receives
            // the local token, so a later replacement cannot change this call's token.
            if(loginRefreshCancellation != null){
                loginRefreshCancellation.cancel();
            }
            TaskCancellation cancellation = new TaskCancellation();
            loginRefreshCancellation = cancellation;
            // A refresh pending from restore is dropped because this login does the same work.
            if(isRefreshStartNeeded){
                isRefreshStartNeeded = false;
            }
            cameraLoginModel.loginToSite(site, cancellation);
            // The wheel flag is true on a first start or was restored as showing.
            if (isShowingLoginProgressWheel) {
                showLoginProgressWheel();
            }

            // Re-shows the error dialog that onPause dismissed before recreation.
            if (isShowingLoginErrorDialog) {
                showLoginErrorDialog(loginErrorStatus);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The wheel's visibility and the two dialogs are recorded here, and the dialogs dismissed,
        // so the saved flags let onCreate and startCameraLoginIfNeeded rebuild them.
        if (loginProgressWheel != null && loginProgressWheel.getVisibility() == View.VISIBLE) {
            isShowingLoginProgressWheel = true;
        } else {
            isShowingLoginProgressWheel = false;
        }

        if (loginErrorDialog != null && loginErrorDialog.isShowing()) {
            isShowingLoginErrorDialog = true;
            loginErrorDialog.dismiss();
        } else {
            isShowingLoginErrorDialog = false;
        }

        if (logOffDialog != null && logOffDialog.isShowing()) {
            isShowingLogOffDialog = true;
            logOffDialog.dismiss();
        } else {
            isShowingLogOffDialog = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the model's listeners so its callbacks no longer reach this instance.
        cameraLoginModel.clearListeners();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Leaving stops snapshot loading, clears the snapshot caches and cancels the running
        // login.
        SnapshotRequestHandler.cancelSnapshotRequests(this);
        SnapshotRequestHandler.clearMemoryAndDiskCache(this);
        if(loginRefreshCancellation != null){
            loginRefreshCancellation.cancel();
        }
        // Returns to the sites screen when the login is still spinning or failed with
        // INVALID_CREDENTIALS or DISCONNECTED; for example, pressing back during the first login
        // opens the sites screen.
        if (isShowingLoginProgressWheel || ConnectionStatus.INVALID_CREDENTIALS == loginErrorStatus || ConnectionStatus.DISCONNECTED == loginErrorStatus) {
            intentHelper.startSitesActivity(this);
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // siteId and password are not saved; they are read again from the intent on recreation.
        outState.putBoolean(LOG_OFF_DIALOG_IS_SHOWING, isShowingLogOffDialog);
        outState.putBoolean(LOGIN_GET_SITE_IS_CALLED_ONCE, isGetSiteAlreadyStartedOnce);
        outState.putBoolean(LOGIN_PROGRESS_WHEEL_IS_SHOWING, isShowingLoginProgressWheel);
        outState.putBoolean(LOGIN_ERROR_DIALOG_IS_SHOWING, isShowingLoginErrorDialog);
        outState.putSerializable(LOGIN_ERROR_STATUS, loginErrorStatus);
        outState.putBoolean(LOGIN_COMPLETE, isLoginComplete);
        outState.putParcelable(SITE, site);
        outState.putBoolean(REFRESH_ONGOING, isRefreshing);
        outState.putBoolean(REFRESH_ERROR_DIALOG_IS_SHOWING, isShowingRefreshErrorDialog);
        outState.putBoolean(GRID_VIEW_DISABLED, isGridViewDisabled);
        outState.putBoolean(IS_OPTIONS_MENU_SHOWING, isOptionsMenuShowing);
        outState.putBoolean(HAS_MIC_PERMISSION_ACTIVITY_BEEN_STARTED_ONCE, hasMicPermissionActivityBeenStartedOnce);
        outState.putBoolean(IS_LOGGED_IN_ON_SITE, isLoggedInOnSite);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_overview, menu);

        // The animator is rebuilt on each inflation and bound to the refresh item.
        refreshAnimator = new MenuItemLoadingAnimator(this, menu.findItem(R.id.menu_refresh));

        MenuItem configurationMenuItem = menu.findItem(R.id.menu_configuration);
        // Configuration is offered only when the adapter reports an admin user.
        configurationMenuItem.setVisible(isCameraAdmin());

        // Worked cases: login complete and refreshing hides then shows the animation, so it spins;
        // login incomplete, wheel hidden and not refreshing also ends up spinning through the else
        // branch.
        if (isLoginComplete || !isRefreshing) {
            refreshAnimator.hideLoadingAnimation();
        }

        if (isLoginComplete || isShowingLoginProgressWheel) {
            if (isRefreshing) {
                refreshAnimator.showLoadingAnimation();
            }
        } else {
            refreshAnimator.showLoadingAnimation();
        }

        // The refresh item appears only once the login wheel is gone.
        if (!isShowingLoginProgressWheel) {
            refreshAnimator.setMenuItemVisible(true);
        }
        // A refresh deferred by restore starts here, after refreshAnimator exists, so startRefresh
        // can show its animation.
        if(isRefreshStartNeeded){
            isRefreshStartNeeded = false;
            refresh();
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu hidden until the first successful login enables it.
        return isOptionsMenuShowing && super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_configuration) {
            // Needs site to be non-null and its content-provider id to parse as a long.
            Intent intent = SiteConfigurationActivity.getStartIntent(this, Long.parseLong(site.getContentProviderId()));
            startActivity(intent);
        }else if (id == R.id.menu_log_out) {
            showLogOffDialog(new LogOutHandler(this));
        } else if (id == android.R.id.home) {
            // Home goes through finish(), which may reopen the sites screen.
            finish();
            return true;
        } else if (id == R.id.menu_refresh) {
            refresh();
        } else if (id == R.id.menu_help) {

            Uri uri;
            uri = Uri.parse("https://www.vendor.example/products/camera-app/support");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));

        } else if (id == R.id.menu_multiview) {
            Intent multiviewIntent = MultiviewActivity.getStartIntent(this, password, siteId);
            startActivity(multiviewIntent);
        }
        // Branches other than home also pass the item to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private CameraLoginModel.CameraLoginListener cameraLoginListener = new CameraLoginModel.CameraLoginListener() {

        @Override
        public void onCameraLoginSuccess(Camera camera) {
            AxisLog.d("Camera successfully logged in: " + camera.getIdentifier());
        }

        // The first camera that logs in counts as a successful site login for the UI.
        @Override
        public void onFirstCameraSuccessfulLogin() {
            AxisLog.d("Site login successful.");
            handleSuccessfulLogin();
        }

        // The whole site finished, so both the login and refresh indicators stop.
        @Override
        public void onSiteLoginSuccess() {
            AxisLog.d("Site login completed successfully.");
            setLoginComplete();
            setRefreshComplete();
        }

        @Override
        public void onSiteLoginFailed(ConnectionStatus connectionStatus) {
            // Failure handling runs while the refresh flag is still set. Login and refresh are then
            // marked complete, so the spinners stop even if the failure handler returns early.
            AxisLog.d("Site login failed with status: " + connectionStatus);
            handleSiteLoginFailed(connectionStatus);
            setLoginComplete();
            setRefreshComplete();
        }
    };

    private DoorStationRestrictionDetector.DoorStationMicPermissionDetectorListener doorStationLoginDetectorListener = new DoorStationRestrictionDetector.DoorStationMicPermissionDetectorListener() {
        @Override
        public void onActionRequired() {
            // Acts only until the mic screen has been launched once; the flag is saved across
            // recreation.
            if (!hasMicPermissionActivityBeenStartedOnce) {
                AxisLog.v("First door station login successful");
                if (doorStationRestrictionDetector.isMicPermissionRequestRequired()) {
                    // The launch is posted with runOnUiThread, and the flag is set right after
                    // posting, before the screen starts.
                    runOnUiThread(() -> MicPermissionActivity.startWithTransition(CameraOverviewActivity.this));
                    hasMicPermissionActivityBeenStartedOnce = true;
                    AxisLog.d("Mic permissions needed. Showing dialog.");
                }
                // Because the flag is set only when the mic screen is launched, this dialog can
                // appear on every call until then.
                if (doorStationRestrictionDetector.isBackgroundExecutionRestricted()) {
                    AxisLog.d("Background execution restricted. Showing dialog.");
                    BGExecutionPermissionHelper helper = new BGExecutionPermissionHelper(CameraOverviewActivity.this);
                    runOnUiThread(helper::showBgExecutionRestrictedDialog);
                }
            }
        }
    };

    private void handleSuccessfulLogin() {
        // refreshView requires this flag before it shows the grid.
        isLoggedInOnSite = true;
        // During a refresh only the grid is redrawn; the first-login steps below are skipped.
        if (isRefreshing) {
            refreshView();
            return;
        }

        hideLoginProgressWheel();

        // Stores the site as current and keeps its password in preferences.
        if (site != null) {
            String siteId = site.getContentProviderId();
            authPrefsHelper.setCurrentSiteId(siteId);
            authPrefsHelper.setSitePassword(siteId, password);
        }

        // Enables the menu, then invalidates it so onCreateOptionsMenu runs again.
        isOptionsMenuShowing = true;
        invalidateOptionsMenu();
        if (refreshAnimator != null) {
            refreshAnimator.setMenuItemVisible(true);
            // With at least one camera listed, the animation shows until onSiteLoginSuccess calls
            // setLoginComplete.
            if (cameraCursorAdapter.getCount() > 0) {
                refreshAnimator.showLoadingAnimation();
            }
        }
    }

    private void handleSiteLoginFailed(ConnectionStatus connectionStatus) {
        // A rejected password is removed from preferences; this needs site to be non-null.
        if (ConnectionStatus.INVALID_CREDENTIALS == connectionStatus) {
            authPrefsHelper.removeSitePassword(site.getContentProviderId());
        }
        // A failure during a refresh only ends the refresh and redraws; no dialog is shown.
        if (isRefreshing) {
            setRefreshComplete();
            refreshView();
            return;
        }
        // A first-login failure stops the wheel and shows the error dialog, whose button returns
        // to the sites screen.
        hideLoginProgressWheel();
        setLoginComplete();
        showLoginErrorDialog(connectionStatus);
    }

    /**
     * The dialog can't be cancelled; OK opens the sites screen, passing the status unless it is
     * UNKNOWN (as when the site is gone), then finishes.
     */
    private void showLoginErrorMessage(int messageId) {
        hideLoginProgressWheel();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.app_d_error_title);
        alertDialog.setMessage(messageId);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isShowingLoginErrorDialog = false;
                        if (ConnectionStatus.UNKNOWN == loginErrorStatus) {
                            intentHelper.startSitesActivity(CameraOverviewActivity.this);
                        } else {
                            intentHelper.startSitesActivity(CameraOverviewActivity.this, loginErrorStatus);
                        }
                        CameraOverviewActivity.this.finish();
                    }
                }
        );
        // Kept so onPause can tell whether it is showing and dismiss it.
        loginErrorDialog = alertDialog.show();
    }

    private boolean isCameraAdmin() {
        return cameraCursorAdapter.isUserAdmin();
    }

    private void refresh() {
        // Without a network the refresh state is ended at once and no login starts.
        if (hasNetworkConnection()) {
            startRefresh();
        } else {
            setRefreshComplete();
            showNoConnectionDialog();
        }
    }

    private void handleSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isGetSiteAlreadyStartedOnce = savedInstanceState.getBoolean(LOGIN_GET_SITE_IS_CALLED_ONCE);
            isShowingLoginProgressWheel = savedInstanceState.getBoolean(LOGIN_PROGRESS_WHEEL_IS_SHOWING);
            isShowingLoginErrorDialog = savedInstanceState.getBoolean(LOGIN_ERROR_DIALOG_IS_SHOWING);
            isShowingRefreshErrorDialog = savedInstanceState.getBoolean(REFRESH_ERROR_DIALOG_IS_SHOWING);
            isShowingLogOffDialog = savedInstanceState.getBoolean(LOG_OFF_DIALOG_IS_SHOWING);
            // Comes back as the ConnectionStatus enum written by putSerializable.
            loginErrorStatus = (ConnectionStatus) savedInstanceState.getSerializable(LOGIN_ERROR_STATUS);
            isLoginComplete = savedInstanceState.getBoolean(LOGIN_COMPLETE);
            site = savedInstanceState.getParcelable(SITE);
            isRefreshing = savedInstanceState.getBoolean(REFRESH_ONGOING);
            isGridViewDisabled = savedInstanceState.getBoolean(GRID_VIEW_DISABLED);
            isOptionsMenuShowing = savedInstanceState.getBoolean(IS_OPTIONS_MENU_SHOWING);
            hasMicPermissionActivityBeenStartedOnce = savedInstanceState.getBoolean(HAS_MIC_PERMISSION_ACTIVITY_BEEN_STARTED_ONCE);
            isLoggedInOnSite = savedInstanceState.getBoolean(IS_LOGGED_IN_ON_SITE);
            // The previous instance's login or refresh no longer reports here, so it is started again.
            isRefreshStartNeeded = isRefreshing;
            // If the saved login never completed, clearing the guard lets the first cursor
            // delivery start it again.
            if (!isLoginComplete) {
                isGetSiteAlreadyStartedOnce = false;
            }
        }
    }

    private void refreshView() {
        int cameraCount = cameraCursorAdapter.getCount();
        if (cameraCount > 0) {
            hideNoCamerasInlineMessage();
        } else {
            showNoCamerasInlineMessage();
        }

        // For example, three cameras with a failed login leave isLoggedInOnSite false, so the grid
        // stays invisible.
        if (cameraCount > 0 && !isShowingLoginProgressWheel && isLoggedInOnSite) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.INVISIBLE);
        }

        // Re-applies the wheel from its flag, so the flag and the view agree.
        if (isShowingLoginProgressWheel) {
            showLoginProgressWheel();
        } else {
            hideLoginProgressWheel();
        }
    }

    private void hideNoCamerasInlineMessage() {
        inlineMessageContainer.setVisibility(View.GONE);
    }

    private void showNoCamerasInlineMessage() {
        inlineInfoText.setText(R.string.camera_overview_no_cameras);
        inlineMessageContainer.setVisibility(View.VISIBLE);
    }

    private void showLoginProgressWheel() {
        loginProgressWheel.spin();
        loginProgressWheel.setVisibility(View.VISIBLE);
        isShowingLoginProgressWheel = true;
    }

    private void hideLoginProgressWheel() {
        // With no wheel view the flag is left unchanged.
        if (loginProgressWheel != null) {
            loginProgressWheel.stopSpinning();
            loginProgressWheel.setVisibility(View.GONE);
            isShowingLoginProgressWheel = false;
        }
    }

    private void startRefresh() {
        AxisLog.d("Camera overview refresh started.");
        // Pending snapshots are cancelled and the caches cleared before the statuses reset and a
        // new login replaces the cancelled one.
        SnapshotRequestHandler.cancelSnapshotRequests(this);
        SnapshotRequestHandler.clearMemoryAndDiskCache(this);
        cameraLoginModel.resetCameraConnectionStatuses();
        if(loginRefreshCancellation != null){
            loginRefreshCancellation.cancel();
        }
        TaskCancellation cancellation = new TaskCancellation();
        loginRefreshCancellation = cancellation;
        cameraLoginModel.loginToSite(site, cancellation);
        // This flag makes the login callbacks take their refresh branches.
        isRefreshing = true;
        if (refreshAnimator != null) {
            refreshAnimator.showLoadingAnimation();
        }
        gridView.setContentDescription("test_camera_overview_refresh_ongoing");
    }

    /**
     * Hides both indicators and clears the wheel flag even when the wheel view is missing, then
     * rebuilds the menu so onCreateOptionsMenu re-evaluates the animation.
     */
    private void setLoginComplete() {
        isLoginComplete = true;
        if (refreshAnimator != null) {
            refreshAnimator.hideLoadingAnimation();
        }
        if (loginProgressWheel != null) {
            loginProgressWheel.stopSpinning();
            loginProgressWheel.setVisibility(View.GONE);
        }
        isShowingLoginProgressWheel = false;

        invalidateOptionsMenu();
    }

    private void setRefreshComplete() {
        AxisLog.d("Camera overview refresh complete.");
        isRefreshing = false;
        if (refreshAnimator != null) {
            refreshAnimator.hideLoadingAnimation();
        }
        if (gridView != null) {
            gridView.setContentDescription("test_camera_overview_refresh_completed");
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns its cursor positioned at the clicked row.
            Cursor cursor = (Cursor) cameraCursorAdapter.getItem(position);

            // The stored integer status is mapped back to the enum; any status other than
            // CONNECTED ignores the tap.
            ConnectionStatus connectionStatus = ConnectionStatus.valueOf(cursor.getInt(cursor.getColumnIndex("connection_status")));

            if (connectionStatus != ConnectionStatus.CONNECTED) {
                return;
            }
            Camera camera = CameraCursorTransformer.transform(cursor);
            // The camera's number of video sources is read from the device parameter table by
            // serial number.
            camera.setNbrOfVideoSources(new DeviceParamDatabaseReader(getContentResolver()).getNumberOfVideoSources(camera.getSerialNumber()));
            intentHelper.startVideoActivity(CameraOverviewActivity.this, camera, password);
            // After the video screen starts, ongoing logins and snapshot requests stop and the
            // grid is redrawn.
            abortCameraLogins();
        }
    };

    private void showLoginErrorDialog(ConnectionStatus connectionStatus) {
        // Recorded first, so finish(), the OK button and saved state all see this status.
        loginErrorStatus = connectionStatus;

        // INVALID_CREDENTIALS gets its own message; every other status, UNKNOWN included, gets the
        // disconnected message.
        if (loginErrorStatus == ConnectionStatus.INVALID_CREDENTIALS) {
            showLoginErrorMessage(R.string.camera_overview_d_log_in_invalid_creds);
        } else {
            showLoginErrorMessage(R.string.camera_overview_d_log_in_disconnected);
        }
    }

    private void showSRADiscontinuationInfoDialog() {
        SRADiscontinuedDialog sraDiscontinuedDialog = new SRADiscontinuedDialog();
        // A null result means no dialog is due, so nothing is shown.
        DialogManager.DialogData dialogData = sraDiscontinuedDialog.get(gridView);
        if (dialogData != null) {
            DialogManager.INSTANCE.showDialog(this, getSupportFragmentManager(), "sra_discontinue_dialog_tag", dialogData);
        }
    }

    /**
     * The Yes action comes from the caller; No only clears the flag so onPause won't report the
     * dialog as showing.
     */
    private void showLogOffDialog(DialogInterface.OnClickListener logOutOnClickListener) {
        AlertDialog.Builder logOutAlertDialogBuilder = new AlertDialog.Builder(this);
        logOutAlertDialogBuilder.setMessage(R.string.camera_overview_d_log_out_message);
        logOutAlertDialogBuilder.setPositiveButton(R.string.app_yes, logOutOnClickListener);
        logOutAlertDialogBuilder.setNegativeButton(R.string.app_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isShowingLogOffDialog = false;
                    }
                });

        AlertDialog logOutAlertDialog = logOutAlertDialogBuilder.create();
        // Touches outside the dialog do not close it.
        logOutAlertDialog.setCanceledOnTouchOutside(false);
        logOutAlertDialog.show();

        // Kept so onPause can detect the dialog and dismiss it.
        logOffDialog = logOutAlertDialog;
    }

    private void abortCameraLogins() {
        loginRefreshCancellation.cancel();
        SnapshotRequestHandler.cancelSnapshotRequests(this);
        // Ending the refresh before the login hides both indicators and resets the wheel flag,
        // then the grid redraws its rows.
        setRefreshComplete();
        setLoginComplete();
        cameraCursorAdapter.notifyDataSetChanged();
    }

}
