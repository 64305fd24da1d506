/*
 * Exposes a door station call to data binding: caller name, status text with a running duration,
 * whether to show the snapshot, the placeholder or live video, and whether a door unlock is in
 * progress. It listens to the call, the snapshot fetcher, the video player, the door client and a
 * duration provider, and turns each callback into notifyPropertyChanged for the properties that
 * depend on it. Button handlers forward accept, dismiss and unlock to the call manager or door
 * client, with unlock first asking for keyguard dismissal or biometric authentication when needed.
 * cleanup detaches every listener registered in the constructor.
 */
package com.dortedex.acc.doorstation;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import com.dortedex.acc.BR;
import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsDoorStation;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.player.VideoPlayerState;

import java.util.concurrent.atomic.AtomicBoolean;

public class DoorStationCallViewModel extends BaseObservable
        implements DoorStationCall.DoorStationCallStateListener,
        DoorStationSnapshotFetcher.DoorStationSnapshotListener,
        DoorStationVideoPlayer.StateChangeListener,
        DoorStationDoorClient.UnlockListener {

    private final Activity context;
    private final Resources resources;
    private final DoorStationCall call;
    private final DoorStationDoorClient doorStationDoorClient;
    private final CallDurationProvider callDurationProvider;
    /**
     * Each duration change refreshes both the duration string and the status text, since the
     * ONGOING status embeds the duration.
     */
    private final OnPropertyChangedCallback callDurationChangeListener = new OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            notifyPropertyChanged(BR.ongoingCallDurationString);
            notifyPropertyChanged(BR.statusText);
        }
    };
    private final DoorStationSnapshotFetcher doorStationSnapshotFetcher;
    private final DoorStationVideoPlayer doorStationVideoPlayer;

    private Drawable snapshotDrawable;
    /**
     * Mirrors the door client's isOpeningDoor and is updated on each unlock state change.
     */
    private AtomicBoolean waitingForDoorUnlockResponse = new AtomicBoolean(false);
    /**
     * Set once the player reaches PLAYING and never cleared here, so the snapshot and placeholder
     * stay hidden from then on.
     */
    private boolean videoFrameExists = false;

    /**
     * The property tells if the user has authenticated before.
     * This will always be initiated to false.
     */
    private boolean hasUserAuthenticatedSuccessfully = false;

    private final BiometricsAuthenticator biometricsAuthenticator;

    /**
     * Registers this model with the call, the fetcher, the door client, the video player and the
     * duration provider; cleanup undoes each of these registrations.
     */
    public DoorStationCallViewModel(Activity context,
                             DoorStationCall call,
                             DoorStationSnapshotFetcher doorStationSnapshotFetcher,
                             DoorStationVideoPlayer doorStationVideoPlayer,
                             CallDurationProvider callDurationProvider,
                             DoorStationDoorClient doorStationDoorClient,
                             BiometricsAuthenticator biometricsAuthenticator) {
        this.context = context;
        this.resources = context.getResources();
        this.call = call;
        this.doorStationDoorClient = doorStationDoorClient;
        this.callDurationProvider = callDurationProvider;
        this.callDurationProvider.addOnPropertyChangedCallback(callDurationChangeListener);
        this.doorStationSnapshotFetcher = doorStationSnapshotFetcher;
        this.doorStationVideoPlayer = doorStationVideoPlayer;
        call.addListener(this);
        doorStationSnapshotFetcher.setListener(this);
        doorStationDoorClient.addListener(this);
        doorStationVideoPlayer.addStateChangedListener(this);
        this.biometricsAuthenticator = biometricsAuthenticator;
    }

    public DoorStationCallViewModel(Activity context,
                                    DoorStationCall call,
                                    DoorStationSnapshotFetcher doorStationSnapshotFetcher,
                                    DoorStationVideoPlayer doorStationVideoPlayer,
                                    BiometricsAuthenticator biometricsAuthenticator) {
        // Builds its own duration provider and door client for this call.
        this(context, call, doorStationSnapshotFetcher, doorStationVideoPlayer,
                new CallDurationProvider(call), new DoorStationDoorClient(), biometricsAuthenticator);
    }

    /**
     * Must be called when the view goes away; removes each registration made in the constructor,
     * clears the fetcher listener with null and cleans up the duration provider.
     */
    void cleanup() {
        doorStationDoorClient.removeListener(this);
        doorStationVideoPlayer.removeStateChangedListener(this);
        doorStationSnapshotFetcher.setListener(null);
        callDurationProvider.cleanup();
        call.removeListener(this);
    }

    @Bindable
    public String getCallerName() {
        return call.getDoorStation().getName();
    }

    @Bindable
    public String getOngoingCallDurationString() {
        // formatElapsedTime reads its argument as seconds, so 75 becomes 01:15.
        return DateUtils.formatElapsedTime(callDurationProvider.getCallDuration());
    }

    @Bindable
    public String getStatusText() {
        // Stays empty for any state not listed in the switch.
        String statusText = "";
        switch (call.getState()) {
            case RINGING:
                statusText = resources.getString(R.string.door_station_call_status_incoming);
                break;

            case ONGOING:
                statusText = resources.getString(R.string.door_station_call_status_ongoing,
                        getOngoingCallDurationString());
                break;

            case ENDED:
                statusText = resources.getString(R.string.door_station_call_status_ended);
                break;

            case FAILED:
                statusText = resources.getString(R.string.door_station_call_status_failed);
                break;
        }
        return statusText;
    }

    @Bindable
    public boolean isSnapshotVisible() {
        // Snapshot and placeholder exclude each other and are both hidden once video has played:
        // with no frame yet, a snapshot shows the snapshot and no snapshot shows the placeholder.
        return hasSnapshot() && !videoFrameExists;
    }

    @Bindable
    public boolean isPlaceholderVisible() {
        return !hasSnapshot() && !videoFrameExists;
    }

    @Bindable
    public boolean isWaitingForDoorUnlockResponse() {
        return waitingForDoorUnlockResponse.get();
    }

    @Bindable
    public Drawable getSnapshot() {
        return snapshotDrawable;
    }

    @SuppressWarnings("unused") // accept call button event
    public void onAcceptCallClicked(View view) {
        // The ringing duration is logged before the manager answers the call.
        AnalyticsDoorStation.logCallAnswered(call.getRingingDuration());
        DoorStationCallManager.getInstance().answerCall(context);
    }

    @SuppressWarnings("unused") // dismiss call button event
    public void onDismissCallClicked(View view) {
        // Hangs up an ongoing call, declines a ringing one and does nothing in ENDED or FAILED.
        switch (call.getState()) {
            case ONGOING:
                DoorStationCallManager.getInstance().hangUpCall(context);
                break;
            case RINGING:
                DoorStationCallManager.getInstance().declineCall(context);
            default:
                break;
        }
    }

    @SuppressWarnings("unused") // unlock door button event
    public void onUnlockDoorClicked(View view) {
        // Checks run in order: an earlier successful authentication skips every prompt; otherwise
        // a locked keyguard must be dismissed, then biometrics are used on API 30 (R) and later
        // when possible, and only when none of these apply is the door unlocked directly.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        final boolean canAuthenticateBiometrics = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        if (hasUserAuthenticatedSuccessfully) {
            doorStationDoorClient.unlockDoorAsync(call.getDoorStation().toVapixDevice());
        } else if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            // If device is locked request unlocking device keyguard in order to unlock the door.
            AxisLog.d("Keyguard locked while unlocking door, request dismiss keyguard");
            // The unlock happens in keyguardUnlockDoorDismissCallback on success; cancel or error
            // leaves the door locked.
            keyguardManager.requestDismissKeyguard((Activity) context, keyguardUnlockDoorDismissCallback);
        } else if (canAuthenticateBiometrics && biometricsAuthenticator.isBiometricAuthPossible()) {
            // display the biometric prompt
            final String title = context.getString(R.string.door_station_authenticate);
            biometricsAuthenticator.showBiometricAuthenticationDialog(title, new BiometricProtectedAction() {
                @Override
                public void failed() {
                    AxisLog.d("Failed to authenticate");
                }

                @Override
                public void execute() {
                    // Remembered for the rest of this model's life, so later taps unlock without
                    // any prompt.
                    hasUserAuthenticatedSuccessfully = true;
                    doorStationDoorClient.unlockDoorAsync(call.getDoorStation().toVapixDevice());
                }
            });
        } else {
            // Unlock door normally if there is no device keyguard lock
            AxisLog.d("Keyguard unlocked, unlocking door");
            doorStationDoorClient.unlockDoorAsync(call.getDoorStation().toVapixDevice());
        }
    }

    private final KeyguardManager.KeyguardDismissCallback keyguardUnlockDoorDismissCallback =
            new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissCancelled() {
                    AxisLog.d("Keyguard dismiss request cancelled");
                }

                @Override
                public void onDismissSucceeded() {
                    AxisLog.d("Keyguard dismiss request succeeded");
                    // Counts as authentication too, so later taps skip the keyguard and biometric
                    // checks.
                    hasUserAuthenticatedSuccessfully = true;
                    doorStationDoorClient.unlockDoorAsync(call.getDoorStation().toVapixDevice());
                }

                @Override
                public void onDismissError() {
                    AxisLog.e("Keyguard dismiss request failed");
                }
            };

    @Override
    public void onUnlockingStateChanged() {
        // isOpeningDoor is true from the start of an unlock request until its final step, so the
        // binding shows a busy state for that span.
        setWaitingForDoorUnlockResponse(doorStationDoorClient.isOpeningDoor());
    }

    private void setWaitingForDoorUnlockResponse(boolean waitingForDoorUnlockResponse) {
        this.waitingForDoorUnlockResponse.set(waitingForDoorUnlockResponse);
        notifyPropertyChanged(BR.waitingForDoorUnlockResponse);
    }

    @Override
    public void onDoorStationCallStateChanged(DoorStationCall.CallState callState) {
        notifyPropertyChanged(BR.statusText);
    }

    @Override
    public void onSnapshotRetrieved(Bitmap bitmap) {
        // A later snapshot replaces the earlier drawable, and all three properties that depend on
        // it are refreshed.
        snapshotDrawable = new BitmapDrawable(resources, bitmap);
        notifyPropertyChanged(BR.snapshotVisible);
        notifyPropertyChanged(BR.snapshot);
        notifyPropertyChanged(BR.placeholderVisible);
    }

    @Override
    public void onStateChanged(VideoPlayerState videoPlayerState) {
        // Only PLAYING marks a frame as shown; other states just re-evaluate the visibility
        // properties.
        if (videoPlayerState == VideoPlayerState.PLAYING) {
            videoFrameExists = true;
        }
        notifyPropertyChanged(BR.snapshotVisible);
        notifyPropertyChanged(BR.placeholderVisible);
    }

    private boolean hasSnapshot() {
        return snapshotDrawable != null;
    }
}
