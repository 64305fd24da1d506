/*
 * Switches a device's audio encoder to AAC during device installation, as an asynchronous Bolts
 * task chain. installAudioAsync reads two parameters from the device. SetAudioAacContinuation then
 * decides from them whether to write the AAC settings, and TranslateErrorContinuation turns
 * failures into an AudioInstallationException. Devices without audio, or without AAC support,
 * finish successfully with no change. The ParamClient is either created here or supplied by the
 * caller.
 */
package com.dortedex.acc.setup.installation.audio;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.device.audio.AudioEncodingParameter;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

public class AudioInstallation {

    private static final String PARAM_AUDIO_SOURCE_NBR_OF_SOURCES = "AudioSource.NbrOfSources";
    private ParamClient paramClient;

    public AudioInstallation() {
        paramClient = new ParamClient();
    }

    public AudioInstallation(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    public Task<Void> installAudioAsync(DeviceInstallationInstruction instructions, DeviceInstallationData data,
                                        CancellationToken ct) {
        VapixDevice device = instructions.toVapixDevice();
        String[] paramNames = {"Properties.Audio.Format", PARAM_AUDIO_SOURCE_NBR_OF_SOURCES};
        // onSuccessTask runs the continuation only after a successful read. A failed read skips it
        // and goes straight to continueWith.
        return paramClient.getParametersAsync(device, ct, paramNames)
                .onSuccessTask(new SetAudioAacContinuation(device, ct))
                .continueWith(new TranslateErrorContinuation<AudioInstallationException>(AudioInstallationException.class) {
                    // This supplies the AudioInstallationException, with this message and the
                    // original error as cause, for TranslateErrorContinuation to use.
                    @Override
                    protected AudioInstallationException createException(Exception e) {
                        return new AudioInstallationException("Failed to set audio aac encoder", e);
                    }
                });
    }

    private class SetAudioAacContinuation implements Continuation<Map<String, String>, Task<Void>> {

        private final VapixDevice device;
        private final CancellationToken ct;

        public SetAudioAacContinuation(VapixDevice device, CancellationToken ct) {
            this.device = device;
            this.ct = ct;
        }

        @Override
        public Task<Void> then(Task<Map<String, String>> task) throws Exception {
            // getResult is safe here because onSuccessTask only invokes this continuation after a
            // successful read.
            Map<String, String> parameters = task.getResult();

            // A missing format property is read as "no audio hardware", so the task succeeds with
            // a null result and nothing is written.
            if (!parameters.containsKey("Properties.Audio.Format")) {
                AxisLog.i("Will not set audio encoder, device does not support audio");
                return Task.forResult(null);
            }

            if (!AudioEncodingParameter.hasAacFormat(parameters)) {
                AxisLog.i("Will not set audio encoder, AAC not supported: " + parameters);
                return Task.forResult(null);
            }

            // By this point audio and AAC are both known to exist, so a missing source count is
            // treated as an error rather than skipped.
            if (!parameters.containsKey(PARAM_AUDIO_SOURCE_NBR_OF_SOURCES)) {
                String errorMessage = "Number of audio sources couldn't be parsed." + " Missing expected parameter: " + PARAM_AUDIO_SOURCE_NBR_OF_SOURCES;
                return Task.forError(new AudioInstallationException(errorMessage));
            }

            int nbrOfAudioSources;

            try {
                String number = parameters.get(PARAM_AUDIO_SOURCE_NBR_OF_SOURCES);
                // A non-numeric value fails the task with InvalidServerResponseVapixException
                // instead of an AudioInstallationException.
                nbrOfAudioSources = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                String errorMessage = "The audio source number for " + PARAM_AUDIO_SOURCE_NBR_OF_SOURCES + "is not a valid number.";
                return Task.forError(new InvalidServerResponseVapixException(errorMessage, e));
            }

            // Zero sources contradicts the audio formats reported above, so it is reported as an
            // error.
            if (nbrOfAudioSources == 0) {
                String errorMessage = "Device has no audio source although it has support for various audio formats";
                return Task.forError(new AudioInstallationException(errorMessage));
            }

            Map<String, String> audioParams = AudioEncodingParameter.buildSetAacAudioParameters(nbrOfAudioSources);

            // The write task becomes the chain's result, so a failed write fails
            // installAudioAsync.
            return paramClient.setParametersAsync(device, ct, audioParams);
        }

    }
}
