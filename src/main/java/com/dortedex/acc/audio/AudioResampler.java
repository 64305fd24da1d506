package com.dortedex.acc.audio;

/**
 * Resamples one sample rate to another.
 */
final class AudioResampler {

    private static final int SAMPLE_RATE_RATIO_MATCH = 1;

    private AudioResampler() {
        // Disable instance creation
    }

    /**
     * Resample {@code samples} from {@code sampleRate} to {@code targetSampleRate}.
     *
     * @param samples audio data to resample.
     * @param length length of {@code samples}.
     * @param sampleRate sample rate to convert from.
     * @param targetSampleRate sample rate to convert to.
     * @return resampled audio data.
     */
    static short[] resample(short[] samples, int length, double sampleRate,
                            double targetSampleRate) {
        // Equal rates return the input array itself, not a copy, and length is not applied.
        if (targetSampleRate == sampleRate) {
            return samples;
        }

        double ratio = targetSampleRate / sampleRate;
        // Output length is length * ratio, truncated. For example, 1000 samples from 44100 to
        // 16000 Hz give a ratio of about 0.363 and 362 output slots.
        short[] resampledSamples = new short[(int) (length * ratio)];
        float accumulator = 0;
        int outputIndex = 0;
        for (int inputIndex = 0; inputIndex < length; inputIndex++) {
            accumulator += ratio;
            // Each input sample is copied once for every whole unit the accumulator passes.
            // Downsampling keeps about one sample in 2.76, and upsampling repeats samples.
            while (accumulator >= SAMPLE_RATE_RATIO_MATCH && outputIndex < resampledSamples.length) {
                resampledSamples[outputIndex++] = samples[inputIndex];
                accumulator -= SAMPLE_RATE_RATIO_MATCH;
            }
        }
        return resampledSamples;
    }
}
