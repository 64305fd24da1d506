/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

/**
 * {@code /axis-cgi/param.cgi}: {@code action=list[&group=a,b,...]} answers the matching
 * parameters as {@code root.Name=Value} lines. Other actions are for later.
 */
final class ParamCgi implements Cgi {
    private final ParameterStore params;

    ParamCgi(ParameterStore params) {
        this.params = params;
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        String action = request.param("action");
        if ("list".equalsIgnoreCase(action)) {
            StringBuilder body = new StringBuilder();
            for (String line : params.list(request.param("group"))) {
                body.append(line).append('\n');
            }
            return HttpResponse.ok(body.toString());
        }
        return HttpResponse.ok("# Error: action '" + action + "' is not supported\n");
    }
}
