/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@code /axis-cgi/record/list.cgi}: {@code recordingid=all[&starttime=..&stoptime=..]} lists the
 * recordings that overlap the span (ISO 8601 times), {@code recordingid=<id>} the one recording:
 * <pre>
 * &lt;root&gt;&lt;recordings totalnumberofrecordings="n" numberofrecordings="n"&gt;
 *   &lt;recording diskid recordingid starttime stoptime eventid recordingstatus&gt;
 *     &lt;video mimetype width height framerate source/&gt;&lt;/recording&gt;...
 * </pre>
 * An unreadable time answers {@code <root><error description=".."/></root>}.
 */
final class RecordListCgi implements Cgi {
    private static final DateTimeFormatter ANSWER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
            .withZone(ZoneOffset.UTC);

    private final List<DeviceRecording> recordings = new CopyOnWriteArrayList<>();

    List<DeviceRecording> recordings() {
        return recordings;
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        String id = request.params.getOrDefault("recordingid", "all");
        Instant from;
        Instant to;
        try {
            from = time(request.param("starttime"));
            to = time(request.param("stoptime"));
        } catch (DateTimeParseException e) {
            return HttpResponse.xml("<?xml version=\"1.0\"?><root><error" + Xml.attribute("description",
                    "Invalid time: " + e.getParsedString()) + "/></root>");
        }
        List<DeviceRecording> listed = new ArrayList<>();
        for (DeviceRecording recording : recordings) {
            if ("all".equals(id) ? recording.overlaps(from, to) : recording.id.equals(id)) {
                listed.add(recording);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><root><recordings")
                .append(Xml.attribute("totalnumberofrecordings", listed.size()))
                .append(Xml.attribute("numberofrecordings", listed.size())).append('>');
        for (DeviceRecording recording : listed) {
            // The video element always gives mimetype video/x-h264 in this stub, whatever the
            // recording, whereas a device reports the format each recording was actually made in.
            xml.append("<recording").append(Xml.attribute("diskid", recording.diskId))
                    .append(Xml.attribute("recordingid", recording.id))
                    .append(Xml.attribute("starttime", ANSWER_TIME.format(recording.start)))
                    .append(Xml.attribute("stoptime", recording.stop == null ? "" : ANSWER_TIME.format(recording.stop)))
                    .append(Xml.attribute("eventid", recording.eventId))
                    .append(Xml.attribute("recordingstatus", recording.stop == null ? "recording" : "completed"))
                    .append("><video mimetype=\"video/x-h264\"").append(Xml.attribute("width", recording.width))
                    .append(Xml.attribute("height", recording.height))
                    .append(Xml.attribute("framerate", recording.frameRate))
                    .append(Xml.attribute("source", recording.camera)).append("/></recording>");
        }
        return HttpResponse.xml(xml.append("</recordings></root>").toString());
    }

    private static Instant time(String text) {
        return text == null || text.isEmpty() ? null : OffsetDateTime.parse(text).toInstant();
    }
}
