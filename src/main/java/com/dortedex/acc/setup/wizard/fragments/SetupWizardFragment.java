/*
 * Shows a checklist of two setup steps, site and cameras, in an always expanded list and starts
 * the site installation once both steps allow it. onCreate builds the items and a parallel list of
 * children, in which the cameras item holds the selected video sources. A group click launches
 * that item's setup activity through the host activity, passing the current site values as extras.
 * The update methods replace a model, refresh item descriptions, states and children, and
 * recompute the Install button. Install first checks the children for sources without storage and
 * asks for confirmation before starting InstallSiteActivity.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.InstallSiteActivity;
import com.dortedex.acc.setup.wizard.SetupDeviceUtil;
import com.dortedex.acc.setup.wizard.SetupDevicesActivity;
import com.dortedex.acc.setup.wizard.SetupItemExpandableAdapter;
import com.dortedex.acc.setup.wizard.SetupSiteActivity;
import com.dortedex.acc.setup.wizard.data.SetupItem;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.models.CreateSiteModel;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.lib.ui.fragments.OkDialogFragment;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment showing the setup steps of the site and starting the site installation.
 */
public class SetupWizardFragment extends Fragment {

    public static final String FRAGMENT_TAG = "SETUP_WIZARD_FRAGMENT";
    private SetupItemExpandableAdapter setupItemExpandableAdapter;
    private List<SetupItem> setupItemsList;
    /**
     * Index-aligned with setupItemsList: entry i holds the children shown under item i, and both
     * lists are given to the adapter.
     */
    List<List<UiVideoSource>> setupItemChildrenList = new ArrayList<>();
    private Button installButton;
    private CreateSiteModel createSiteModel;
    private SelectDevicesModel selectDevicesModel;

    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // The adapter's groups are the SetupItem objects from setupItemsList, so the cast
            // holds for every group position.
            SetupItem setupItem = (SetupItem) parent.getExpandableListAdapter().getGroup(groupPosition);
            Intent intent = new Intent(getActivity(), setupItem.getActivityToStart());
            // These are the same keys SetupSiteFragment reads from its arguments, so earlier site
            // input can be shown again when the step is reopened.
            intent.putExtra("siteName", createSiteModel.getName());
            intent.putExtra("password", createSiteModel.getPassword());
            intent.putExtra("confirmPassword", createSiteModel.getConfirmPassword());

            // Started through the activity, so the result is delivered to the activity's
            // onActivityResult; the request code comes from the item (1 for site, 2 for cameras).
            getActivity().startActivityForResult(intent, setupItem.getActivityRequestCode());
            // Returning true consumes the click, so the list does not collapse the group.
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
            // Every child click shows the same storage warning, whichever video source was tapped.
            OkDialogFragment.showDialog(
                    getString(R.string.no_storage_warning_title),
                    getString(R.string.no_storage_warning_message),
                    "SetupItemExpandableAdapter",
                    getFragmentManager());
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps both models and the item lists across configuration
        // changes.
        setRetainInstance(true);

        createSiteModel = new CreateSiteModel();
        selectDevicesModel = new SelectDevicesModel();

        setupItemsList = createSetupList();

        // Add a children list to each setup item; the cameras item lists the selected video sources.
        for(SetupItem item : setupItemsList) {
            // Items are matched by their localized title, the same string createSetupList used to
            // build them.
            if(item.getTitle().equals(getString(R.string.setup_option_cameras_title))) {
                // At this point selectDevicesModel is freshly created, so this child list holds
                // only what that new model reports as selected.
                setupItemChildrenList.add(SetupDeviceUtil.getSelectedUiVideoSources(selectDevicesModel.getSelectedDevices()));
            } else {
                setupItemChildrenList.add(new ArrayList<UiVideoSource>());
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = null;
        // With a null inflater no view is built, so installButton and the adapter stay unset.
        if (inflater != null) {
            view = inflater.inflate(R.layout.fragment_setup_wizard, container, false);

            ExpandableListView setupListView = (ExpandableListView) view.findViewById(R.id.setup_list_view);
            setupItemExpandableAdapter = new SetupItemExpandableAdapter(getActivity(), setupItemsList, setupItemChildrenList);
            setupListView.setAdapter(setupItemExpandableAdapter);
            setupListView.setOnGroupClickListener(onGroupClickListener);
            setupListView.setOnChildClickListener(onChildClickListener);
            setupListView.setVisibility(View.VISIBLE);

            for(int groupPosition = 0; groupPosition < setupItemsList.size(); groupPosition++) {
                // Every group is expanded here and never collapses, because the group click
                // listener consumes clicks.
                setupListView.expandGroup(groupPosition); // always expand.
            }

            installButton = (Button) view.findViewById(R.id.btn_install);
            // Applies the initial enabled state from the freshly created models.
            setInstallationButtonState();
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryStartInstallation();
                }
            });
        }
        
        return view;
    }

    /**
     * Must be called only after onCreateView, because it uses the adapter and installButton.
     */
    public void updateCreateSiteModel(CreateSiteModel createSiteModel) {
        this.createSiteModel = createSiteModel;
        for(SetupItem item : setupItemsList) {
            if(item.getTitle().equals(getString(R.string.setup_option_site_title))) {
                item.setDescription(createSiteModel.getName());
                // Marks the site step as done and unlocks the cameras step; the cameras item is
                // set to START on every call, even if devices were already selected.
                item.setInstallationState(SetupItem.InstallationState.EDIT);
            } else if(item.getTitle().equals(getString(R.string.setup_option_cameras_title))) {
                item.setInstallationState(SetupItem.InstallationState.START);
            }
        }
        setupItemExpandableAdapter.notifyDataSetChanged();
        setInstallationButtonState();
    }

    public void updateSelectDevicesModel(SelectDevicesModel selectDevicesModel) {
        this.selectDevicesModel = selectDevicesModel;
        for(int i = 0; i < setupItemsList.size(); i++) {
            SetupItem item = setupItemsList.get(i);
            if(item.getTitle().equals(getString(R.string.setup_option_cameras_title))) {
                // For example, 3 selected devices give a description formatted with 3 and state
                // EDIT; 0 gives the default description and state START.
                int nbrOfSelectedDevices = selectDevicesModel.getNbrOfSelectedDevices();
                if (nbrOfSelectedDevices > 0) {
                    item.setDescription(getString(R.string.description_nbr_of_selected_devices,
                            nbrOfSelectedDevices));
                    item.setInstallationState(SetupItem.InstallationState.EDIT);
                } else {
                    item.setDescription(getString(R.string.description_cameras_default));
                    item.setInstallationState(SetupItem.InstallationState.START);
                }

                // The inner list is refilled in place rather than replaced, so it stays the same
                // list object held in setupItemChildrenList when the adapter was built.
                setupItemChildrenList.get(i).clear();
                setupItemChildrenList.get(i).addAll(SetupDeviceUtil.getSelectedUiVideoSources(selectDevicesModel.getSelectedDevices()));
            }
        }
        setupItemExpandableAdapter.notifyDataSetChanged();
        setInstallationButtonState();
    }

    private void tryStartInstallation() {
        // Any source without storage requires confirmation; otherwise installation starts
        // immediately.
        if (isAnyDeviceMissingStorage()) {
            // Only the positive button starts installation; the negative button has no listener,
            // so choosing No does nothing more.
            showNoStorageDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startInstallation();
                }
            });
        } else {
            startInstallation();
        }
    }

    /**
     * Scans the children of every item; empty child lists contribute nothing, so with no selected
     * sources the result is false.
     */
    private boolean isAnyDeviceMissingStorage() {
        Iterator<List<UiVideoSource>> iterator = setupItemChildrenList.iterator();
        while (iterator.hasNext()) {
            for (UiVideoSource videoSource : iterator.next()) {
                if (!videoSource.hasStorage()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startInstallation() {
        Intent installSiteIntent = new Intent(getActivity(), InstallSiteActivity.class);
        // Passes the selected devices and the site name and password under the keys
        // InstallSiteActivity is started with.
        installSiteIntent.putParcelableArrayListExtra(
                "installSiteDevices", selectDevicesModel.getSelectedDevices());
        installSiteIntent.putExtra(
                "installSiteName", createSiteModel.getName());
        installSiteIntent.putExtra(
                "installSitePassword", createSiteModel.getPassword());
        // Request code 3 follows the 1 and 2 used by the site and cameras steps.
        getActivity().startActivityForResult(installSiteIntent, 3);
    }

    /**
     * Site comes first and starts in START; cameras starts DISABLED until updateCreateSiteModel
     * moves it to START.
     */
    private ArrayList<SetupItem> createSetupList() {
        ArrayList<SetupItem> setupList = new ArrayList<>();

        // Site
        setupList.add(
                new SetupItem(getString(R.string.setup_option_site_title),
                        getString(R.string.setup_option_site_description),
                        SetupSiteActivity.class,
                        1,
                        SetupItem.InstallationState.START));
        // Cameras
        setupList.add(
                new SetupItem(getString(R.string.setup_option_cameras_title),
                        getString(R.string.setup_option_cameras_description),
                        SetupDevicesActivity.class,
                        2,
                        SetupItem.InstallationState.DISABLED));

        return setupList;
    }

    private void setInstallationButtonState() {
        // Install is enabled only when both models report that they are ready.
        boolean enabled = createSiteModel.canCreateSite() && selectDevicesModel.canInstallDevices();
        installButton.setEnabled(enabled);
    }

    private void showNoStorageDialog(final DialogInterface.OnClickListener positiveClickListener) {
        // Reuses the fragment's tag for the dialog; No passes a null listener.
        TwoButtonsDialogFragment.showDialog(getString(R.string.no_storage_warning_title),
                getString(R.string.no_storage_warning_install_anyway_message),
                getString(R.string.app_yes),
                getString(R.string.app_no),
                SetupWizardFragment.FRAGMENT_TAG,
                getFragmentManager(),
                positiveClickListener,
                null);
    }
}
