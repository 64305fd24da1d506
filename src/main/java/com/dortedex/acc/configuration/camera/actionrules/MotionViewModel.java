/*
 * Drives the motion-recording switch row in the same way as the continuous row, but reads and
 * writes the motion_recording_status column and calls the scheduler's motion methods. A toggle
 * marks a request pending and sends it. Scheduler success writes the switch value to the database,
 * and failure flips the switch back. Cursor updates keep the user's value while a request is
 * pending.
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

public class MotionViewModel extends SwitchViewModel implements CursorLoaderListener.CursorListener {

    private final RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter;
    private ActionRuleWarningDialogHandler actionRuleWarningDialogHandler;
    private Camera camera;
    private boolean isUpdateRequested;

    public MotionViewModel(Context context, CameraConfigurationRequestScheduler scheduler) {
        this(context, new RuntimeCameraDatabaseWriter(context.getContentResolver()), scheduler);
    }

    MotionViewModel(Context context, RuntimeCameraDatabaseWriter runtimeCameraDatabaseWriter, CameraConfigurationRequestScheduler scheduler) {
        super(scheduler);
        this.runtimeCameraDatabaseWriter = runtimeCameraDatabaseWriter;
        title.set(context.getString(R.string.camera_configuration_motion_title));
        subtitleVisible.set(true);
        subtitle.set(context.getString(R.string.camera_configuration_motion_subtitle));
        Resources resources = context.getResources();
        iconDrawable.set(ResourcesCompat.getDrawable(resources, R.drawable.ic_warning, null));
    }

    public void setActionRuleWarningDialogHandler(ActionRuleWarningDialogHandler actionRuleWarningDialogHandler) {
        this.actionRuleWarningDialogHandler = actionRuleWarningDialogHandler;
    }

    @Override
    public void switchToggledByUser(boolean on) {
        AxisLog.d("Switching motion recording to: " + (on ? "on" : "off"));
        // Marked pending before the call so that scheduler callbacks arriving during it are
        // attributed to this request.
        isUpdateRequested = true;
        // The token source is discarded, so the request cannot be cancelled from here.
        getScheduler().configureMotionRecordingActionRuleAsync(on, new CancellationTokenSource().getToken());
    }

    @Override
    public void iconTapped() {
        if (actionRuleWarningDialogHandler == null) {
            AxisLog.w("Warning dialog tapped without handler attached");
            return;
        }

        actionRuleWarningDialogHandler.showDialog();
    }

    @Override
    public void updateCursor(int loaderId, Cursor cursor) {
        // Accepts only loader 1 with an open, non-empty cursor. This also fills camera, which a
        // successful update needs for its database id.
        if (loaderId == 1 && cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
            camera = CameraCursorTransformer.transform(cursor);
            updateActionRule(cursor);
        }
    }

    @Override
    @Bindable
    public boolean isLoadingIndicationVisible() {
        return getScheduler().isUpdatingMotionRecording();
    }

    @Override
    protected void onSchedulerStateChanged() {
        if(didUpdateSucceed()) {
            isUpdateRequested = false;
            // The stored status comes from the switch itself, so it records the value the user
            // asked for.
            runtimeCameraDatabaseWriter.updateRuntimeCameraInDatabaseAsync(camera.getMyAxisCameraLocalDatabaseId(), "motion_recording_status", RecordingStatusDbConverter.convert(switchOn.get()));
        }
    }

    @Override
    protected void onSchedulerError() {
        if(didUpdateFail()) {
            isUpdateRequested = false;
            // Failure only counts while a request is pending, so a motion failure reported by the
            // scheduler with no request from this row leaves the switch alone.
            resetSwitch();
        }
    }

    private void updateActionRule(Cursor cursor) {
        cursor.moveToFirst();

        int recordingStatusIndex = cursor.getColumnIndex("motion_recording_status");
        RecordingStatus recordingStatus = RecordingStatus.valueOf(cursor.getInt(recordingStatusIndex));

        // While a request is pending, the user's value wins over the database, so an update that
        // arrives mid-request does not snap the switch back to the stored status.
        boolean motionSwitchOn = isUpdateRequested ? switchOn.get() : (recordingStatus == RecordingStatus.ENABLED);
        // Both UNKNOWN and NO_ACTION_RULE grey out the switch, but only NO_ACTION_RULE shows the
        // warning icon.
        boolean motionSwitchEnabled = recordingStatus != RecordingStatus.UNKNOWN && recordingStatus != RecordingStatus.NO_ACTION_RULE;
        boolean motionIconVisible = recordingStatus == RecordingStatus.NO_ACTION_RULE;

        switchOn.set(motionSwitchOn);
        switchEnabled.set(motionSwitchEnabled);
        switchVisible.set(true);
        iconVisible.set(motionIconVisible);
    }

    private boolean didUpdateSucceed() {
        // Requires a pending request that is no longer updating and has no motion failure.
        return isUpdateRequested && !getScheduler().isUpdatingMotionRecording() && !getScheduler().hasMotionRecordingFailure();
    }

    private boolean didUpdateFail() {
        return isUpdateRequested && getScheduler().hasMotionRecordingFailure();
    }

    private void resetSwitch() {
        // Inverts the current value, which holds the requested state, so the switch returns to its
        // previous state.
        switchOn.set(!switchOn.get());
    }
}
