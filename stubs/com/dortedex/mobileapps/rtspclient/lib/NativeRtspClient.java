/*
 * Stand-in for the native RTSP client library (com.dortedex.mobileapps.rtspclient.lib), which no
 * registry serves: the members the clip export calls. The native client exports a recording to an
 * MP4 file; this one fetches the recording over the same tunnelled RTSP (through the app's
 * RtspTunnel) and writes the video's H.264 units as they arrive (Annex B byte stream, not MP4), in
 * real time: a clip of n seconds takes about n seconds.
 */
package com.dortedex.mobileapps.rtspclient.lib;

import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.player.RtspTunnel;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeRtspClient {
    public static final int ERROR_CONNECTION = -1;
    public static final int ERROR_CANCELLED = -2;
    public static final int ERROR_WRITE = -3;
    public static final int ERROR_UNAUTHORIZED = -4;

    private static final int TIMEOUT_MILLIS = 15000;
    private static final long VIDEO_CLOCK_RATE = 90000;
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private final List<ProgressChangedListener> listeners = new CopyOnWriteArrayList<>();
    private volatile RtspTunnel tunnel;
    private volatile boolean cancelled;

    public void registerProgressListener(ProgressChangedListener listener) {
        listeners.add(listener);
    }

    public void unregisterProgressListener(ProgressChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Exports lengthSeconds of the stream from offsetSeconds into the file; 0 when done, else a
     * negative error code.
     */
    public int exportClip(String rtspUrl, String streamingMethod, Map<String, String> headers, String outPath,
                          long offsetSeconds, long lengthSeconds, boolean onlyRtspAuthentication) {
        OutputStream file;
        try {
            file = new BufferedOutputStream(new FileOutputStream(outPath));
        } catch (IOException e) {
            return ERROR_WRITE;
        }
        StreamRequest request = new StreamRequest.Builder()
                .url(rtspUrl)
                .streamingMethod(StreamingMethod.valueOf(streamingMethod))
                .additionalHeaders(headers)
                .streamAuthenticationMethod(onlyRtspAuthentication
                        ? StreamAuthenticationMethod.RTSP : StreamAuthenticationMethod.HTTP)
                .build();
        try (OutputStream out = file; RtspTunnel current = new RtspTunnel(request)) {
            tunnel = current;
            if (cancelled) {
                return ERROR_CANCELLED;
            }
            current.open(TIMEOUT_MILLIS);
            current.request("DESCRIBE", current.url, "Accept: application/sdp\r\n");
            String session = current.request("SETUP", current.url + "/trackID=1",
                    "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n").header("Session").split(";")[0].trim();
            current.request("PLAY", current.url, "Session: " + session + "\r\n"
                    + String.format(Locale.US, "Range: npt=%d-%d\r\n", offsetSeconds, offsetSeconds + lengthSeconds));
            long length = lengthSeconds * VIDEO_CLOCK_RATE;
            long first = -1;
            while (true) {
                RtspTunnel.Frame frame = current.readFrame();
                if (frame.channel != 0 || frame.data.length <= 12) {
                    continue;
                }
                long timestamp = ((frame.data[4] & 0xffL) << 24) | ((frame.data[5] & 0xffL) << 16)
                        | ((frame.data[6] & 0xffL) << 8) | (frame.data[7] & 0xffL);
                first = first < 0 ? timestamp : first;
                long elapsed = (timestamp - first) & 0xffffffffL;
                if (elapsed >= length) {
                    break;
                }
                out.write(START_CODE);
                out.write(frame.data, 12, frame.data.length - 12);
                report(elapsed / (double) length);
            }
            current.send("TEARDOWN", current.url, "Session: " + session + "\r\n");
            report(1.0);
            return 0;
        } catch (RtspTunnel.UnauthorizedException e) {
            return ERROR_UNAUTHORIZED;
        } catch (IOException | RuntimeException e) {
            return cancelled ? ERROR_CANCELLED : ERROR_CONNECTION;
        } finally {
            tunnel = null;
        }
    }

    public String getErrorMessageForCode(int code) {
        switch (code) {
            case ERROR_CANCELLED:
                return "Export cancelled";
            case ERROR_WRITE:
                return "Could not write the clip file";
            case ERROR_UNAUTHORIZED:
                return "The device refused the credentials";
            case ERROR_CONNECTION:
                return "The stream could not be fetched";
            default:
                return "Error " + code;
        }
    }

    public void closeStream() {
        RtspTunnel current = tunnel;
        if (current != null) {
            current.close();
        }
    }

    public void cancel() {
        cancelled = true;
        closeStream();
    }

    private void report(double progress) {
        for (ProgressChangedListener listener : listeners) {
            listener.onProgressChanged(progress);
        }
    }
}
