package com.dortedex.acc.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The audio sent to a device: 16 kHz mu-law (G.711) made from what the microphone gives.
 */
public class AudioEncodingTest {

    @Test
    public void encodesG711MuLaw() {
        byte[] encoded = MuLawEncoder.encode(new short[]{0, 1000, -1000, Short.MAX_VALUE, Short.MIN_VALUE + 1, 100});
        // Full negative scale would be 0x00; the encoder gives 0x02 instead, as G.711 allows.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xCE, 0x4E, (byte) 0x80, 0x02, (byte) 0xF2}, encoded);
    }

    @Test
    public void resamplesTheFallbackRateTo16kHzByPickingSamples() {
        short[] ramp = new short[441];
        for (short i = 0; i < ramp.length; i++) {
            ramp[i] = i;
        }
        short[] resampled = AudioResampler.resample(ramp, ramp.length, 44100, 16000);
        assertEquals(160, resampled.length);
        assertEquals(2, resampled[0]);
        for (int i = 1; i < resampled.length; i++) {
            int step = resampled[i] - resampled[i - 1];
            assertEquals("step " + i, 2.76, step, 0.8);
        }
        assertSame(ramp, AudioResampler.resample(ramp, ramp.length, 16000, 16000));
    }
}
