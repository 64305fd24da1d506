/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code /axis-cgi/io/port.cgi?action=<port>:<scheme>}: runs a pulse scheme on an output port
 * (numbered from 1, the parameters' IOPort.I&lt;port-1&gt; with Direction "output"): "/" sets it
 * active, "\" inactive, a number waits that many milliseconds, e.g. {@code 2:/7000\}. The device
 * answers "OK" at once and runs the scheme in the background. Every action is logged, and the
 * port's state can be read, so a test sees that a door was opened.
 */
final class IoPortCgi implements Cgi {
    private static final Pattern ACTION = Pattern.compile("^(\\d+):((?:[/\\\\]|\\d+)+)$");
    private static final Pattern STEP = Pattern.compile("[/\\\\]|\\d+");

    private final ParameterStore params;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Set<Integer> active = ConcurrentHashMap.newKeySet();

    IoPortCgi(ParameterStore params) {
        this.params = params;
    }

    /** Every action run, "port:scheme", oldest first. */
    List<String> log() {
        return new ArrayList<>(log);
    }

    boolean isActive(int port) {
        return active.contains(port);
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        String action = request.param("action");
        Matcher matcher = ACTION.matcher(action == null ? "" : action);
        if (!matcher.matches()) {
            return HttpResponse.ok("Error: invalid action '" + action + "'\n");
        }
        int port = Integer.parseInt(matcher.group(1));
        if (!"output".equalsIgnoreCase(params.get("IOPort.I" + (port - 1) + ".Direction"))) {
            return HttpResponse.ok("Error: port " + port + " is not an output\n");
        }
        log.add(action);
        String scheme = matcher.group(2);
        Thread runner = new Thread(() -> run(port, scheme), "device-stand-in-io");
        runner.setDaemon(true);
        runner.start();
        return HttpResponse.ok("OK\n");
    }

    private void run(int port, String scheme) {
        Matcher step = STEP.matcher(scheme);
        try {
            while (step.find()) {
                switch (step.group()) {
                    case "/":
                        active.add(port);
                        break;
                    case "\\":
                        active.remove(port);
                        break;
                    default:
                        Thread.sleep(Long.parseLong(step.group()));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
