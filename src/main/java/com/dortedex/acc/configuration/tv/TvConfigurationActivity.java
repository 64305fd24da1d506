/*
 * Screen that lets the user pick cameras of a site and send them to a TV. onCreate reads the site
 * id and TV address from the intent, wires the list adapter, selection listener and send button,
 * and starts loader 6 for the site's cameras. onResume then asks the TV which cameras it sees and
 * starts loader 7 with those names; both loaders feed the same adapter. The send task and its
 * cancellation source are held in static fields so a send outlives a rotation. The save and
 * restore callbacks carry the selection and the TV's list across recreation.
 */
package com.dortedex.acc.configuration.tv;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.OkDialogSupportFragment;
import com.dortedex.lib.ui.recyclerView.DividerItemDecoration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

public class TvConfigurationActivity extends AppCompatActivity {

    private static final String TV_CONFIG_NO_CAMERAS_DIALOG_FRAGMENT_TAG = "tv_config_no_cameras";

    private static final String SELECTED_DEVICES_IN_LIST_KEY = "selected_devices_in_list";
    private static final String DISCOVERED_DEVICES_FROM_TV_KEY = "discovered_devices_from_tv";

    private TvConfigurationModel tvConfigurationModel;
    private FloatingActionButton sendFab;
    private ProgressBar sendProgress;
    /**
     * Static so that a send started before a configuration change can still be reached from the
     * recreated activity, which reattaches to it in onRestoreInstanceState.
     */
    private static Task<Void> ongoingSendTask;
    /**
     * Created anew in each onCreate; onPause cancels whichever source is current when the activity
     * is finishing.
     */
    private static CancellationTokenSource cancellationTokenSource;
    private TvConfigurationAdapter tvConfigurationAdapter;
    private CursorLoaderListener cursorLoaderListener;
    private TextView selectedDevicesTextInfo;
    /**
     * Camera names reported by the TV. The field stays null until a fetch succeeds, and while it
     * is null onResume fetches again.
     */
    private String[] discoveredDevicesOnTv;
    private ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_configuration);

        selectedDevicesTextInfo = (TextView) findViewById(R.id.selected_devices);

        // Starts from the zero-selection text until the adapter listener or restored state reports
        // a count.
        setSelectedDevicesText(0);

        progressWheel = (ProgressWheel) findViewById(R.id.tv_config_progress_wheel);

        sendProgress = (ProgressBar) findViewById(R.id.send_progress);
        final Drawable msSendSpinnerDrawable = sendProgress.getIndeterminateDrawable();
        // Tints the indeterminate send spinner with the app's secondary color.
        int colorSecondary = getResources().getColor(R.color.axis_blue_4);
        msSendSpinnerDrawable.setColorFilter(colorSecondary, PorterDuff.Mode.SRC_IN);

        cursorLoaderListener = new CursorLoaderListener(getApplicationContext(), new TvConfigCursorListener());
        tvConfigurationAdapter = new TvConfigurationAdapter(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Long.MAX_VALUE marks a missing site id. The model is only created when both the id
            // and the TV address are present, so tvConfigurationModel can remain null.
            long siteId = extras.getLong("site_id", Long.MAX_VALUE);
            String tvAddressIp = extras.getString("tvAddress");
            if (siteId != Long.MAX_VALUE && tvAddressIp != null) {
                tvConfigurationModel = new TvConfigurationModel(tvAddressIp, siteId);
            }
        }

        // Must exist before onResume passes its token to the camera fetch.
        cancellationTokenSource = new CancellationTokenSource();

        initRecyclerView();
        initTvConfigurationListener();
        initSendFab();
        // Loader 6: cameras of the site
        loadCursor(6);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected Camera objects are stored as parcelables and handed back to the adapter on
        // restore.
        outState.putParcelableArrayList(SELECTED_DEVICES_IN_LIST_KEY, tvConfigurationAdapter.getSelectedItems());

        if (discoveredDevicesOnTv != null) {
            outState.putStringArray(DISCOVERED_DEVICES_FROM_TV_KEY, discoveredDevicesOnTv);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        ArrayList<Camera> selectedDevices = savedInstanceState.getParcelableArrayList(SELECTED_DEVICES_IN_LIST_KEY);
        // Restores the checkboxes and rebuilds the count text and send-button state, because
        // restoreCheckedItems does not call the adapter's listener.
        if (selectedDevices != null) {
            tvConfigurationAdapter.restoreCheckedItems(selectedDevices);
            setSelectedDevicesText(selectedDevices.size());
            showSendFab(selectedDevices.size() > 0);
        }

        // A saved TV list lets onResume skip the network fetch and goes straight to loader 7.
        discoveredDevicesOnTv = savedInstanceState.getStringArray(DISCOVERED_DEVICES_FROM_TV_KEY);
        if (discoveredDevicesOnTv != null) {
            // Loader 7: cameras discovered on the tv
            loadCursor(7, discoveredDevicesOnTv);
        }

        // A send still running from the previous instance gets a continuation bound to this
        // instance, and the spinner is shown again.
        if (ongoingSendTask != null) {
            attachContinuationToSendTask();
            sendProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only when no TV list is known, so a restore with a saved list does not ask the
        // TV again.
        if (discoveredDevicesOnTv == null) {
            // The continuation runs on the UI thread executor, so it can touch views and show the
            // dialog.
            tvConfigurationModel.fetchCamerasFromTv(cancellationTokenSource.getToken())
                    .continueWith(new Continuation<List<String>, Void>() {
                        @Override
                        public Void then(Task<List<String>> task) throws Exception {
                            // On failure discoveredDevicesOnTv stays null, which triggers the
                            // no-cameras dialog below.
                            if (task.isFaulted()) {
                                AxisLog.e("Failure during the request", task.getError());
                            } else {
                                List<String> result = task.getResult();
                                // For example, a reply of ["A","B"] becomes a two-element array,
                                // which is passed to loader 7 through the loader arguments.
                                discoveredDevicesOnTv = new String[result.size()];
                                result.toArray(discoveredDevicesOnTv);
                                loadCursor(7, discoveredDevicesOnTv);
                                progressWheel.stopSpinning();
                            }
                            // A TV that reports no cameras, or can't be asked, gets a dialog whose
                            // OK button closes the screen.
                            if(discoveredDevicesOnTv == null || discoveredDevicesOnTv.length <= 0){
                                OkDialogSupportFragment.showDialog(getString(R.string.tv_config_dialog_no_cameras_title),
                                        getString(R.string.tv_config_dialog_no_cameras),
                                        TV_CONFIG_NO_CAMERAS_DIALOG_FRAGMENT_TAG,
                                        getSupportFragmentManager(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a real exit clears the pending send and cancels the token; a pause for rotation
        // leaves the send running for the next instance.
        if (isFinishing()) {
            ongoingSendTask = null;
            cancellationTokenSource.cancel();
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.light_list_divider));
        recyclerView.setAdapter(tvConfigurationAdapter);
    }

    private void initTvConfigurationListener() {
        tvConfigurationAdapter.setTvConfigurationListener(new TvConfigurationAdapter.TvConfigurationAdapterListener() {
            @Override
            public void onCheckedItemCountUpdated(int selectedCameras) {
                setSelectedDevicesText(selectedCameras);
                showSendFab(selectedCameras > 0);
            }
        });
    }

    private void initSendFab() {
        sendFab = (FloatingActionButton) findViewById(R.id.send_devices_to_tv_fab);
        sendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner, button and checkboxes are locked first; the send continuation unlocks
                // the button and checkboxes again only on failure.
                sendProgress.setVisibility(View.VISIBLE);
                sendFab.setEnabled(false);
                tvConfigurationAdapter.setCheckboxesEnabled(false);

                if (tvConfigurationModel == null) {
                    return;
                }

                // Sends a copy of the current selection together with the current cancellation
                // token.
                ongoingSendTask = tvConfigurationModel.sendConfiguration(tvConfigurationAdapter.getSelectedItems(), cancellationTokenSource.getToken());

                attachContinuationToSendTask();
            }
        });
    }

    private void attachContinuationToSendTask() {
        ongoingSendTask.continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // An instance destroyed by a rotation leaves the result to the new instance, which
                // attached its own continuation on restore.
                if (isDestroyed()) {
                    return null;
                }
                // Clearing the static task here keeps a later restore from reattaching to a send
                // that has already finished.
                ongoingSendTask = null;
                sendProgress.setVisibility(View.INVISIBLE);

                // After a failure the user can change the selection and retry. After a success the
                // controls stay locked, and the dialog's OK button closes the screen.
                if (task.isFaulted()) {
                    AxisLog.e("Failed to send TV configuration", task.getError());
                    sendFab.setEnabled(true);
                    tvConfigurationAdapter.setCheckboxesEnabled(true);
                }
                displayInfoDialogOnFinishConfig(!task.isFaulted());
                progressWheel.stopSpinning();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void displayInfoDialogOnFinishConfig(final boolean success) {
        TvDialogFragment.showDialog(
                success ? R.string.tv_config_dialog_on_send_success_title : R.string.tv_config_dialog_on_send_failure_title,
                success ? R.string.tv_config_dialog_on_send_success : R.string.tv_config_dialog_on_send_failure,
                getFragmentManager(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the success dialog closes the activity; after a failure the screen
                        // stays open for another try.
                        if (success) {
                            finish();
                        }
                    }
                });
    }

    private void setSelectedDevicesText(int numberOfCameras) {
        String sendSelectedDevices = getResources().getQuantityString(
                R.plurals.tv_config_selected_devices,
                numberOfCameras == 1 ? 1 : 0,
                numberOfCameras);

        selectedDevicesTextInfo.setText(sendSelectedDevices);
    }

    private void showSendFab(boolean show) {
        if (show) {
            // show is skipped when the button is already visible, while hide is called
            // unconditionally.
            if (sendFab.getVisibility() != View.VISIBLE) {
                sendFab.show();
            }
        } else {
            sendFab.hide();
        }
    }

    private void loadCursor(int cursorLoaderId, String... cameras) {
        // The intent extras, including site_id and tvAddress, are reused as loader arguments.
        // Without extras, no loader is started.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            return;
        }

        if (cameras != null) {
            args.putStringArray("ALL_CAMERAS_FOUND_ON_TV", cameras);
        }

        // initLoader keeps an existing loader for the same id, along with its earlier arguments,
        // rather than restarting it.
        getLoaderManager().initLoader(cursorLoaderId, args, cursorLoaderListener);
    }

    private class TvConfigCursorListener implements CursorLoaderListener.CursorListener {

        @Override
        public void updateCursor(int cursorLoaderId, Cursor cursor) {
            // Loader ids 6 and 7 both go to the adapter, which tells them apart by id; any other
            // id is only logged.
            switch (cursorLoaderId) {
                case 6:
                case 7:
                    tvConfigurationAdapter.updateCursor(cursorLoaderId, cursor);
                    break;
                default:
                    AxisLog.w("Unknown loader, should have received callback for loader id: " + cursorLoaderId);
            }
        }
    }

}
