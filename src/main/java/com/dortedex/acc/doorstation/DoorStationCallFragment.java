/*
 * Shows an incoming or ongoing door station call and drives its audio, video and ringing effects
 * from the call's state. onCreate requires the host activity to be a CallProvider, saves the
 * speakerphone flag and audio mode, forces the speakerphone on and starts a 30-second ringing
 * timeout. onCreateView then builds the video player, microphone transmitter, snapshot fetcher and
 * view model around that call. Each state change stops the timeout and refreshes the buttons and
 * ringing notifier; ONGOING takes audio focus and starts the microphone, while ENDED or FAILED
 * undo this. Video errors and repeated microphone errors fail the call through the shared call
 * manager.
 */
package com.dortedex.acc.doorstation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsDoorStation;
import com.dortedex.acc.audio.AudioFocusManager;
import com.dortedex.acc.audio.MicAudioTransmitter;
import com.dortedex.acc.databinding.FragmentDoorStationCallBinding;
import com.dortedex.acc.doorstation.callhandling.DoorStation;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.util.TimeoutTask;

public class DoorStationCallFragment
        extends Fragment
        implements DoorStationCall.DoorStationCallStateListener,
        DoorStationVideoPlayer.ErrorListener,
        MicAudioTransmitter.ErrorListener {

    public static final String FRAGMENT_TAG = "DOOR_STATION_CALL_FRAGMENT";
    /**
     * Upper bound on microphone transmission starts, counting the first one, so with 5 the first
     * start plus four retries run before the call is failed.
     */
    private static final int TRANSMIT_MAX_ATTEMPTS = 5;

    private DoorStationCall call;
    private DoorStation doorStation;
    private MicAudioTransmitter micAudioTransmitter;
    /**
     * Only ever incremented, by startAudioTransmitAsync, so it counts starts across the whole
     * fragment lifetime.
     */
    private int transmitAttemptCount = 0;
    private DoorStationVideoPlayer doorStationVideoPlayer;
    private FragmentDoorStationCallBinding binding;
    private DoorStationCallViewModel doorStationCallViewModel;
    private DoorStationSnapshotFetcher snapshotFetcher;
    private DoorStationRingingNotifier doorStationRingingNotifier;
    /**
     * Speakerphone flag and audio mode captured in onCreate before they are changed; they are put
     * back when the call ends or fails, and the mode is checked again in onDestroyView.
     */
    private boolean isSpeakerPhoneOnRestoreValue;
    private int audioManagerModeRestoreValue;
    /**
     * Set in onPause so onStop can tell whether the fragment was stopped while its window had
     * focus, which is the case that abandons the call.
     */
    private boolean hasWindowFocusEnteringOnPause;

    // Contract with the hosting activity.
    public interface CallProvider {

        /**
         * Read once in onCreate, so the host must be able to return the call by then.
         */
        DoorStationCall getCall();
    }

    private AudioManager audioManager;

    private AudioFocusManager audioFocusManager;

    /**
     * Times the call out after 30000 ms (30 s) unless a call state change stops it first.
     */
    private TimeoutTask callRingingTimeoutTask;

    public DoorStationCallFragment() {
        callRingingTimeoutTask = new TimeoutTask("CallRingingTimeoutTask", new Runnable() {
            @Override
            public void run() {
                DoorStationCallManager.getInstance().timeoutCall(getActivity());
            }
        }, 30000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any other setup so a wrong host fails here with a clear message instead
        // of at the cast further down.
        if (!(getActivity() instanceof CallProvider)) {
            throw new RuntimeException("DoorStationCallFragment cannot be used"
                    + "by an activity that does not implement "
                    + CallProvider.class.getName());
        }

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioFocusManager = new AudioFocusManager(audioManager);

        doorStationRingingNotifier = new DoorStationRingingNotifier(getActivity());
        // Saved before setSpeakerphoneOn below so the previous routing can be restored later.
        isSpeakerPhoneOnRestoreValue = audioManager.isSpeakerphoneOn();
        audioManagerModeRestoreValue = audioManager.getMode();

        // Always use speaker phone for door station.
        audioManager.setSpeakerphoneOn(true);
        call = ((CallProvider) getActivity()).getCall();
        // Starting on creation means a call that sees no state change within 30 s is timed out.
        callRingingTimeoutTask.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_door_station_call, container, false);
        View root = binding.getRoot();

        // Relies on onCreate having already set call, which the fragment lifecycle runs before
        // onCreateView.
        doorStation = call.getDoorStation();
        doorStationVideoPlayer = new DoorStationVideoPlayer(getActivity(),
                binding.doorStationTextureView, doorStation);
        doorStationVideoPlayer.addErrorListener(this);
        // Playback audio stays off until the call becomes ONGOING and startAudioTransmitAsync
        // switches it on.
        doorStationVideoPlayer.setAudioOn(false);
        micAudioTransmitter = new MicAudioTransmitter();

        snapshotFetcher = new DoorStationSnapshotFetcher(getActivity());
        doorStationCallViewModel = new DoorStationCallViewModel(getActivity(), call, snapshotFetcher, doorStationVideoPlayer, new BiometricsAuthenticator(this, getActivity()));
        binding.setCallViewModel(doorStationCallViewModel);
        // Both this fragment and the view model, which registers itself in its constructor, listen
        // to the same call.
        call.addListener(this);

        // Applied once here because the call may already be past RINGING when the view is built,
        // and no state-change callback would repeat that change.
        updateButtons();
        updateRingingNotifier();

        // Try to set up video stream (needed since call might already be ongoing)
        doorStationVideoPlayer.startStreamAsync();

        // Fetch a snapshot to show until the stream is playing
        fetchSnapshotAsync(call.getDoorStation());

        return root;
    }

    @Override
    public void onPause() {
        // Captured on entry to onPause because onStop needs the focus state as it was when the
        // fragment began pausing.
        hasWindowFocusEnteringOnPause = getActivity().hasWindowFocus();
        super.onPause();
    }

    @Override
    public void onStop() {
        // The fragment was stopped while having window focus, abandon the call
        if (hasWindowFocusEnteringOnPause) {
            AxisLog.d("Fragment stopped, abandoning call");

            // Make sure sound is stopped
            doorStationRingingNotifier.stop();
            audioFocusManager.abandonFocus();

            // If the window had no focus at pause time, this block is skipped and the call is left
            // as it is.
            DoorStationCallManager.getInstance().abandonCall(getActivity());
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases each listener and resource set up in onCreateView before the audio mode check.
        call.removeListener(this);
        doorStationCallViewModel.cleanup();
        snapshotFetcher.cleanup();
        doorStationVideoPlayer.removeErrorListener(this);
        doorStationVideoPlayer.stopAndRelease();
        micAudioTransmitter.stop();

        // Restoring the audio manager mode is done last.
        if (audioManager.getMode() != audioManagerModeRestoreValue) {
            AxisLog.e("Audio manager mode restore was not executed as expected, trying to restore");
            // Normally the ENDED or FAILED branch has already restored the mode; this covers a
            // view destroyed while the call was still ringing or ongoing.
            audioManager.setMode(audioManagerModeRestoreValue);
        }
        super.onDestroyView();
    }

    @Override
    public void onDoorStationCallStateChanged(DoorStationCall.CallState callState) {
        // Any state change, not only leaving RINGING, stops the ringing timeout.
        callRingingTimeoutTask.stop();
        // The button animations touch views, so they are posted to the UI thread; runOnUiThread
        // runs them at once when already on it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButtons();
            }
        });

        updateRingingNotifier();

        // The branch uses the state read from the call now, not the callState argument.
        DoorStationCall.CallState currentState = call.getState();
        switch (currentState) {
            case ONGOING:
                // Focus is requested before switching to MODE_IN_COMMUNICATION and starting the
                // microphone; a refusal is only logged.
                if (!audioFocusManager.requestFocus()) {
                    // Only log the failure, the call continues.
                    AnalyticsDoorStation.logCallFailed(call, "audio_focus_request_fail");
                }
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                startAudioTransmitAsync();
                break;
            case ENDED:
            case FAILED:
                AxisLog.d("Call state changed to " + currentState + ", stopping player/audio transmitter");
                doorStationVideoPlayer.stopStreamAsync();
                micAudioTransmitter.stop();
                audioFocusManager.abandonFocus();
                // Restores the audio mode and speakerphone flag saved in onCreate.
                audioManager.setMode(audioManagerModeRestoreValue);
                audioManager.setSpeakerphoneOn(isSpeakerPhoneOnRestoreValue);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VideoPlayerError videoError) {
        AxisLog.e("onVideoError " + videoError + ", failing call");

        // The failure is logged to analytics only for a call that is still connected, but failCall
        // runs either way.
        if (!call.isDisconnected()) {
            AnalyticsDoorStation.logCallFailed(call, videoError);
        }

        failCall();
    }

    @Override
    public void onMicAudioTransmissionError() {
        // Retries while the call is connected and fewer than TRANSMIT_MAX_ATTEMPTS starts have
        // been made; e.g. after the fifth start the count is 5, so the next error logs and fails
        // the call. A disconnected call is failed without a retry.
        boolean shouldFailCall = true;

        if (!call.isDisconnected()) {
            if (transmitAttemptCount < TRANSMIT_MAX_ATTEMPTS) {
                startAudioTransmitAsync();
                shouldFailCall = false;
            } else {
                AnalyticsDoorStation.logCallFailed(call, "audio_transmission");
            }
        }

        if (shouldFailCall) {
            AxisLog.e("onMicAudioTransmissionError, failing call");
            failCall();
        }
    }

    /**
     * Passes the station's address, credentials and video source to the fetcher; the snapshot
     * comes back through the view model, which registered itself as the fetcher's listener.
     */
    private void fetchSnapshotAsync(DoorStation doorStation) {
        String ip = doorStation.getIpAddress();
        int port = doorStation.getPort();
        String serial = doorStation.getSerial();
        String username = doorStation.getUsername();
        String password = doorStation.getPassword();
        int ssId = doorStation.getVideoSourceId();
        snapshotFetcher.fetchSnapshotAsync(ip, port, serial, username, password, ssId);
    }

    private void updateButtons() {
        // Only ONGOING and ENDED change the buttons; RINGING and FAILED leave them as they are.
        switch (call.getState()) {
            case ONGOING:
                updateButtonsForOngoingCall();
                break;
            case ENDED:
                updateButtonsForEndedCall();
            default:
                break;
        }
    }

    private void updateRingingNotifier() {
        // On Android O (API 26) and later the notifier is never started or stopped from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AxisLog.d("Ignore ringing notifier request");
            return;
        }

        // Every state other than RINGING stops the notifier.
        switch (call.getState()) {
            case RINGING:
                doorStationRingingNotifier.start();
                break;
            default:
                doorStationRingingNotifier.stop();
        }
    }

    private void updateButtonsForEndedCall() {
        makeButtonUnclickableAndImplode(binding.btnDoorStationAcceptCall);
        makeButtonUnclickableAndImplode(binding.btnDoorStationUnlockDoor);
        makeButtonUnclickableAndImplode(binding.btnDoorStationDismissCall);
    }

    /**
     * Clicks are disabled first so a button cannot be pressed while it shrinks; a button that is
     * not visible skips the animation.
     */
    private void makeButtonUnclickableAndImplode(ImageButton button) {
        button.setClickable(false);
        if (button.getVisibility() == View.VISIBLE) {
            CallAnimationFactory.getImplodeAnimator(button).start();
        }
    }

    /**
     * Accept shrinks away first, and only when that animation ends is unlock shown, grown in, then
     * made clickable, so neither button is clickable mid-animation.
     */
    private void updateButtonsForOngoingCall() {
        final ImageButton acceptCallButton = binding.btnDoorStationAcceptCall;
        CallAnimationFactory.getImplodeAnimator(acceptCallButton,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        acceptCallButton.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        final ImageButton unlockDoorButton = binding.btnDoorStationUnlockDoor;

                        acceptCallButton.setVisibility(View.GONE);
                        unlockDoorButton.setVisibility(View.VISIBLE);

                        CallAnimationFactory
                                .getExplodeAnimator(unlockDoorButton,
                                        new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator unlockAnim) {
                                                unlockDoorButton.setClickable(true);
                                            }
                                        }).start();
                    }
                }).start();
    }

    private void startAudioTransmitAsync() {
        // Counted before starting so the retry check in onMicAudioTransmissionError includes this
        // attempt.
        transmitAttemptCount++;
        AxisLog.d("Enabling audio, attempt #" + transmitAttemptCount);
        // This fragment is passed as the error listener, which is how failures come back to
        // onMicAudioTransmissionError.
        micAudioTransmitter.startAsync(doorStation.toVapixDevice(), this);
        // Door station playback audio is switched on together with the microphone.
        doorStationVideoPlayer.setAudioOn(true);
    }

    private void failCall() {
        DoorStationCallManager.getInstance().failCall(getActivity());
    }
}
