/*
 * Drives the continuous-recording switch row from the camera's database row and from user toggles.
 * A cursor update sets the switch from the continuous_recording_status column, and a toggle sends
 * the request through the scheduler and marks it pending in isUpdateRequested. When the scheduler
 * reports success, the switch value is written back to the database. When it reports failure, the
 * switch is flipped back. While a request is pending, cursor updates keep the user's switch value
 * instead of the stored status.
 */
package com.dortedex.acc.configuration.camera.actionrules;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.Bindable;

import bolts.CancellationTokenSource;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.configuration.camera.SwitchViewModel;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.database.CameraCursorTransformer;
import com.dortedex.acc.database.RuntimeCameraDatabaseWriter;
import com.dortedex.acc.enums.RecordingStatus;
import com.dortedex.lib.log.AxisLog;

public class ContinuousViewModel extends SwitchViewModel implements CursorLoaderListener.CursorListener {

    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;
    private ActionRuleWarningDialogHandler actionRuleWarningDialogHandler;
    private Camera camera;
    private boolean isUpdateRequested;

    public ContinuousViewModel(Context context, CameraConfigurationRequestScheduler scheduler) {
        this(context, new RuntimeCameraDatabaseWriter(context.getContentResolver()), scheduler);
    }

    ContinuousViewModel(Context context, RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter, CameraConfigurationRequestScheduler scheduler) {
        super(scheduler);
        this.runtimeCameraDatabaseWriter = runtimeCameraDatabaseWriter;
        title.set(context.getString(R.string.camera_configuration_continuous_title));
        subtitleVisible.set(true);
        subtitle.set(context.getString(R.string.camera_configuration_continuous_subtitle));
        Resources resources = context.getResources();
        // The warning icon is loaded once here; updateActionRule decides whether it is shown.
        iconDrawable.set(ResourcesCompat.getDrawable(resources, R.drawable.ic_warning, null));
    }

    public void setActionRuleWarningDialogHandler(ActionRuleWarningDialogHandler actionRuleWarningDialogHandler) {
        this.actionRuleWarningDialogHandler = actionRuleWarningDialogHandler;
    }

    @Override
    public void switchToggledByUser(boolean on) {
        AxisLog.d("Switching continuous recording to: " + (on ? "on" : "off"));
        // Set before the scheduler call so that scheduler callbacks and cursor updates during the
        // request treat it as pending.
        isUpdateRequested = true;
        // The token source is not kept, so nothing in this class can cancel the request.
        getScheduler().configureContinuousRecordingActionRuleAsync(on, new CancellationTokenSource().getToken());
    }

    @Override
    public void iconTapped() {
        // A tap that arrives before a handler is set is only logged.
        if (actionRuleWarningDialogHandler == null) {
            AxisLog.w("Warning dialog tapped without handler attached");
            return;
        }

        actionRuleWarningDialogHandler.showDialog();
    }

    @Override
    public void updateCursor(int loaderId, Cursor cursor) {
        // Only loader 1 with an open, non-empty cursor is used. This is also where camera is set,
        // which onSchedulerStateChanged dereferences when it writes a successful result.
        if (loaderId == 1 && cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            camera = CameraCursorTransformer.transform(cursor);
            updateActionRule(cursor);
        }
    }

    @Override
    @Bindable
    public boolean isLoadingIndicationVisible() {
        return getScheduler().isUpdatingContinuousRecording();
    }

    @Override
    protected void onSchedulerStateChanged() {
        if (didUpdateRequestFinishSuccessfully()) {
            isUpdateRequested = false;
            // Stores the switch's current value, which is the value the user requested, as the
            // ENABLED or DISABLED status text.
            runtimeCameraDatabaseWriter.updateRuntimeCameraInDatabaseAsync(camera.getMyAxisCameraLocalDatabaseId(), "continuous_recording_status", RecordingStatusDbConverter.convert(switchOn.get()));
        }
    }

    @Override
    protected void onSchedulerError() {
        if (didUpdateRequestFail()) {
            isUpdateRequested = false;
            // Inverting the switch undoes the user's toggle, because the switch still shows the
            // requested value.
            switchOn.set(!switchOn.get());
        }
    }

    private void updateActionRule(Cursor cursor) {
        cursor.moveToFirst();

        int recordingStatusIndex = cursor.getColumnIndex("continuous_recording_status");
        RecordingStatus recordingStatus = RecordingStatus.valueOf(cursor.getInt(recordingStatusIndex));
        if (isUpdateRequested) {
            AxisLog.w("Database updated while user request was sent");
        }

        // Example: with no pending request, a DISABLED status turns the switch off. With
        // NO_ACTION_RULE the switch is greyed out and the warning icon is shown, and with UNKNOWN
        // it is only greyed out.
        boolean continuousSwitchOn = isUpdateRequested ? switchOn.get() : (recordingStatus == RecordingStatus.ENABLED);
        boolean continuousSwitchEnabled = recordingStatus != RecordingStatus.UNKNOWN && recordingStatus != RecordingStatus.NO_ACTION_RULE;
        boolean continuousIconVisible = recordingStatus == RecordingStatus.NO_ACTION_RULE;

        switchOn.set(continuousSwitchOn);
        switchEnabled.set(continuousSwitchEnabled);
        switchVisible.set(true);
        iconVisible.set(continuousIconVisible);
    }

    private boolean didUpdateRequestFinishSuccessfully() {
        CameraConfigurationRequestScheduler scheduler = getScheduler();
        // Success means a request was pending, the scheduler is no longer updating continuous
        // recording, and it reports no continuous failure.
        return isUpdateRequested && !scheduler.isUpdatingContinuousRecording() && !scheduler.hasContinuousRecordingFailure();
    }

    private boolean didUpdateRequestFail() {
        return isUpdateRequested && getScheduler().hasContinuousRecordingFailure();
    }
}
