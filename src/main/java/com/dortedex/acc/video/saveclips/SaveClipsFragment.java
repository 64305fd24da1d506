/*
 * Runs one clip export at a time and shows its state as exactly one of three panels: progress,
 * success or failure. saveClipsToMedia or saveClipsToNvr picks a ClipSaver for the destination,
 * logs the start for analytics and passes the saver to saveClips. saveClips resets the panel,
 * attaches a listener and starts the saver. The listener sends progress to the bar, success to the
 * success panel and a notification, and errors to analytics and the failure panel. The view fields
 * are set in onCreateView, so a save must not start before the view exists, and onPause aborts any
 * running save.
 */
package com.dortedex.acc.video.saveclips;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsExportMode;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.helpers.PostNotificationPermissionRequester;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.ui.NotificationHelper;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.List;

/**
 * Fragment responsible for downloading clips and saving them to the phone media storage or NVR.
 *
 * UI consists of progress bar, success view and failure view. Only one of these is visible at any time.
 */
public class SaveClipsFragment extends Fragment {

    /**
     * Fixed notification id passed for every success notification of this fragment.
     */
    private static final int EXPORT_NOTIFICATION_ID = 1;

    /**
     * The most recent saver; null until the first save starts. abort, cancel and the analytics
     * export mode all read this field, and each save replaces it.
     */
    private ClipSaver clipSaver;

    // Different views
    private View exportProgressView;
    private View successView;
    private View failView;

    // Progress view elements
    private TextView exportTitleTextView;
    private TextView progressPercentTextView;
    private ProgressBar progressBar;

    // Success view elements
    private TextView successMessageTextView;
    private TextView successMessageHintTextView;

    // Fail view elements
    private TextView failMessageTextView;
    private TextView failExtraInfoTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance across configuration changes, so clipSaver and its attached
        // listener stay with the same object.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.export_progress_container, container, false);

        // Progress view elements
        progressBar = (ProgressBar) root.findViewById(R.id.export_progress_bar);
        exportTitleTextView = (TextView) root.findViewById(R.id.export_title);
        exportProgressView = root.findViewById(R.id.export_progress_view);
        progressPercentTextView = (TextView) root.findViewById(R.id.progress_percent);

        // Success view elements
        successView = root.findViewById(R.id.export_success_view);
        successMessageTextView = (TextView) root.findViewById(R.id.export_success_message);
        successMessageHintTextView = (TextView) root.findViewById(R.id.export_success_message_hint);

        // Fail view elements
        failView = root.findViewById(R.id.export_fail_view);
        failMessageTextView = (TextView) root.findViewById(R.id.export_fail_message);
        failExtraInfoTextView = (TextView) root.findViewById(R.id.export_fail_extra_info_message);

        return root;
    }

    @Override
    public void onPause() {
        // Stops any running save whenever the fragment leaves the foreground, before the
        // superclass handles the pause.
        abort();

        super.onPause();
    }

    public void show() {
        // getView is null until onCreateView has returned, so show and hide are only valid after
        // the view is created.
        getView().setVisibility(View.VISIBLE);
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    /**
     * Save clips to the phones media storage.
     * @param camera Camera recordings are downloaded from.
     * @param password Password used for the camera.
     * @param exportEvents List of events (individual recordings) to download.
     * @param punchInTimeInMillis Start point.
     * @param punchOutTimeInMillis End point.
     */
    public void saveClipsToMedia(Camera camera, String password, List<EventDb> exportEvents,
                                 long punchInTimeInMillis, long punchOutTimeInMillis) {
        AnalyticsExportMode.logSaveClipsStarted("device");
        // A new saver for each call, so no counters or flags carry over from an earlier export.
        clipSaver = new SaveToMediaClipSaver(getActivity());
        saveClips(clipSaver, camera, password, exportEvents, punchInTimeInMillis, punchOutTimeInMillis,
                R.string.save_clips_to_phone_result_success_hint, R.string.save_clips_on_phone);
    }

    /**
     * Save clips to the NVR of the given device.
     * @param camera Camera recordings are downloaded from.
     * @param password Password used for the camera.
     * @param exportEvents List of events (individual recordings) to download.
     * @param punchInTimeInMillis Start point.
     * @param punchOutTimeInMillis End point.
     */
    public void saveClipsToNvr(Camera camera, String password, List<EventDb> exportEvents,
                               long punchInTimeInMillis, long punchOutTimeInMillis, VapixDevice vapixDevice) {
        AnalyticsExportMode.logSaveClipsStarted("NVR");
        // The upload queue is built per save around the given device and handed to the saver,
        // which registers its own upload listener on it.
        NvrUploadQueue nvrUploadQueue = new NvrUploadQueue(vapixDevice);
        clipSaver = new TransferFilesToNvrClipSaver(getActivity(), nvrUploadQueue);

        saveClips(clipSaver, camera, password, exportEvents, punchInTimeInMillis, punchOutTimeInMillis,
                R.string.save_clips_to_nvr_usb_result_success_hint, R.string.export_clips_to_nvr);
    }

    /**
     * Does nothing when no save has been started; otherwise delegates to the current saver's
     * abort.
     */
    public void abort() {
        if (clipSaver != null) {
            clipSaver.abort();
        }
    }

    /**
     * Same null guard as abort, but calls the saver's cancel, which each saver implements
     * separately.
     */
    public void cancel() {
        if (clipSaver != null) {
            clipSaver.cancel();
        }
    }

    /**
     * Resets the bar to 0 and shows the progress panel before the saver starts, so a new export
     * never briefly shows the previous result.
     */
    private void saveClips(ClipSaver clipSaver, Camera camera, String password, List<EventDb> exportEvents,
                           long punchInTimeInMillis, long punchOutTimeInMillis, int successMessageHint, int titleText) {
        updateProgress(0.0);
        showExportProgressView(titleText);
        clipSaver.setSaveProgressListener(new ClipSaver.SaveProgressListener() {

            @Override
            public void onProgress(int completed, int totalRecordings, double progress) {
                updateProgress(progress);
            }

            @Override
            public void onSuccess(int recordings) {
                showSuccessView(recordings, successMessageHint);
            }

            @Override
            public void onError(int completed, int totalRecordings, ClipSaver.ErrorCode errorCode) {
                // errorCode may be null; the analytics logger maps null to UNKNOWN, and the fail
                // panel then hides the extra-info line.
                final ClipSaver.ErrorCode err = errorCode;
                logAnalyticsExportError(err);
                showFailureView(completed, totalRecordings, err);
            }
        });

        // Started last, after the listener is attached, so the saver has somewhere to report its
        // first progress.
        clipSaver.saveClips(camera, password, punchInTimeInMillis, punchOutTimeInMillis, exportEvents);
    }

    private void showSuccessView(final int recordings, int successMessageHint) {
        updateSuccessMessage(recordings, successMessageHint);
        fadeInSuccessView();
        showSuccessNotification(recordings);
    }

    private void showFailureView(final int completed, final int totalRecordings, ClipSaver.ErrorCode err) {
        updateFailMessage(completed, totalRecordings);
        updateFailExtraInfo(err);
        fadeInFailView();
    }

    private void updateProgress(double progress) {
        // progress is a fraction from 0 to 1. For example, a bar max of 100 and progress 0.375
        // give bar position 37 and the text 37, both truncated by the int casts.
        progressBar.setProgress((int) (progressBar.getMax() * progress));
        progressPercentTextView.setText(getActivity().getString(R.string.save_clips_progress_percentage, (int) (progress * 100)));
    }

    private void showExportProgressView(int titleText) {
        exportTitleTextView.setText(titleText);
        exportProgressView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
    }

    private void updateSuccessMessage(int recordings, int successMessageHint) {
        // Count of saved recordings formatted into the success text; the hint resource differs
        // between phone and NVR saves.
        successMessageTextView.setText(getString(R.string.save_clips_result_success, recordings));
        successMessageHintTextView.setText(successMessageHint);
    }

    private void fadeInSuccessView() {
        exportProgressView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        successView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
    }

    private void showSuccessNotification(int recordings) {
        // Request code 0 and an empty Intent, marked one-shot and immutable, used as the
        // notification's content intent.
        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // Without notification permission only a warning is logged; the success panel has already
        // been shown either way.
        if (PostNotificationPermissionRequester.INSTANCE.hasPermission(getActivity())) {
            new NotificationHelper().showNotification(getActivity(), R.drawable.ic_notification,
                    getString(R.string.app_name),
                    getString(R.string.save_clips_clip_notification_text, recordings),
                    contentIntent, EXPORT_NOTIFICATION_ID,
                    AccNotificationChannelHelper.Channel.EXPORT.channelId);
        } else {
            AxisLog.w("Did not show saved recordings notification due to missing permissions");
        }
    }

    private void updateFailMessage(int completed, int total) {
        // Reports how many files got through out of the total, for example 2 and 5 for two of
        // five.
        failMessageTextView.setText(getString(R.string.save_clips_failed_number_of_files, completed, total));
    }

    private void updateFailExtraInfo(ClipSaver.ErrorCode errorCode) {
        String errorMessage = null;

        if (errorCode != null) {
            // Only NOT_AUTHORIZED_TO_WRITE and GENERIC_WRITE_FAILURE produce extra text; any other
            // code leaves errorMessage null.
            switch (errorCode) {
                case NOT_AUTHORIZED_TO_WRITE:
                    errorMessage = getString(R.string.save_clips_failed_upload_extra_info_not_authorized);
                    break;
                case GENERIC_WRITE_FAILURE:
                    errorMessage = getString(R.string.save_clips_failed_upload_extra_info_generic);
                    break;
            }
        }

        // A null message hides the extra-info line entirely instead of showing an empty one.
        if (errorMessage == null) {
            failExtraInfoTextView.setVisibility(View.GONE);
        } else {
            failExtraInfoTextView.setVisibility(View.VISIBLE);
            failExtraInfoTextView.setText(errorMessage);
        }
    }

    private void fadeInFailView() {
        exportProgressView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        failView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
    }

    private void logAnalyticsExportError(ClipSaver.ErrorCode errorCode) {
        // Mode is decided by the saver's type: anything that is not SaveToMediaClipSaver is logged
        // as NVR.
        final String exportMode = clipSaver instanceof SaveToMediaClipSaver ? "device" : "NVR";
        if (errorCode != null) {
            AnalyticsExportMode.logSaveClipsFailed(errorCode.name(), exportMode);
        } else {
            AnalyticsExportMode.logSaveClipsFailed(ClipSaver.ErrorCode.UNKNOWN.name(), exportMode);
        }
    }

}
