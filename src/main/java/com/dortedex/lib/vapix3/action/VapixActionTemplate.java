package com.dortedex.lib.vapix3.action;

/**
 * An action the device can carry out, named by its template token.
 */
public class VapixActionTemplate {
    private final String templateToken;

    public VapixActionTemplate(String templateToken) {
        this.templateToken = templateToken;
    }

    public String getTemplateToken() {
        return templateToken;
    }
}
