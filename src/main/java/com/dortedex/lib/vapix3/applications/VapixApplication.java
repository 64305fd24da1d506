package com.dortedex.lib.vapix3.applications;

/**
 * An application (ACAP) installed on a device, known by its package name, e.g. "VMD3".
 */
public class VapixApplication {
    private final String name;

    public VapixApplication(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "VapixApplication{" + name + "}";
    }
}
