/*
 * Queries list.cgi for recordings, either all that overlap a time span or one by id, on a Bolts
 * background task, and turns the XML answer into Recording and Video objects. Both public methods
 * build a query path and hand it to fetch. fetch parses the answer, fails on an error element or a
 * missing recordings element, can keep only one camera's recordings, and converts each kept
 * element through parseRecording. Every failure surfaces as an InvalidServerResponseVapixException
 * that faults the returned task.
 */
package com.dortedex.lib.vapix3.timebox;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.VapixXml;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording;
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Video;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Lists the recordings on a device's disks (/axis-cgi/record/list.cgi). The device answers
 * <pre>
 * &lt;root&gt;&lt;recordings totalnumberofrecordings="n" numberofrecordings="n"&gt;
 *   &lt;recording diskid="SD_DISK" recordingid="..." starttime="2024-05-01T10:00:00.000000Z"
 *       stoptime="2024-05-01T10:05:00.000000Z" eventid="ACC_Motion" recordingstatus="completed"&gt;
 *     &lt;video mimetype="video/x-h264" width="1920" height="1080" framerate="15:1" source="1"/&gt;
 *   &lt;/recording&gt;
 * &lt;/recordings&gt;&lt;/root&gt;
 * </pre>
 * with times in ISO 8601 UTC; an empty stoptime is a recording still going on, which ends now.
 * The video's source is the camera number from 1. An &lt;error&gt; element instead of the list fails
 * the request.
 */
public class TimeboxClient {
    private static final String PATH = "/axis-cgi/record/list.cgi";
    /**
     * Prints epoch milliseconds as ISO 8601 in UTC with milliseconds, e.g. 1714557600000 prints as
     * 2024-05-01T10:00:00.000Z.
     */
    private static final DateTimeFormatter QUERY_TIME = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC);
    /**
     * Reads the answer's start and stop times into epoch milliseconds; text it rejects throws
     * IllegalArgumentException, which parseRecording turns into a failed request.
     */
    private static final DateTimeFormatter ANSWER_TIME = ISODateTimeFormat.dateTimeParser().withZoneUTC();

    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * GET list.cgi?recordingid=all&amp;starttime=..&amp;stoptime=.. (e.g. 2024-05-01T10:00:00.000Z): the
     * recordings that overlap the span. On a device with several video sources only those of the
     * given source (from 0) are kept, and those whose source the device does not say.
     */
    public Task<List<Recording>> fetchEventsInTimespanAsync(final long startMillis, final long endMillis,
                                                            final VapixDevice device, final int videoSource,
                                                            final int nbrOfVideoSources,
                                                            final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<List<Recording>>() {
            @Override
            public List<Recording> call() throws Exception {
                String path = PATH + "?recordingid=all&starttime="
                        + VapixHttpClient.encode(QUERY_TIME.print(startMillis))
                        + "&stoptime=" + VapixHttpClient.encode(QUERY_TIME.print(endMillis));
                // Sources in the answer count from 1, so the 0-based index is shifted: videoSource
                // 1 on a two-source device keeps recordings whose source is "2". With a single
                // source camera stays null and nothing is filtered.
                String camera = nbrOfVideoSources > 1 ? String.valueOf(videoSource + 1) : null;
                return fetch(device, path, camera, cancellationToken);
            }
        }, cancellationToken);
    }

    /**
     * GET list.cgi?recordingid=&lt;id&gt;: the one recording, in a list.
     */
    public Task<List<Recording>> fetchEventByIdAsync(final String recordingId, final VapixDevice device,
                                                     final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<List<Recording>>() {
            @Override
            public List<Recording> call() throws Exception {
                // A null camera keeps every recording in the answer, so a query by id is never
                // filtered by source.
                return fetch(device, PATH + "?recordingid=" + VapixHttpClient.encode(recordingId), null,
                        cancellationToken);
            }
        }, cancellationToken);
    }

    private List<Recording> fetch(VapixDevice device, String path, String camera,
                                  CancellationToken cancellationToken) throws Exception {
        // The error element is checked before the list, so the device's own description reaches
        // the exception instead of the generic no-list message.
        Element root = VapixXml.parse(httpClient.get(device, path, cancellationToken));
        Element error = VapixXml.child(root, "error");
        if (error != null) {
            throw new InvalidServerResponseVapixException("Recording list failed on " + device + ": "
                    + error.getAttribute("description"));
        }
        Element list = VapixXml.child(root, "recordings");
        if (list == null) {
            throw new InvalidServerResponseVapixException("No recording list in the answer from " + device);
        }
        List<Recording> recordings = new ArrayList<>();
        for (Element element : VapixXml.children(list, "recording")) {
            Element video = VapixXml.child(element, "video");
            String source = video == null ? null : VapixXml.attribute(video, "source");
            // A recording is kept when there is no filter, when it has no video element, when its
            // source is missing or empty, or when the source equals the camera text exactly: with
            // camera "2", sources "2" and "" are kept and "1" is dropped.
            if (camera == null || source == null || source.isEmpty() || camera.equals(source)) {
                recordings.add(parseRecording(element, video, device));
            }
        }
        return recordings;
    }

    private static Recording parseRecording(Element recording, Element video, VapixDevice device)
            throws InvalidServerResponseVapixException {
        try {
            // DOM getAttribute gives "" for an absent attribute, so a missing stoptime is handled
            // like an empty one and takes the current time.
            String stopTime = recording.getAttribute("stoptime");
            return new Recording(recording.getAttribute("recordingid"), VapixXml.attribute(recording, "diskid"),
                    VapixXml.attribute(recording, "eventid"),
                    ANSWER_TIME.parseMillis(recording.getAttribute("starttime")),
                    stopTime.isEmpty() ? System.currentTimeMillis() : ANSWER_TIME.parseMillis(stopTime),
                    video == null ? null : new Video(VapixXml.attribute(video, "mimetype"),
                            Integer.parseInt(video.getAttribute("width")),
                            Integer.parseInt(video.getAttribute("height")),
                            VapixXml.attribute(video, "framerate")));
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException also covers NumberFormatException, so an unreadable time,
            // or a width or height that is missing or not a number, fails the whole request with
            // the cause attached instead of dropping one recording.
            throw new InvalidServerResponseVapixException("Unreadable recording from " + device, e);
        }
    }
}
