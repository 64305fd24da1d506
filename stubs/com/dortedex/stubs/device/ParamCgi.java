/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@code /axis-cgi/param.cgi}:
 * <ul>
 * <li>{@code action=list[&group=a,b,...]}: the matching parameters as {@code root.Name=Value} lines;</li>
 * <li>{@code action=update&Name=Value...}: sets parameters that exist, answering "OK", or
 * {@code # Error: Error setting 'Name' to 'Value'!} (and sets none) when one does not exist;</li>
 * <li>{@code action=add&template=streamprofile&group=StreamProfile&StreamProfile.S.Name=...}: a new
 * StreamProfile.S&lt;n&gt; group from the template's members (Name, Description, Parameters),
 * answered {@code S<n> OK}.</li>
 * </ul>
 */
final class ParamCgi implements Cgi {
    private static final String STREAM_PROFILE_TEMPLATE = "streamprofile";
    private static final String STREAM_PROFILE_GROUP = "StreamProfile";
    private static final String[] STREAM_PROFILE_MEMBERS = {"Name", "Description", "Parameters"};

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
        if ("update".equalsIgnoreCase(action)) {
            Map<String, String> changes = parametersOf(request);
            String missing = params.update(changes);
            return HttpResponse.ok(missing == null ? "OK\n"
                    : "# Error: Error setting '" + missing + "' to '" + changes.get(missing) + "'!\n");
        }
        if ("add".equalsIgnoreCase(action)) {
            return add(request);
        }
        return HttpResponse.ok("# Error: action '" + action + "' is not supported\n");
    }

    private HttpResponse add(HttpRequest request) {
        String template = request.param("template");
        String group = request.param("group");
        if (!STREAM_PROFILE_TEMPLATE.equalsIgnoreCase(template) || !STREAM_PROFILE_GROUP.equalsIgnoreCase(group)) {
            return HttpResponse.ok("# Error: no template '" + template + "' for group '" + group + "'\n");
        }
        String newGroup = "S" + params.freeIndex(STREAM_PROFILE_GROUP, "S");
        Map<String, String> values = new LinkedHashMap<>();
        for (String member : STREAM_PROFILE_MEMBERS) {
            values.put(member, "");
        }
        String templatePrefix = STREAM_PROFILE_GROUP + ".S.";
        for (Map.Entry<String, String> parameter : parametersOf(request).entrySet()) {
            String name = parameter.getKey().regionMatches(true, 0, "root.", 0, 5)
                    ? parameter.getKey().substring(5) : parameter.getKey();
            if (!name.regionMatches(true, 0, templatePrefix, 0, templatePrefix.length())) {
                return HttpResponse.ok("# Error: '" + parameter.getKey() + "' is not in template " + template + "\n");
            }
            String member = matchMember(name.substring(templatePrefix.length()));
            if (member == null) {
                return HttpResponse.ok("# Error: '" + parameter.getKey() + "' is not in template " + template + "\n");
            }
            values.put(member, parameter.getValue());
        }
        values.forEach((member, value) -> params.set(STREAM_PROFILE_GROUP + "." + newGroup + "." + member, value));
        return HttpResponse.ok(newGroup + " OK\n");
    }

    private static String matchMember(String name) {
        for (String member : STREAM_PROFILE_MEMBERS) {
            if (member.equalsIgnoreCase(name)) {
                return member;
            }
        }
        return null;
    }

    /** The request's parameters less action, template and group. */
    private static Map<String, String> parametersOf(HttpRequest request) {
        Map<String, String> parameters = new LinkedHashMap<>(request.params);
        parameters.keySet().removeIf(name -> name.equalsIgnoreCase("action") || name.equalsIgnoreCase("template")
                || name.equalsIgnoreCase("group"));
        return parameters;
    }
}
