/*
 * Drives the live-view toolbar: it turns mic, light and door button presses into calls on the
 * audio transmitter, light control handler and door client, and works out each button's colour,
 * icon, checked, enabled and visible state from those collaborators each time it is asked. It
 * holds no changing state of its own, so the UI must query it again after a press to see the new
 * state. Two permission checks split the "mic not granted" case into either asking for the
 * permission or showing a rationale dialog.
 */
package com.dortedex.acc.video.live;

import android.Manifest;
import android.app.Activity;

import bolts.CancellationToken;

import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AccAnalyticsLogger;
import com.dortedex.acc.analytics.AccCategory;
import com.dortedex.acc.analytics.AccEvent;
import com.dortedex.acc.device.lightcontrol.LightControlHandler;
import com.dortedex.acc.doorstation.DoorStationDoorClient;
import com.dortedex.acc.doorstation.permission.MicPermissionPreferences;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.vapix3.VapixDevice;

public class LiveViewModel {
    /**
     * The same runtime permission is checked in both permission methods below.
     */
    public static final String MIC_PERMISSION = Manifest.permission.RECORD_AUDIO;

    private final VapixDevice device;
    private final UserRole role;
    private final PermissionHelper permissionHelper;
    private final MicPermissionPreferences micPermissionPreferences;
    private final LiveViewAudioTransmitter audioTransmitter;

    /**
     * Handed to the transmitter on every start, so start failures are reported through it and not
     * returned to callers here.
     */
    private final LiveViewAudioTransmitter.ErrorListener audioTransmissionErrorListener;
    private final DoorStationDoorClient doorStationDoorClient;
    private final LightControlHandler lightControlHandler;
    private final LivePossibleFeatures livePossibleFeatures;

    public LiveViewModel(VapixDevice device,
                         UserRole role,
                         PermissionHelper permissionHelper,
                         MicPermissionPreferences micPermissionPreferences,
                         LivePossibleFeatures livePossibleFeatures,
                         LightControlHandler lightControlHandler,
                         LiveViewAudioTransmitter audioTransmitter,
                         LiveViewAudioTransmitter.ErrorListener audioTransmissionErrorListener,
                         DoorStationDoorClient doorStationDoorClient) {
        this.device = device;
        this.role = role;
        this.permissionHelper = permissionHelper;
        this.micPermissionPreferences = micPermissionPreferences;
        this.livePossibleFeatures = livePossibleFeatures;
        this.lightControlHandler = lightControlHandler;
        this.audioTransmitter = audioTransmitter;
        this.audioTransmissionErrorListener = audioTransmissionErrorListener;
        this.doorStationDoorClient = doorStationDoorClient;
    }

    /**
     * Any state other than IDLE, including STARTING, counts as active and is stopped; when already
     * idle this does nothing.
     */
    public void stopAll() {
        if (audioTransmitter.getState() != LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE) {
            audioTransmitter.stop();
        }
    }

    /**
     * True only while the permission is missing and either no decision has been recorded in
     * preferences yet or the system says a rationale should be shown. When the permission is
     * missing, exactly one of this and the rationale-dialog check is true, because each is the
     * negation of the other's second condition.
     */
    public boolean shouldRequestMicPermission(Activity activity) {
        return !permissionHelper.hasPermission(activity, MIC_PERMISSION) && (
                !micPermissionPreferences.isPermissionDecisionMade() || permissionHelper.shouldShowRequestPermissionRationale(activity, MIC_PERMISSION)
        );
    }

    /**
     * Covers the remaining missing-permission case: a decision was recorded but the system no
     * longer offers a rationale, so asking again would not work and the dialog is shown instead.
     */
    public boolean shouldShowMicPermissionRationaleDialog(Activity activity) {
        return !permissionHelper.hasPermission(activity, MIC_PERMISSION) &&
                micPermissionPreferences.isPermissionDecisionMade() &&
                !permissionHelper.shouldShowRequestPermissionRationale(activity, MIC_PERMISSION);
    }

    /**
     * Acts as a toggle: from IDLE it logs the mic-on event and starts sending; from any other
     * state, STARTING included, it stops, and no event is logged for stopping.
     */
    public void onMicButtonPressed() {
        if (audioTransmitter.getState() == LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE) {
            AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.LIVE_VIEW, AccEvent.MIC_ON, EventType.FEATURE);
            audioTransmitter.startAsync(device, role, audioTransmissionErrorListener);
        } else {
            audioTransmitter.stop();
        }
    }

    /**
     * The caller's token is passed straight through so the caller can cancel the toggle.
     */
    public void onLightButtonPressed(CancellationToken cancellationToken) {
        lightControlHandler.toggleLight(cancellationToken);
    }

    /**
     * The unlock is started and not awaited; isOpeningDoor then drives the button's colour and
     * enabled state.
     */
    public void onUnlockDoorButtonPressed() {
        doorStationDoorClient.unlockDoorAsync(device);
    }

    /**
     * Dimmed only while STARTING, even though the button already reads as checked in that state.
     */
    public int getMicButtonColor() {
        return audioTransmitter.getState() == LiveViewAudioTransmitter.LiveViewAudioTransmitterState.STARTING ?
                R.color.menu_item_disabled : R.color.menu_item;
    }

    /**
     * Matches isLightControlButtonEnabled, so a light that cannot be toggled looks disabled.
     */
    public int getLightControlButtonColor() {
        return lightControlHandler.isLightToggleable() ? R.color.menu_item : R.color.menu_item_disabled;
    }

    public int getUnlockDoorButtonColor() {
        return doorStationDoorClient.isOpeningDoor() ? R.color.menu_item_disabled : R.color.menu_item;
    }

    /**
     * Checked for every non-IDLE state, so the toggle reads "on" as soon as starting begins.
     */
    public boolean isMicButtonChecked() {
        return audioTransmitter.getState() != LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE;
    }

    public boolean isLightControlButtonChecked() {
        return lightControlHandler.getLightSwitchState() == LightControlHandler.LightSwitch.ON;
    }

    /**
     * Shows mic-on for every non-IDLE state, in step with the checked state.
     */
    public int getMicIcon() {
        return audioTransmitter.getState() == LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE ?
                R.drawable.ic_action_mic_off : R.drawable.ic_action_mic_on;
    }

    public int getLightControlIcon() {
        return lightControlHandler.getLightSwitchState() == LightControlHandler.LightSwitch.ON ?
                R.drawable.ic_action_light_on : R.drawable.ic_action_light_off;
    }

    public boolean isLightControlButtonEnabled() {
        return lightControlHandler.isLightToggleable();
    }

    public boolean isUnlockDoorButtonEnabled() {
        return !doorStationDoorClient.isOpeningDoor();
    }

    /**
     * Hidden whenever a door is available, even if light control is supported; as the unlock
     * button needs a door, the two buttons are never both shown.
     */
    public boolean shouldShowLightControlButton() {
        return livePossibleFeatures.isLightControlSupported() && !livePossibleFeatures.isDoorAvailable();
    }

    public boolean shouldShowMicButton() {
        return livePossibleFeatures.isAudioEnabled();
    }

    public boolean shouldShowUnlockDoorButton() {
        return livePossibleFeatures.isDoorAvailable();
    }

    public int getUnlockDoorIcon() { return R.drawable.ic_action_unlock_door; }
}
