/*
 * A wizard step that shows each device's snapshot and serial number with a choice of ceiling or
 * wall tilt orientation. When the user continues, it writes the chosen orientations into the
 * device configurations. The configurations come from the fragment arguments. One
 * TiltOptionArrayAdapter is created per configuration, in the same order, so the continue handler
 * can pair them by index. The host activity must implement SetTiltOrientationListener to receive
 * the continue and cancel events.
 */
package com.dortedex.acc.setup.wizard.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortedex.acc.R;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.wizard.TiltOptionArrayAdapter;
import com.dortedex.acc.setup.wizard.TiltOptionArrayAdapter.TiltOption;
import com.dortedex.acc.setup.wizard.data.DeviceInfo;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.data.UiVideoSource;
import com.dortedex.acc.setup.wizard.data.VideoSourceInfo;
import com.dortedex.acc.snapshot.SnapshotFileHandler;
import com.dortedex.lib.log.AxisLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetTiltOrientationFragment extends Fragment {

    public static final String FRAGMENT_TAG = "SET_TILT_ORIENTATION_FRAGMENT";
    public static final String EXTRA_TILT_ORIENTATION_DEVICES = "tiltOrientationDevices";
    private SetTiltOrientationListener fragmentListener;
    /**
     * Loaded from the arguments; the continue handler changes these configuration objects in
     * place.
     */
    private List<SetupDeviceConfiguration> setTiltDeviceConfigurations = null;
    /**
     * Index-aligned with setTiltDeviceConfigurations; the continue handler depends on this
     * pairing.
     */
    private List<TiltOptionArrayAdapter> tiltOptionAdapters = new ArrayList<>();

    public interface SetTiltOrientationListener {
        /**
         * Called when the tilt orientation fragment cancels the setup.
         */
        void onTiltOrientationSetupCancelled();

        /**
         * Called when the tilt orientation fragment has finished setting the orientations of the
         * devices.
         */
        void onTiltOrientationSet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments survive recreation, so the list is reloaded from them and no
        // saved-instance state is needed. The arguments must contain this key.
        setTiltDeviceConfigurations = getArguments().getParcelableArrayList(EXTRA_TILT_ORIENTATION_DEVICES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_set_tilt_orientation, container, false);
        LinearLayout tiltOrientationLayout = rootView.findViewById(R.id.tilt_content);
        // onCreateView can run again on the same instance. Clearing here keeps adapters from an
        // old view from shifting the indexes the continue handler uses.
        tiltOptionAdapters.clear();

        for (SetupDeviceConfiguration deviceSetupConfiguration : setTiltDeviceConfigurations) {
            // Each device gets its own options list and adapter, seeded with the device's current
            // orientation.
            TiltOptionArrayAdapter tiltOptionsAdapter = new TiltOptionArrayAdapter(getActivity(),
                    createOptionsList(), deviceSetupConfiguration.getTiltOrientation());
            // Only the first video source of each device is used, so a device with several sources
            // shows one snapshot.
            createTiltOptionListItemsLayout(inflater, tiltOptionsAdapter, tiltOrientationLayout,
                    new UiVideoSource(deviceSetupConfiguration, (VideoSourceInfo) deviceSetupConfiguration
                            .getDeviceInfo().getVideoSourceInfos().get(0)));
            tiltOptionAdapters.add(tiltOptionsAdapter);
        }

        createButtons(rootView);
        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            fragmentListener = (SetTiltOrientationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetTiltOrientationListener");
        }
    }

    /**
     * Returns two options, ceiling then wall, built fresh for each call so devices do not share
     * option objects.
     */
    private List<TiltOption> createOptionsList() {
        List<TiltOption> optionsList = new ArrayList<>();
        optionsList.add(new TiltOption(TiltOrientation.CEILING,
                getString(R.string.tilt_orientation_option_ceiling)));
        optionsList.add(new TiltOption(TiltOrientation.WALL,
                getString(R.string.tilt_orientation_option_wall)));
        return optionsList;
    }

    /**
     *
     * @param inflater
     *            Is used to inflate the xml file which is constructed for each item
     * @param tiltOptionsAdapter
     *            Is the adapter which will be used by the tiltOptionsList to choose
     *            between the tilt options
     * @param tiltOptionsLayout
     *            Is the layout where the settings for tilt are shown
     * @param videoSource
     *            Video source used to populate per item information
     */
    private void createTiltOptionListItemsLayout(LayoutInflater inflater,
                                                 TiltOptionArrayAdapter tiltOptionsAdapter,
                                                 LinearLayout tiltOptionsLayout,
                                                 UiVideoSource videoSource) {
        LinearLayout tiltOptionsItem = (LinearLayout) inflater.inflate(
                R.layout.set_tilt_orientation_cell, tiltOptionsLayout, false);
        LinearLayout tiltOptionsList = tiltOptionsItem.findViewById(R.id.list_orientation_options);
        DeviceInfo deviceInfo = videoSource.getSetupDeviceConfiguration().getDeviceInfo();
        // The snapshot file path is derived from the video source id. Picasso shows the camera
        // placeholder while the file loads.
        File snapshotFile = new File(new SnapshotFileHandler(getActivity()).getAbsolutePathToSnapshot(videoSource
                .getVideoSourceId()));
        Picasso.with(getActivity())
                .load(snapshotFile)
                .fit()
                .centerInside()
                .placeholder(R.drawable.ic_camera)
                .noFade()
                .into((ImageView) tiltOptionsItem.findViewById(R.id.tilt_snapshot));

        ((TextView) tiltOptionsItem.findViewById(R.id.tilt_device_serialnumber)).setText(deviceInfo
                .getSerialNumber());
        // Rows come straight from the adapter's getView, with no convertView or parent, and are
        // added to a LinearLayout. Every option is built at once and nothing is recycled.
        for (int i = 0; i < tiltOptionsAdapter.getCount(); i++) {
            tiltOptionsList.addView(tiltOptionsAdapter.getView(i, null, null));
        }

        tiltOptionsLayout.addView(tiltOptionsItem);
    }

    private void createButtons(View rootView) {
        Button continueButton = rootView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairs configuration i with adapter i and stores the selected orientation, then
                // tells the listener the step is finished.
                for (int i = 0; i < setTiltDeviceConfigurations.size(); i++) {
                    TiltOption selectedTiltOption = tiltOptionAdapters.get(i).getSelectedTiltOption();
                    AxisLog.d("Selected tilt orientation: " + selectedTiltOption.getName() + " for device model: "
                            + setTiltDeviceConfigurations.get(i).getDeviceInfo().getModelName());
                    setTiltDeviceConfigurations.get(i).setTiltOrientation(selectedTiltOption.getTiltOrientation());
                }
                fragmentListener.onTiltOrientationSet();
            }
        });
        // Enabled unconditionally, unlike the device selection step's continue button.
        continueButton.setEnabled(true);

        Button backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back reports the tilt setup as cancelled to the host.
                fragmentListener.onTiltOrientationSetupCancelled();
            }
        });
        backButton.setVisibility(View.VISIBLE);
    }

}
