/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * {@code /axis-cgi/date.cgi?action=set&year=..&month=..&day=..&hour=..&minute=..&second=..}: sets
 * the device clock and answers "OK". The stand-in's local time is UTC.
 */
final class DateCgi implements Cgi {
    private final DeviceStandIn device;

    DateCgi(DeviceStandIn device) {
        this.device = device;
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        if (!"set".equals(request.param("action"))) {
            return HttpResponse.ok("Error: action '" + request.param("action") + "' is not supported\n");
        }
        try {
            LocalDateTime time = LocalDateTime.of(number(request, "year"), number(request, "month"),
                    number(request, "day"), number(request, "hour"), number(request, "minute"), number(request, "second"));
            device.setClock(time.toInstant(ZoneOffset.UTC));
            return HttpResponse.ok("OK\n");
        } catch (NumberFormatException | DateTimeException e) {
            return HttpResponse.ok("Error: invalid date: " + e.getMessage() + "\n");
        }
    }

    private static int number(HttpRequest request, String name) {
        return Integer.parseInt(request.params.getOrDefault(name, ""));
    }
}
