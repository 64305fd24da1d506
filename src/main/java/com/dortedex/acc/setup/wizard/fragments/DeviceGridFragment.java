/*
 * Shows a list of video sources in a multiple-choice grid and passes taps on to the enclosing
 * SelectDevicesFragment, which owns the selection. The list arrives as a parcelable argument built
 * by newFragment. The selection model is taken from the parent on first creation, or rebuilt from
 * the saved discovered devices and internet-access flag after a state restore. A tap first asks
 * the model for an error message: if there is one, an error dialog opens; otherwise the parent
 * toggles the selection and the grid redraws. The adapter reads selection state back through the
 * DeviceSelectionManager callbacks.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.DeviceArrayAdapter;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to group Devices that can be selected for installation.
 */
public class DeviceGridFragment extends Fragment {
    public static final String FRAGMENT_TAG = "DEVICE_GRID_FRAGMENT";

    private static final String ARGUMENT_DEVICE_LIST = "device_list";
    private static final String SAVE_DISCOVERED_DEVICES = "discoveredDevices";
    private static final String SAVE_HAS_INTERNET_ACCESS = "has_internet_access";

    private List<UiVideoSource> uiVideoSourceList;
    private SelectDevicesModel selectDevicesModel = null;
    private DeviceArrayAdapter deviceArrayAdapter;

    /**
     * Taps are ignored when there is no parent fragment; a parent of any other type than
     * SelectDevicesFragment makes the cast throw ClassCastException.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelectDevicesFragment parentFragment = (SelectDevicesFragment)getParentFragment();
            if (parentFragment != null) {
                DeviceInfo deviceInfo = ((UiVideoSource)deviceArrayAdapter.getItem(position)).getSetupDeviceConfiguration().getDeviceInfo();
                // A null message means the device may be selected; any text blocks the toggle and
                // is shown instead.
                String errorMessage = selectDevicesModel.getErrorMessage(deviceInfo, getActivity());
                if (errorMessage != null) {
                    showDialog(errorMessage);
                } else {
                    parentFragment.tryToggleDeviceSelection((UiVideoSource)deviceArrayAdapter.getItem(position));
                    // Redraws the grid so the adapter asks isDeviceSelected again for every
                    // visible cell.
                    deviceArrayAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Callbacks given to the adapter; both return false when the fragment has no parent.
     */
    private DeviceSelectionManager deviceSelectionManager = new DeviceSelectionManager() {
        @Override
        public boolean isDeviceSelectionToggled(int position) {
            SelectDevicesFragment parentFragment = (SelectDevicesFragment) getParentFragment();
            // Despite the query-like name, this calls tryToggleDeviceSelection, so every call
            // changes the parent's selection; it returns the parent's result.
            return parentFragment != null ? parentFragment.tryToggleDeviceSelection((UiVideoSource)deviceArrayAdapter.getItem(position)) : false;
        }

        @Override
        public boolean isDeviceSelected(int position) {
            SelectDevicesFragment parentFragment = (SelectDevicesFragment) getParentFragment();
            UiVideoSource uiVideoSource = (UiVideoSource)deviceArrayAdapter.getItem(position);

            // Selection is read from the parent's model, not from this fragment's
            // selectDevicesModel, and is matched on both the device configuration and the video
            // source info.
            return parentFragment != null ? parentFragment.getSelectedDevicesModel().isDeviceSelected(uiVideoSource.getSetupDeviceConfiguration(),
                    uiVideoSource.getVideoSourceInfo()) : false;
        }
    };

    /**
     * The list must be non-null because its size is logged; storing it in the arguments lets it
     * survive recreation of the fragment.
     */
    public static DeviceGridFragment newFragment(ArrayList<UiVideoSource> ArrayListOfVideoSources) {
        DeviceGridFragment fragment = new DeviceGridFragment();

        Bundle args = new Bundle();

        AxisLog.v("Number of UiVideoSources: " + ArrayListOfVideoSources.size());
        args.putParcelableArrayList(ARGUMENT_DEVICE_LIST, ArrayListOfVideoSources);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            uiVideoSourceList = args.getParcelableArrayList(ARGUMENT_DEVICE_LIST);
        }

        // After recreation a new model is built from the saved values instead of reusing the
        // parent's model.
        if (savedInstanceState != null) {
            ArrayList<SetupDeviceConfiguration> discoveredDevices = savedInstanceState.getParcelableArrayList(SAVE_DISCOVERED_DEVICES);
            selectDevicesModel = new SelectDevicesModel(discoveredDevices);
            selectDevicesModel.setHasInternetAccess(savedInstanceState.getBoolean(SAVE_HAS_INTERNET_ACCESS));
        } else {
            SelectDevicesFragment parentFragment = (SelectDevicesFragment)getParentFragment();
            if (parentFragment != null) {
                selectDevicesModel = parentFragment.getSelectedDevicesModel();
            }

            // This fallback covers both a missing parent and a parent that returns no model.
            if (selectDevicesModel == null) {
                selectDevicesModel = new SelectDevicesModel();
            }
        }

        // Built here rather than in onCreateView so refreshUi works before the view exists; the
        // list is null if no arguments were set.
        this.deviceArrayAdapter = new DeviceArrayAdapter(getActivity(), this.uiVideoSourceList, this.deviceSelectionManager, selectDevicesModel);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves exactly the two values that onCreate reads back on restore.
        outState.putParcelableArrayList(SAVE_DISCOVERED_DEVICES, selectDevicesModel.getDiscoveredDevices());
        outState.putBoolean(SAVE_HAS_INTERNET_ACCESS, selectDevicesModel.hasInternetAccess());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_device_grid, container, false);

        final GridView gridView = (GridView) view.findViewById(R.id.camera_overview_grid_view);
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        gridView.setAdapter(this.deviceArrayAdapter);

        gridView.setOnItemClickListener(onItemClickListener);

        return view;
    }

    public List<UiVideoSource> getDeviceList() {
        return uiVideoSourceList;
    }

    /**
     * The adapter is null only before onCreate, so calls made earlier do nothing.
     */
    public void refreshUi() {
        if (this.deviceArrayAdapter != null) {
            this.deviceArrayAdapter.notifyDataSetChanged();
        }
    }

    public interface DeviceSelectionManager {
        public boolean isDeviceSelectionToggled(int position);
        public boolean isDeviceSelected(int position);
    }

    /**
     * The OK button has no listener, so it only closes the dialog.
     */
    private void showDialog(String message) {
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setMessage(message);
        builder.setTitle(R.string.app_d_error_title)
                .setPositiveButton(R.string.app_ok, null)
                .create()
                .show();
    }
}
