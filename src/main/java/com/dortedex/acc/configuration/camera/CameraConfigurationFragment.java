/*
 * Builds the camera configuration screen from the ids in its arguments. onCreate creates one
 * CameraConfigurationRequestScheduler for the camera and passes it to the name, motion,
 * continuous, audio and video-quality view models. onCreateView binds those view models to the
 * layout and starts four loaders, whose cursors go through one CursorLoaderListener to all six
 * view models. The fragment observes the scheduler to dim the action bar Up arrow while an update
 * runs, and shows an error dialog when it reports a failure; the host activity reads the same
 * scheduler to block navigation. onDestroy detaches both callbacks and cleans up the view models.
 */
package com.dortedex.acc.configuration.camera;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.actionrules.ActionRuleWarningDialogHandler;
import com.dortedex.acc.configuration.camera.actionrules.ContinuousViewModel;
import com.dortedex.acc.configuration.camera.actionrules.MotionViewModel;
import com.dortedex.acc.configuration.camera.name.CameraNameConfigurationActivity;
import com.dortedex.acc.configuration.camera.name.CameraNameViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.audio.AudioSwitchViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityConfigurationActivity;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel;
import com.dortedex.acc.databinding.FragmentCameraConfigurationBinding;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public class CameraConfigurationFragment extends Fragment {

    /**
     * Same key scheme as the activity but prefixed with this class's name, so argument keys differ
     * from the intent extra keys; newInstance and onCreate must use these constants.
     */
    private static final String EXTRA_PREFIX =
            com.dortedex.acc.configuration.camera.CameraConfigurationFragment.class.getName();
    private static final String EXTRA_MY_AXIS_CAMERA_ID_KEY = EXTRA_PREFIX + ".camera_id";
    private static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";
    private static final String EXTRA_SERIAL_NUMBER = EXTRA_PREFIX + ".serial_number";
    private static final String EXTRA_VIDEO_SOURCE_INDEX = EXTRA_PREFIX + ".video_source_index";
    private static final String EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED =
            EXTRA_PREFIX + ".is_camera_name_configuration_supported";
    private static final int DB_UNINITIALIZED_ID = -2;
    /**
     * Tag shared with the host activity, which uses it both to avoid re-adding the fragment and to
     * find it for the navigation guard.
     */
    public static final String FRAGMENT_TAG = "camera_configuration_fragment_tag";

    private long myAxisCameraBaseColumnId;
    private long siteBaseColumnId;
    private String serialNumber;
    private int cameraVideoSourceIndex;
    private boolean isCameraNameConfigurationSupported;
    private FragmentCameraConfigurationBinding binding;
    private CameraNameViewModel cameraNameViewModel;
    private MotionViewModel motionActionRuleViewModel;
    private ContinuousViewModel continuousActionRuleViewModel;
    private VideoAudioGroupViewModel videoAudioGroupViewModel;
    private VideoQualityItemViewModel videoQualityItemViewModel;
    private CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;
    private AudioSwitchViewModel audioSwitchViewModel;
    private static final String CAMERA_NAME_CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG =
            "camera_name_configuration_not_supported_dialog";

    private static final String ERROR_DIALOG_FRAGMENT_TAG = "ERROR_DIALOG_FRAGMENT_TAG";

    /**
     * Every scheduler notification, whatever its argument, only refreshes the Up arrow alpha.
     */
    private final Observer configurationRequestSchedulerObserver = new Observer() {
        @Override public void update(Observable observable, Object o) {
            handleSchedulerUpdate();
        }
    };

    private final CameraConfigurationRequestScheduler.ErrorListener schedulerErrorListener =
            new CameraConfigurationRequestScheduler.ErrorListener() {
                @Override
                public void onError() {
                    showErrorDialog();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance means onCreate runs once across configuration changes, so the
        // scheduler and view models created here survive rotation, while onCreateView runs again
        // for each new view.
        setRetainInstance(true);

        Bundle args = getArguments();

        // Without arguments there are no ids to load, so the host activity is finished, and the
        // return skips creating the scheduler and view models.
        if (args == null) {
            AxisLog.e("Unable to start CameraConfigurationFragment - no args");
            finish();
            return;
        }

        myAxisCameraBaseColumnId =
                args.getLong(EXTRA_MY_AXIS_CAMERA_ID_KEY, DB_UNINITIALIZED_ID);
        siteBaseColumnId = args.getLong(EXTRA_SITE_ID_KEY, DB_UNINITIALIZED_ID);
        serialNumber = args.getString(EXTRA_SERIAL_NUMBER);
        cameraVideoSourceIndex = args.getInt(EXTRA_VIDEO_SOURCE_INDEX, DB_UNINITIALIZED_ID);
        isCameraNameConfigurationSupported =
                args.getBoolean(EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED);

        // The scheduler and view models get the application context, so they hold no reference to
        // an activity that this retained fragment can outlive.
        final Context applicationContext = getActivity().getApplicationContext();

        // The scheduler must exist before the view models below; all of them except the
        // video/audio group view model receive it in their constructor.
        cameraConfigurationRequestScheduler =
                new CameraConfigurationRequestScheduler(applicationContext, myAxisCameraBaseColumnId);
        cameraConfigurationRequestScheduler.addObserver(configurationRequestSchedulerObserver);
        cameraConfigurationRequestScheduler.addErrorListener(schedulerErrorListener);

        cameraNameViewModel = new CameraNameViewModel(cameraConfigurationRequestScheduler);
        initSwitchViewModels(cameraConfigurationRequestScheduler);
        videoQualityItemViewModel = new VideoQualityItemViewModel(applicationContext,
                cameraConfigurationRequestScheduler);
        videoAudioGroupViewModel = new VideoAudioGroupViewModel(applicationContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_camera_configuration,
                container, false);

        // The warning handler takes the current activity, so it is rebuilt and reattached on each
        // view creation rather than once in onCreate. This relies on initSwitchViewModels having
        // already created both action rule view models.
        final ActionRuleWarningDialogHandler actionRuleWarningDialogHandler =
                new ActionRuleWarningDialogHandler(getActivity());

        motionActionRuleViewModel.setActionRuleWarningDialogHandler(actionRuleWarningDialogHandler);
        continuousActionRuleViewModel.setActionRuleWarningDialogHandler(actionRuleWarningDialogHandler);

        initLoaders();

        binding.groupName.setTextFieldViewModel(cameraNameViewModel);
        binding.groupRecording.motionSetting.setSwitchViewModel(motionActionRuleViewModel);
        binding.groupRecording.continuousSetting.setSwitchViewModel(continuousActionRuleViewModel);
        binding.groupVideoAndAudio.setVideoAudioGroupViewModel(videoAudioGroupViewModel);
        binding.groupVideoAndAudio.setVideoQualityItemViewModel(videoQualityItemViewModel);
        binding.groupVideoAndAudio.audioSetting.setSwitchViewModel(audioSwitchViewModel);
        binding.groupName.setCameraNameClickListener(this);
        binding.groupVideoAndAudio.setVideoQualityClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        // Refreshing on resume sets the arrow even when no scheduler notification has arrived
        // since the action bar was created, for example after the activity is recreated around
        // this retained fragment.
        updateActionBarBackButtonColor();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Each of the five view models that take the scheduler is cleaned up. The error listener
        // and observer are then removed so the scheduler no longer calls back into this fragment.
        motionActionRuleViewModel.cleanup();
        continuousActionRuleViewModel.cleanup();
        cameraNameViewModel.cleanup();
        videoQualityItemViewModel.cleanup();
        audioSwitchViewModel.cleanup();
        cameraConfigurationRequestScheduler.removeErrorListener(schedulerErrorListener);
        cameraConfigurationRequestScheduler.deleteObserver(configurationRequestSchedulerObserver);
        super.onDestroy();
    }

    public void onClickCameraName(View view) {

        // When name editing is supported, the editor opens with the name currently shown, read
        // from the view model's cameraNameText; otherwise an OK dialog says it is not supported.
        if (isCameraNameConfigurationSupported) {
            startActivity(CameraNameConfigurationActivity.getStartIntent(
                    getActivity(),
                    siteBaseColumnId,
                    myAxisCameraBaseColumnId,
                    cameraNameViewModel.cameraNameText.get()));
        } else {
            showCameraNameConfigurationNotSupportedDialog();
        }
    }

    public void onClickVideoQuality(View view) {
        // Forwards the camera id, site id, serial number and video source index this fragment
        // received, so the video quality screen works on the same camera.
        startActivity(VideoQualityConfigurationActivity.getStartIntent(
                getActivity(),
                myAxisCameraBaseColumnId, siteBaseColumnId, serialNumber, cameraVideoSourceIndex));
    }

    /**
     * The values go into an arguments bundle rather than fields, because the framework recreates
     * fragments through the no-argument constructor and restores only their arguments.
     */
    public static com.dortedex.acc.configuration.camera.CameraConfigurationFragment newInstance(
            long myAxisCameraId,
            long siteId,
            String serialNumber,
            int videoSourceIndex,
            boolean cameraNameConfigurationSupported) {

        com.dortedex.acc.configuration.camera.CameraConfigurationFragment
                cameraConfigurationFragment =
                new com.dortedex.acc.configuration.camera.CameraConfigurationFragment();

        Bundle args = new Bundle();
        args.putLong(EXTRA_MY_AXIS_CAMERA_ID_KEY, myAxisCameraId);
        args.putLong(EXTRA_SITE_ID_KEY, siteId);
        args.putString(EXTRA_SERIAL_NUMBER, serialNumber);
        args.putInt(EXTRA_VIDEO_SOURCE_INDEX, videoSourceIndex);
        args.putBoolean(EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED, cameraNameConfigurationSupported);

        cameraConfigurationFragment.setArguments(args);

        return cameraConfigurationFragment;
    }

    /**
     * Package-private accessor for the host activity's navigation guard. Returns null only when
     * onCreate returned early because arguments were missing.
     */
    CameraConfigurationRequestScheduler getConfigurationRequestScheduler() {
        return cameraConfigurationRequestScheduler;
    }

    /**
     * Starts four loaders with ids 1, 2, 4 and 5. They are keyed by camera id, by site id, by
     * serial number plus video source index and the HIGH stream profile, and by serial number
     * alone. Every cursor goes to one listener that forwards it to the six view models. initLoader
     * reuses an existing loader with the same id and only swaps in the new callbacks, so running
     * this on each onCreateView does not restart the queries.
     */
    private void initLoaders() {

        LoaderManager lm = getLoaderManager();

        CursorLoaderListener cursorLoaderListener = new CursorLoaderListener(
                getActivity().getApplicationContext(),
                Arrays.<CursorLoaderListener.CursorListener>asList(
                        cameraNameViewModel,
                        motionActionRuleViewModel,
                        continuousActionRuleViewModel,
                        videoAudioGroupViewModel,
                        videoQualityItemViewModel,
                        audioSwitchViewModel));

        Bundle myAxisCameraIdBundle = new Bundle();
        myAxisCameraIdBundle.putLong("my_axis_camera_base_column_id",
                myAxisCameraBaseColumnId);
        lm.initLoader(1,
                myAxisCameraIdBundle,
                cursorLoaderListener);

        Bundle siteIdBundle = new Bundle();
        siteIdBundle.putLong("site_id", siteBaseColumnId);
        lm.initLoader(2,
                siteIdBundle,
                cursorLoaderListener);

        Bundle streamProfileTypeBundle = new Bundle();
        streamProfileTypeBundle.putString("CAMERA_SERIAL_NUMBER", serialNumber);
        streamProfileTypeBundle.putInt("CAMERA_VIDEO_SOURCE_INDEX",
                cameraVideoSourceIndex);
        // Video quality is loaded for the HIGH stream profile type only.
        streamProfileTypeBundle.putString("STREAM_PROFILE_TYPE",
                StreamProfileType.HIGH.toString());
        lm.initLoader(4,
                streamProfileTypeBundle,
                cursorLoaderListener);

        Bundle serialNumberBundle = new Bundle();
        serialNumberBundle.putString("CAMERA_SERIAL_NUMBER", serialNumber);
        lm.initLoader(5,
                serialNumberBundle,
                cursorLoaderListener);
    }

    /**
     * Creates the motion, continuous and audio switch view models, all sharing the given
     * scheduler. Must run before onCreateView, which attaches the warning handler to the first
     * two.
     */
    private void initSwitchViewModels(CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
        Context context = getActivity().getApplicationContext();
        motionActionRuleViewModel = new MotionViewModel(context,
                cameraConfigurationRequestScheduler);
        continuousActionRuleViewModel = new ContinuousViewModel(context,
                cameraConfigurationRequestScheduler);
        audioSwitchViewModel = new AudioSwitchViewModel(context, cameraConfigurationRequestScheduler);
    }

    private void handleSchedulerUpdate() {
        updateActionBarBackButtonColor();
    }

    /**
     * The host activity must be an AppCompatActivity or the cast throws; with no action bar
     * nothing changes. Otherwise a freshly loaded Up drawable gets the disabled alpha while the
     * scheduler is updating, and full opacity when it is not.
     */
    private void updateActionBarBackButtonColor() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ic_action_up, null);
            boolean isUpdating = cameraConfigurationRequestScheduler.isUpdating();
            int alphaDisabled = getResources().getInteger(R.integer.alpha_menu_item_disabled);
            int alphaEnabled = getResources().getInteger(R.integer.alpha_fully_opaque);

            upArrow.setAlpha(isUpdating ? alphaDisabled : alphaEnabled);
            actionBar.setHomeAsUpIndicator(upArrow);
        }
    }

    /**
     * Title and message are fixed strings, so the dialog does not say which setting failed.
     */
    private void showErrorDialog() {
        OkDialogFragment.showDialog(getString(R.string.app_d_error_title),
                getString(R.string.camera_configuration_error_could_not_update_camera_setting),
                ERROR_DIALOG_FRAGMENT_TAG, getFragmentManager());
    }

    private void showCameraNameConfigurationNotSupportedDialog() {
        OkDialogFragment.showDialog(
                getString(R.string.camera_name_configuration_not_supported_dialog_title),
                getString(R.string.camera_name_configuration_not_supported_dialog_message),
                CAMERA_NAME_CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG, getFragmentManager());
    }

    /**
     * Finishing the host activity also removes this fragment; only the missing-arguments path in
     * onCreate calls this.
     */
    private void finish() {
        getActivity().finish();
    }
}
