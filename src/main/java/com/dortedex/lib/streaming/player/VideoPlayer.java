/*
 * Runs each stream on its own daemon thread, which opens an RTSP tunnel, sends DESCRIBE, SETUP and
 * PLAY, then reads interleaved frames until it is stopped, ended or failed. The player's monitor
 * guards which Stream is current. A thread that has been replaced or torn down does not report its
 * end, so it cannot move the player's state. State goes to STARTING on start, PLAYING on the first
 * RTP frame and STOPPED when the stream finishes, with error listeners called after the state
 * change. Every RTP frame after that updates the presentation time from its 32-bit timestamp and
 * notifies time listeners on the stream thread.
 */
package com.dortedex.lib.streaming.player;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.ui.VideoRenderer;
import com.dortedex.lib.streaming.ui.VideoView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one stream request at a time in a VideoView: opens the RTSP tunnel, DESCRIBE, SETUP and
 * PLAY, then hands the video to the renderer. The first frame makes it PLAYING. Listeners are
 * called on the player's thread, or on the caller's for the start and stop calls.
 */
public class VideoPlayer {
    public interface StateChangedListener {
        void onStateChanged(VideoPlayerState state);
    }

    public interface ErrorListener {
        void onError(VideoPlayerError error);
    }

    public interface TimeChangedListener {
        void onPresentationTimestampChanged(long presentationTimestampMicros);
    }

    /** Why the last stream stopped. */
    public enum StreamStopReason {
        STOPPED,
        END_REACHED,
        ERROR
    }

    /**
     * One budget for the whole setup, from opening the tunnel through the first RTP frame; each
     * step gets only what is left of it, through remaining.
     */
    private static final int SETUP_TIMEOUT_MILLIS = 15000;
    /**
     * RTCP packet type of BYE (RFC 3550); a BYE on the RTCP channel ends the stream with
     * END_REACHED.
     */
    private static final int RTCP_BYE = 203;
    /**
     * RTP video clock in ticks per second, used to turn timestamp differences into microseconds:
     * 90000 ticks are one second.
     */
    private static final long VIDEO_CLOCK_RATE = 90000;

    private final VideoRenderer renderer;
    /**
     * Copy-on-write lists let listeners be added or removed from any thread, even inside a
     * callback, while a stream thread iterates over them.
     */
    private final List<StateChangedListener> stateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<TimeChangedListener> timeChangedListeners = new CopyOnWriteArrayList<>();
    /**
     * The Stream whose results count; guarded by this player's monitor, and null when nothing
     * plays.
     */
    private Stream stream;
    /**
     * Volatile because stream threads write these fields and callers read them from their own
     * threads.
     */
    private volatile VideoPlayerState state = VideoPlayerState.STOPPED;
    private volatile VideoPlayerError error;
    private volatile StreamStopReason streamStopReason;
    private volatile long presentationTimestampMicros;
    private volatile boolean audioOn;

    public VideoPlayer(VideoView videoView) {
        renderer = new VideoRenderer(videoView);
    }

    public void addStateChangedListener(StateChangedListener listener) {
        stateChangedListeners.add(listener);
    }

    public void removeStateChangedListener(StateChangedListener listener) {
        stateChangedListeners.remove(listener);
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    /**
     * Unlike the other listener kinds, a time listener added twice is kept once; it is called for
     * every frame.
     */
    public void addTimeChangedListener(TimeChangedListener listener) {
        if (!timeChangedListeners.contains(listener)) {
            timeChangedListeners.add(listener);
        }
    }

    public void removeTimeChangedListener(TimeChangedListener listener) {
        timeChangedListeners.remove(listener);
    }

    public VideoPlayerState getState() {
        return state;
    }

    /** The error of the last stream, or null. */
    public VideoPlayerError getError() {
        return error;
    }

    public StreamStopReason getStreamStopReason() {
        return streamStopReason;
    }

    /** Time of the last frame from the start of the stream's media (the recording, in playback). */
    public long getPresentationTimestampMicros() {
        return presentationTimestampMicros;
    }

    /** Kept for the sound path; the stand-in renderer plays video only. */
    public void setAudioOn(boolean on) {
        audioOn = on;
    }

    /** Stops any stream playing and starts this one. */
    public void startStreamAsync(StreamRequest request) {
        // The swap, the reset of error and stop reason and the seeded time happen together under
        // the lock, so a later finish from the previous stream finds it is no longer current and
        // reports nothing.
        Stream next = new Stream(request);
        Stream previous;
        synchronized (this) {
            previous = stream;
            stream = next;
            error = null;
            streamStopReason = null;
            // Seeds the time from the request's target until the first frame moves it, e.g. 65432
            // ms gives 65432000 µs.
            presentationTimestampMicros = request == null ? 0 : request.getTargetTimeInMillis() * 1000;
        }
        // The old stream is torn down outside the lock; tearDown does its network work on a thread
        // of its own.
        if (previous != null) {
            previous.tearDown();
        }
        // STARTING is set before the thread starts, so it always comes before that stream's
        // PLAYING; from PLAYING it goes straight to STARTING, with no STOPPED between.
        setState(VideoPlayerState.STARTING);
        next.start();
    }

    /** Tears the stream down; STOPPED is reported before this returns. */
    public void stopStreamAsync() {
        Stream current;
        synchronized (this) {
            current = stream;
            stream = null;
        }
        // With no stream set nothing is reported; the stream's own thread stays silent too, since
        // it is no longer current and is marked stopped.
        if (current != null) {
            current.tearDown();
            stopped(StreamStopReason.STOPPED, null);
        }
    }

    private synchronized boolean isCurrent(Stream candidate) {
        return stream == candidate;
    }

    /**
     * Called from a stream's own thread, this acts only if that stream is still current, so a
     * replaced stream cannot undo the state of the one that replaced it.
     */
    private void finish(Stream finished, StreamStopReason reason, VideoPlayerError streamError) {
        synchronized (this) {
            if (stream != finished) {
                return;
            }
            stream = null;
        }
        stopped(reason, streamError);
    }

    /**
     * Error and reason are stored before any listener runs, so state listeners can read them;
     * error listeners are called after the STOPPED change.
     */
    private void stopped(StreamStopReason reason, VideoPlayerError streamError) {
        error = streamError;
        streamStopReason = reason;
        renderer.clear();
        setState(VideoPlayerState.STOPPED);
        if (streamError != null) {
            for (ErrorListener listener : errorListeners) {
                listener.onError(streamError);
            }
        }
    }

    /**
     * Skips repeats, e.g. STOPPED after STOPPED notifies no one.
     */
    private void setState(VideoPlayerState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (StateChangedListener listener : stateChangedListeners) {
            listener.onStateChanged(newState);
        }
    }

    /**
     * Thread for one request; once tearDown marks it stopped it runs only until its blocking read
     * returns, reporting nothing.
     */
    private final class Stream extends Thread {
        private final StreamRequest request;
        /**
         * Volatile because tearDown's helper thread reads tunnel and session while this thread
         * sets them.
         */
        private volatile RtspTunnel tunnel;
        private volatile String session;
        private volatile boolean stopped;

        Stream(StreamRequest request) {
            super("VideoPlayer");
            // A daemon, so a stream left open does not keep the process alive.
            setDaemon(true);
            this.request = request;
        }

        @Override
        public void run() {
            boolean playing = false;
            try {
                tunnel = new RtspTunnel(request);
                // A tearDown that came before the tunnel existed ends the thread here, before
                // anything is opened.
                if (stopped) {
                    return;
                }
                long deadline = System.currentTimeMillis() + SETUP_TIMEOUT_MILLIS;
                tunnel.open(SETUP_TIMEOUT_MILLIS);
                String sdp = tunnel.request("DESCRIBE", tunnel.url, "Accept: application/sdp\r\n").body;
                // An SDP that lists media but none of type video is refused at once; an SDP with
                // no m= line at all is still tried.
                if (sdp.contains("m=") && !sdp.contains("m=video")) {
                    finish(this, StreamStopReason.ERROR, VideoPlayerError.UNSUPPORTED_MEDIA);
                    return;
                }
                // Each step gets what is left of the setup budget, e.g. if open and DESCRIBE took
                // 6 s, SETUP gets 9000 ms; with nothing left, remaining throws a timeout.
                tunnel.setTimeout(remaining(deadline));
                // Asks for RTP on channel 0 and RTCP on channel 1 of the tunnel itself, the
                // channels the frame loop tells apart.
                String sessionHeader = tunnel.request("SETUP", tunnel.url + "/trackID=1",
                        "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n").header("Session");
                if (sessionHeader == null) {
                    throw new RtspTunnel.StatusException(0, "SETUP gave no session");
                }
                // Keeps the id without its parameters, e.g. "A1B2;timeout=60" becomes "A1B2"; from
                // now on tearDown can also send TEARDOWN.
                session = sessionHeader.split(";")[0].trim();
                tunnel.setTimeout(remaining(deadline));
                tunnel.request("PLAY", tunnel.url, "Session: " + session + "\r\n" + range());
                // The first frame must also arrive within the setup budget; a timeout before
                // playing becomes STREAM_SETUP_TIMEOUT.
                tunnel.setTimeout(remaining(deadline));
                long firstTimestamp = 0;
                while (!stopped) {
                    RtspTunnel.Frame frame = tunnel.readFrame();
                    if (frame.channel == 1 && isBye(frame.data)) {
                        finish(this, StreamStopReason.END_REACHED, null);
                        return;
                    }
                    // Skips RTCP packets, packets shorter than the 12-byte RTP header and frames
                    // that arrive after this stream has been replaced.
                    if (frame.channel != 0 || frame.data.length < 12 || !isCurrent(this)) {
                        continue;
                    }
                    // The RTP timestamp, bytes 4 to 7 of the header.
                    long timestamp = uint32(frame.data, 4);
                    if (!playing) {
                        // Holds the player's lock so a start or stop cannot swap the stream
                        // between the check and PLAYING.
                        synchronized (VideoPlayer.this) {
                            if (!isCurrent(this)) {
                                continue;
                            }
                            playing = true;
                            firstTimestamp = timestamp;
                            // From here each frame must arrive within the render timeout, clamped
                            // to the int range, and a timeout becomes RENDER_TIMEOUT.
                            tunnel.setTimeout((int) Math.min(Integer.MAX_VALUE, request.getRenderTimeoutInMillis()));
                            renderer.show(streamName(sdp), request.getResolution());
                            setState(VideoPlayerState.PLAYING);
                        }
                    }
                    // Adds the time since the first frame to the target; the mask keeps the
                    // difference right across the 32-bit wrap, e.g. first 4294967040 and now 256
                    // give 512 ticks, 512 × 1000000 / 90000 = 5688 µs.
                    presentationTimestampMicros = request.getTargetTimeInMillis() * 1000
                            + ((timestamp - firstTimestamp) & 0xffffffffL) * 1000000 / VIDEO_CLOCK_RATE;
                    for (TimeChangedListener listener : timeChangedListeners) {
                        listener.onPresentationTimestampChanged(presentationTimestampMicros);
                    }
                }
            } catch (RtspTunnel.UnauthorizedException e) {
                fail(VideoPlayerError.UNAUTHORIZED, e);
            } catch (RtspTunnel.StatusException e) {
                // 415 maps to UNSUPPORTED_MEDIA; any other status, including the 0 thrown for a
                // missing session, maps to STREAM_ERROR.
                fail(e.status == 415 ? VideoPlayerError.UNSUPPORTED_MEDIA : VideoPlayerError.STREAM_ERROR, e);
            } catch (MalformedURLException | RuntimeException e) {
                // MalformedURLException is an IOException, so it has to be caught here, ahead of
                // the CONNECTION_LOST case.
                fail(VideoPlayerError.STREAM_ERROR, e);
            } catch (SocketTimeoutException e) {
                // Caught before IOException, which it extends; whether a frame has played tells a
                // render timeout from a setup one.
                fail(playing ? VideoPlayerError.RENDER_TIMEOUT : VideoPlayerError.STREAM_SETUP_TIMEOUT, e);
            } catch (IOException e) {
                fail(VideoPlayerError.CONNECTION_LOST, e);
            } finally {
                // When stopped, tearDown's thread owns the tunnel and closes it after TEARDOWN, so
                // it is not closed here first.
                if (!stopped && tunnel != null) {
                    tunnel.close();
                }
            }
        }

        /** Sends TEARDOWN and closes the tunnel, off the caller's thread. */
        void tearDown() {
            // Set first, so the read loop exits and any failure caused by closing the tunnel is
            // not reported.
            stopped = true;
            // Sending and closing may block, so a helper thread does them and the start and stop
            // calls return at once.
            new Thread(() -> {
                RtspTunnel current = tunnel;
                if (current == null) {
                    return;
                }
                // TEARDOWN goes out only once SETUP has given a session; a failed send is logged
                // and the tunnel is still closed.
                if (session != null) {
                    try {
                        current.send("TEARDOWN", current.url, "Session: " + session + "\r\n");
                    } catch (IOException e) {
                        AxisLog.d("TEARDOWN not sent: " + e);
                    }
                }
                current.close();
            }, "VideoPlayer-stop").start();
        }

        private void fail(VideoPlayerError streamError, Exception e) {
            // Errors of a stream already torn down are dropped, e.g. the read failure that closing
            // its tunnel causes.
            if (!stopped) {
                AxisLog.w("Stream " + streamError + ": " + e);
                finish(this, StreamStopReason.ERROR, streamError);
            }
        }

        private String range() {
            long target = request.getTargetTimeInMillis();
            // A target of 0 sends no Range; 65432 ms gives "Range: npt=65.432-". Locale.US keeps
            // the decimal point whatever the device locale.
            return target > 0 ? String.format(Locale.US, "Range: npt=%.3f-\r\n", target / 1000.0) : "";
        }

        /** The SDP session name, else the device's host. */
        private String streamName(String sdp) {
            for (String line : sdp.split("\r?\n")) {
                // Skips an empty "s=" and the placeholder "s=-"; "s= Entrance " gives "Entrance".
                if (line.startsWith("s=") && line.trim().length() > 2 && !line.trim().equals("s=-")) {
                    return line.substring(2).trim();
                }
            }
            return tunnel.host;
        }
    }

    /**
     * Once the deadline has passed this throws a SocketTimeoutException instead of returning a
     * zero timeout, so run maps it like any other timeout.
     */
    private static int remaining(long deadline) throws SocketTimeoutException {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
            throw new SocketTimeoutException("Stream setup timed out");
        }
        return (int) left;
    }

    /** Whether an RTCP compound packet holds a BYE. */
    private static boolean isBye(byte[] packet) {
        // Walks the compound packet header by header while four header bytes remain; byte 1 of
        // each header is its packet type.
        for (int offset = 0; offset + 4 <= packet.length; ) {
            if ((packet[offset + 1] & 0xff) == RTCP_BYE) {
                return true;
            }
            // The length field counts 32-bit words minus one, e.g. a length of 6 advances 28
            // bytes.
            offset += (((packet[offset + 2] & 0xff) << 8 | (packet[offset + 3] & 0xff)) + 1) * 4;
        }
        return false;
    }

    private static long uint32(byte[] data, int offset) {
        // Big-endian, with each byte masked as a long so no sign bit spreads, e.g. four 0xFF bytes
        // give 4294967295.
        return ((data[offset] & 0xffL) << 24) | ((data[offset + 1] & 0xffL) << 16)
                | ((data[offset + 2] & 0xffL) << 8) | (data[offset + 3] & 0xffL);
    }
}
