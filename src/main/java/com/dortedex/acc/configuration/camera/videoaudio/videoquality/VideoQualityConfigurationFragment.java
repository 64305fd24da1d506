/*
 * Builds the video-quality screen. It reads the camera, site, serial number and video source
 * values from its arguments, then creates one VideoQualityConfigurationSender that all view models
 * share. It binds those models to the inflated layout and starts four loaders whose cursors feed
 * the resolution and fps models. The positive button asks the sender to push the changes. The
 * sender observer closes the activity once an update finishes without failure, and scheduler
 * errors show a dialog.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel;
import com.dortedex.acc.databinding.FragmentCameraVideoQualityConfigurationBinding;
import com.dortedex.acc.databinding.SpinnerRowBinding;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment for enabling the user to change the high stream profile's resolution, fps etc.
 */
public class VideoQualityConfigurationFragment extends Fragment {

    /**
     * Default for absent id extras, so a missing value reads as -2 rather than 0.
     */
    private static final int DB_UNINITIALIZED_ID = -2;
    public static final String FRAGMENT_TAG = "video_quality_configuration_fragment_tag";
    private static final String ERROR_DIALOG_FRAGMENT_TAG = "ERROR_DIALOG_FRAGMENT_TAG";

    private long myAxisCameraBaseColumnId, siteBaseColumnId;
    private String serialNumber;
    private int cameraVideoSourceIndex;

    private ResolutionViewModel resolutionViewModel;
    private FpsSwitchViewModel fpsSwitchViewModel;
    private FpsSliderViewModel fpsSliderViewModel;
    private VideoQualityTwoBottomButtonsViewModel videoQualityTwoBottomButtonsViewModel;
    private VideoQualityConfigurationSender videoQualityConfigurationSender;
    /**
     * The sender's updating state at the previous notification, used to detect the step from
     * running to finished.
     */
    private boolean oldIsUpdating = false;
    private FragmentCameraVideoQualityConfigurationBinding binding = null;

    /**
     * The sender notifies on every value change as well as on scheduler changes, so each
     * notification re-checks the updating state.
     */
    private final Observer senderObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            handleSenderStateChanged();
        }
    };


    private final TwoBottomButtonsViewModel.TwoBottomButtonsClickListener buttonsClickListener = new TwoBottomButtonsViewModel.TwoBottomButtonsClickListener() {
        @Override
        public void onPositiveClick() {
            // The sender returns without sending when neither fps nor resolution differs from its
            // initial value.
            videoQualityConfigurationSender.updateCameraHighStreamProfileAsync();
        }

        @Override
        public void onNegativeClick() {
            finish();
        }
    };

    private final CameraConfigurationRequestScheduler.ErrorListener schedulerErrorListener = new CameraConfigurationRequestScheduler.ErrorListener() {
        @Override
        public void onError() {
            showErrorDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the sender, the models and the binding across configuration
        // changes. onCreateView relies on this to reuse the binding.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Without arguments none of the ids can be read, so the activity is closed before any
        // model is built.
        if (args == null) {
            AxisLog.e("Unable to start VideoQualityConfigurationFragment - no args");
            finish();
            return;
        }

        myAxisCameraBaseColumnId = args.getLong(VideoQualityConfigurationActivity.EXTRA_MY_AXIS_CAMERA_ID_KEY, DB_UNINITIALIZED_ID);
        cameraVideoSourceIndex = args.getInt(VideoQualityConfigurationActivity.EXTRA_VIDEO_SOURCE_INDEX, DB_UNINITIALIZED_ID);
        serialNumber = getArguments().getString(VideoQualityConfigurationActivity.EXTRA_SERIAL_NUMBER);
        siteBaseColumnId = getArguments().getLong(VideoQualityConfigurationActivity.EXTRA_SITE_ID_KEY, DB_UNINITIALIZED_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a retained instance the view, models and loaders already exist. Returning the same
        // root avoids building a second sender and a second set of models.
        if (binding != null) {
            return binding.getRoot();
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_camera_video_quality_configuration, container, false);

        // The spinner is passed as parent with attach set to false, so the row is not added to it
        // here. The row receives the resolution model below.
        SpinnerRowBinding spinnerBinding = DataBindingUtil.inflate(inflater, R.layout.spinner_row, binding.resolutionSetting.resolutionSpinner, false);

        // The models must exist before the loaders start, because the loader listener is built
        // from them. Both steps come after the main inflate, since the resolution model takes its
        // spinner from the binding.
        initViewModels();
        initLoaders();

        binding.resolutionSetting.setResolutionModel(resolutionViewModel);
        spinnerBinding.setResolutionModel(resolutionViewModel);
        binding.fpsAutoSetting.setSwitchViewModel(fpsSwitchViewModel);
        binding.fpsSliderSetting.setSliderModel(fpsSliderViewModel);
        binding.fpsSliderSetting.setSwitchViewModel(fpsSwitchViewModel);
        binding.groupVideoQualityTwoBottomButtons.setTwoBottomButtonsViewModel(videoQualityTwoBottomButtonsViewModel);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Unregistering from the sender and its scheduler drops their references to this
        // fragment's listeners when the fragment is destroyed.
        fpsSwitchViewModel.cleanup();
        fpsSliderViewModel.cleanup();
        resolutionViewModel.cleanup();
        videoQualityTwoBottomButtonsViewModel.removeButtonClickListener(buttonsClickListener);
        videoQualityTwoBottomButtonsViewModel.cleanup();

        if(videoQualityConfigurationSender != null) {
            videoQualityConfigurationSender.getScheduler().removeErrorListener(schedulerErrorListener);
            videoQualityConfigurationSender.deleteObserver(senderObserver);
        }

        super.onDestroy();
    }


    VideoQualityConfigurationSender getVideoQualityConfigurationSender() {
        return videoQualityConfigurationSender;
    }

    private void initLoaders() {
        // One listener, built with these three models, serves all four loaders.
        List<CursorLoaderListener.CursorListener> cursorListeners = Arrays.asList(resolutionViewModel, fpsSwitchViewModel, fpsSliderViewModel);

        CursorLoaderListener cursorLoaderListener = new CursorLoaderListener(getActivity().getApplicationContext(), cursorListeners);
        Bundle myAxisCameraIdBundle = new Bundle();
        myAxisCameraIdBundle.putLong("my_axis_camera_base_column_id", myAxisCameraBaseColumnId);
        // Each loader id gets its own argument bundle. Loader 1 gets the camera base id, 2 the
        // site id, 4 the serial, video source and HIGH profile type, and 5 the serial alone.
        getLoaderManager().initLoader(1, myAxisCameraIdBundle, cursorLoaderListener);

        Bundle siteIdBundle = new Bundle();
        siteIdBundle.putLong("site_id", siteBaseColumnId);
        getLoaderManager().initLoader(2, siteIdBundle, cursorLoaderListener);

        Bundle streamProfileBundle = new Bundle();
        streamProfileBundle.putString("CAMERA_SERIAL_NUMBER", serialNumber);
        streamProfileBundle.putInt("CAMERA_VIDEO_SOURCE_INDEX", cameraVideoSourceIndex);
        streamProfileBundle.putString("STREAM_PROFILE_TYPE", StreamProfileType.HIGH.toString());
        getLoaderManager().initLoader(4, streamProfileBundle, cursorLoaderListener);

        Bundle cameraSerialBundle = new Bundle();
        cameraSerialBundle.putString("CAMERA_SERIAL_NUMBER", serialNumber);
        getLoaderManager().initLoader(5, cameraSerialBundle, cursorLoaderListener);
    }

    private void initViewModels() {
        Context appContext = getActivity().getApplicationContext();

        // A single sender is shared by every model, so a value set by one model is seen by the
        // buttons and used when the profile is sent.
        videoQualityConfigurationSender = new VideoQualityConfigurationSender(appContext, myAxisCameraBaseColumnId);
        videoQualityConfigurationSender.addObserver(senderObserver);
        videoQualityConfigurationSender.getScheduler().addErrorListener(schedulerErrorListener);

        AppCompatSpinner resolutionSpinner = binding.resolutionSetting.resolutionSpinner;

        resolutionViewModel = new ResolutionViewModel(appContext, videoQualityConfigurationSender, cameraVideoSourceIndex, resolutionSpinner);
        fpsSwitchViewModel = new FpsSwitchViewModel(appContext, videoQualityConfigurationSender);
        fpsSliderViewModel = new FpsSliderViewModel(appContext, videoQualityConfigurationSender);
        videoQualityTwoBottomButtonsViewModel = new VideoQualityTwoBottomButtonsViewModel(appContext, videoQualityConfigurationSender);
        videoQualityTwoBottomButtonsViewModel.addButtonClickListener(buttonsClickListener);
    }

    private void handleSenderStateChanged() {
        boolean isUpdating = videoQualityConfigurationSender.isUpdating();

        // Closing needs a notification with isUpdating true followed by one with it false and no
        // failure. Example: a true then a false with hasFailed false finishes the activity, while
        // a false with hasFailed true only records the state.
        if(oldIsUpdating && !isUpdating && !videoQualityConfigurationSender.hasFailed()) {
            finish();
        } else {
            this.oldIsUpdating = isUpdating;
        }
    }

    /*
     * Finishes the activity of the fragment.
     */
    private void finish() {
        getActivity().finish();
    }

    private void showErrorDialog() {
        // The dialog is shown through the fragment manager under a fixed tag.
        OkDialogFragment.showDialog(this.getString(R.string.app_d_error_title), this.getString(R.string.camera_configuration_error_could_not_update_camera_setting), ERROR_DIALOG_FRAGMENT_TAG, getFragmentManager());
    }


}
