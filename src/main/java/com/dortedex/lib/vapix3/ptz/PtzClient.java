package com.dortedex.lib.vapix3.ptz;

import android.util.SparseArray;

import com.dortedex.lib.vapix3.HttpStatusVapixException;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Pans, tilts and zooms a video source through /axis-cgi/com/ptz.cgi, with camera=&lt;source+1&gt;
 * on every request. Commands are answered with an empty body (204 or 200) and failures with a
 * text starting with "Error".
 */
public class PtzClient {
    private static final String PATH = "/axis-cgi/com/ptz.cgi";
    private static final Pattern PRESET = Pattern.compile("^presetposno(\\d+)=(.*)$");
    private static final String ERROR = "error";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * GET ptz.cgi?info=1: the commands the source supports, one "{command=arguments}" per line,
     * as a map of command to arguments. Null when the source has no PTZ: the device answers 404
     * or a text starting with "Error".
     */
    public Task<Map<String, String>> getInfoAsync(final int videoSource, final VapixDevice device,
                                                  final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                String answer;
                try {
                    answer = httpClient.getText(device, PATH + "?info=1&camera=" + (videoSource + 1),
                            cancellationToken);
                } catch (HttpStatusVapixException e) {
                    if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        return null;
                    }
                    throw e;
                }
                if (isError(answer)) {
                    return null;
                }
                Map<String, String> info = new HashMap<>();
                for (String line : answer.split("\r?\n")) {
                    String entry = line.trim();
                    if (entry.startsWith("{") && entry.endsWith("}")) {
                        entry = entry.substring(1, entry.length() - 1);
                    }
                    int separator = entry.indexOf('=');
                    if (separator > 0) {
                        info.put(entry.substring(0, separator), entry.substring(separator + 1));
                    }
                }
                return info;
            }
        }, cancellationToken);
    }

    /**
     * Centers the view on a point of an image of the given size: center=x,y&amp;imagewidth=w&amp;imageheight=h.
     */
    public Task<Void> centerAsync(double x, double y, double imageWidth, double imageHeight, int videoSource,
                                  VapixDevice device, CancellationToken cancellationToken) {
        return commandAsync(String.format(Locale.US, "center=%d,%d&imagewidth=%d&imageheight=%d",
                Math.round(x), Math.round(y), Math.round(imageWidth), Math.round(imageHeight)),
                videoSource, device, cancellationToken);
    }

    /**
     * Zooms by a number of steps, negative to zoom out: rzoom=n.
     */
    public Task<Void> zoomRelativeAsync(int steps, int videoSource, VapixDevice device,
                                        CancellationToken cancellationToken) {
        return commandAsync("rzoom=" + steps, videoSource, device, cancellationToken);
    }

    /**
     * Moves to a preset position kept on the device: gotoserverpresetno=n.
     */
    public Task<Void> goToServerPresetAsync(int presetNumber, int videoSource, VapixDevice device,
                                            CancellationToken cancellationToken) {
        return commandAsync("gotoserverpresetno=" + presetNumber, videoSource, device, cancellationToken);
    }

    /**
     * GET ptz.cgi?query=presetposall, answered with "presetposno&lt;n&gt;=&lt;name&gt;" lines (other lines
     * are skipped); the result maps preset numbers to names.
     */
    public Task<SparseArray<String>> getPresetsAsync(final int videoSource, final VapixDevice device,
                                                     final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<SparseArray<String>>() {
            @Override
            public SparseArray<String> call() throws Exception {
                String answer = httpClient.getText(device, PATH + "?query=presetposall&camera=" + (videoSource + 1),
                        cancellationToken);
                if (isError(answer)) {
                    throw new InvalidServerResponseVapixException("Preset query failed on " + device + ": " + answer);
                }
                SparseArray<String> presets = new SparseArray<>();
                for (String line : answer.split("\r?\n")) {
                    Matcher matcher = PRESET.matcher(line.trim());
                    if (matcher.matches()) {
                        presets.put(Integer.parseInt(matcher.group(1)), matcher.group(2));
                    }
                }
                return presets;
            }
        }, cancellationToken);
    }

    private Task<Void> commandAsync(final String command, final int videoSource, final VapixDevice device,
                                    final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String answer = httpClient.getText(device, PATH + "?" + command + "&camera=" + (videoSource + 1),
                        cancellationToken);
                if (isError(answer)) {
                    throw new InvalidServerResponseVapixException("PTZ command failed on " + device + ": " + answer);
                }
                return null;
            }
        }, cancellationToken);
    }

    private static boolean isError(String answer) {
        return answer.trim().toLowerCase(Locale.US).startsWith(ERROR);
    }
}
