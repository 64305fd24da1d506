package com.dortedex.lib.vapix3.nvr.system;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.NvrJsonClient;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;

import bolts.CancellationToken;
import bolts.Task;

/**
 * The recorder as a system: the devices it sees, what it can record, its clock and its external
 * (USB) storage. {@code POST /axis-cgi/nvr/system.cgi}, see {@link NvrJsonClient}; files go to
 * {@code /axis-cgi/nvr/transfer.cgi}.
 */
public class NvrSystemClient {
    static final String PATH = "/axis-cgi/nvr/system.cgi";
    static final String TRANSFER_PATH = "/axis-cgi/nvr/transfer.cgi";

    private final NvrJsonClient jsonClient = new NvrJsonClient();

    /**
     * {@code getDeviceList}: {@code {"devices":[{"macAddress","interface"}, ..]}}.
     */
    public Task<Collection<NvrDiscoveredDeviceResponse>> getDeviceListAsync(final VapixDevice nvr,
                                                                          final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject data = jsonClient.call(nvr, PATH, "getDeviceList", null, ct);
            List<NvrDiscoveredDeviceResponse> devices = new ArrayList<>();
            for (JsonObject device : NvrJsonClient.objects(data, "devices")) {
                String networkInterface = NvrJsonClient.optionalString(device, "interface");
                devices.add(new NvrDiscoveredDeviceResponse(NvrJsonClient.requiredString(device, "macAddress"),
                        networkInterface == null ? "" : networkInterface));
            }
            return devices;
        }, ct);
    }

    /**
     * {@code getCapabilities}: {@code {"recordingCapacity","maxNbrOfDevices"}}.
     */
    public Task<NvrSystemCapabilitiesResponse> getCapabilitiesAsync(final VapixDevice nvr, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            JsonObject data = jsonClient.call(nvr, PATH, "getCapabilities", null, ct);
            return new NvrSystemCapabilitiesResponse(NvrJsonClient.requiredInt(data, "recordingCapacity"),
                    NvrJsonClient.requiredInt(data, "maxNbrOfDevices"));
        }, ct);
    }

    /**
     * {@code setDateTime} with {@code {"posixTimeZone","dateTime","dst"}}; dateTime is the
     * calendar's instant in UTC, "yyyy-MM-ddTHH:mm:ssZ".
     */
    public Task<Void> setDateTimeAsync(final VapixDevice nvr, final String posixTimeZone, final Calendar dateTime,
                                       final boolean dst, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject params = new JsonObject();
            params.addProperty("posixTimeZone", posixTimeZone);
            params.addProperty("dateTime", format.format(dateTime.getTime()));
            params.addProperty("dst", dst);
            jsonClient.call(nvr, PATH, "setDateTime", params, ct);
            return null;
        }, ct);
    }

    /**
     * POSTs the stream's {@code length} bytes (application/octet-stream) to
     * {@code transfer.cgi?path=..&overwrite=yes|no}, storing them as that file on the recorder's
     * external storage. The stream is read off the caller's thread and closed, also when the token
     * was cancelled before the upload began.
     */
    public Task<Void> transferToExternalAsync(final VapixDevice nvr, final String path, final InputStream file,
                                              final int length, final boolean overwrite, final CancellationToken ct) {
        // The token is checked here rather than by the task, so the stream is closed either way.
        return Task.callInBackground(() -> {
            byte[] body;
            try (InputStream in = file) {
                if (ct != null && ct.isCancellationRequested()) {
                    throw new CancellationException();
                }
                body = readUpTo(in, length);
            }
            jsonClient.upload(nvr, TRANSFER_PATH + "?path=" + urlEncode(path) + "&overwrite=" + (overwrite ? "yes" : "no"),
                    body, ct);
            return null;
        });
    }

    private static byte[] readUpTo(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length, 0));
        byte[] buffer = new byte[64 * 1024];
        int remaining = length;
        while (remaining > 0) {
            int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read < 0) {
                throw new IOException("The file ended " + remaining + " bytes early");
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    private static String urlEncode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
