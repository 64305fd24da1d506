package com.dortedex.lib.vapix3.action;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action configuration: a named use of one of the device's action templates with values for
 * the template's parameters. Action rules run it by its configuration id.
 */
public class VapixActionConfiguration {
    private final String name;
    private final String templateToken;
    private final Map<String, String> parameters;

    public VapixActionConfiguration(String name, String templateToken, Map<String, String> parameters) {
        this.name = name;
        this.templateToken = templateToken;
        this.parameters = Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
    }

    public String getName() {
        return name;
    }

    public String getTemplateToken() {
        return templateToken;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
