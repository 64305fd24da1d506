/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * {@code /axis-cgi/com/ptz.cgi?...&camera=N} on a device with PTZ (404 otherwise):
 * <ul>
 * <li>{@code info=1}: the commands, one {@code {command=arguments}} a line;</li>
 * <li>{@code center=x,y&imagewidth=w&imageheight=h}, {@code rzoom=n}, {@code gotoserverpresetno=n}:
 * move the view and answer 204; a preset the device lacks answers "Error: ...";</li>
 * <li>{@code query=presetposall}: {@code presetposno<n>=<name>} lines.</li>
 * </ul>
 * The view is kept as pan and tilt in degrees and zoom 1-9999; the presets (1 Home, 2 Entrance)
 * hold positions.
 */
final class PtzCgi implements Cgi {
    private static final double HORIZONTAL_FIELD_OF_VIEW = 60;
    private static final double VERTICAL_FIELD_OF_VIEW = 34;

    private final DeviceStandIn device;
    private final Map<Integer, double[]> positions = new HashMap<>();
    private final Map<Integer, String> presetNames = new TreeMap<>(Map.of(1, "Home", 2, "Entrance"));
    private final Map<Integer, double[]> presetPositions = new HashMap<>(Map.of(1, new double[]{0, 0, 1},
            2, new double[]{45, -10, 2000}));

    PtzCgi(DeviceStandIn device) {
        this.device = device;
    }

    /** "pan=..,tilt=..,zoom=.." of the camera (from 1). */
    synchronized String position(int camera) {
        double[] position = positions.computeIfAbsent(camera, c -> new double[]{0, 0, 1});
        return String.format(Locale.US, "pan=%.1f,tilt=%.1f,zoom=%d", position[0], position[1], (int) position[2]);
    }

    @Override
    public synchronized HttpResponse handle(HttpRequest request) {
        String camera = request.params.getOrDefault("camera", "1");
        if (!device.hasPtz()) {
            return HttpResponse.notFound(request.path);
        }
        if (!device.hasCamera(camera)) {
            return HttpResponse.ok("Error: camera " + camera + " does not exist\n");
        }
        double[] position = positions.computeIfAbsent(Integer.parseInt(camera), c -> new double[]{0, 0, 1});
        try {
            if ("1".equals(request.param("info"))) {
                return HttpResponse.ok("Available commands:\n{camera=[anything]}\n{center=int,int}\n{imagewidth=int}\n"
                        + "{imageheight=int}\n{rzoom=int}\n{gotoserverpresetno=int}\n{query=presetposall}\n");
            }
            if ("presetposall".equals(request.param("query"))) {
                StringBuilder answer = new StringBuilder("Preset Positions for camera " + camera + "\n");
                presetNames.forEach((number, name) -> answer.append("presetposno").append(number).append('=')
                        .append(name).append('\n'));
                return HttpResponse.ok(answer.toString());
            }
            if (request.param("center") != null) {
                String[] point = request.param("center").split(",");
                double width = Double.parseDouble(request.params.getOrDefault("imagewidth", "100"));
                double height = Double.parseDouble(request.params.getOrDefault("imageheight", "100"));
                position[0] += (Double.parseDouble(point[0]) / width - 0.5) * HORIZONTAL_FIELD_OF_VIEW / position[2];
                position[1] -= (Double.parseDouble(point[1]) / height - 0.5) * VERTICAL_FIELD_OF_VIEW / position[2];
                return noContent();
            }
            if (request.param("rzoom") != null) {
                position[2] = Math.max(1, Math.min(9999, position[2] + Integer.parseInt(request.param("rzoom"))));
                return noContent();
            }
            if (request.param("gotoserverpresetno") != null) {
                double[] preset = presetPositions.get(Integer.parseInt(request.param("gotoserverpresetno")));
                if (preset == null) {
                    return HttpResponse.ok("Error: no such preset\n");
                }
                System.arraycopy(preset, 0, position, 0, 3);
                return noContent();
            }
        } catch (RuntimeException e) {
            return HttpResponse.ok("Error: bad request: " + e.getMessage() + "\n");
        }
        return HttpResponse.ok("Error: unknown command\n");
    }

    private static HttpResponse noContent() {
        return new HttpResponse(204, "No Content", null, new byte[0]);
    }
}
