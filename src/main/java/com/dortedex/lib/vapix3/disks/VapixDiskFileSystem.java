package com.dortedex.lib.vapix3.disks;

import java.util.Locale;

/**
 * A file system a disk has, can be formatted with or is required to have.
 */
public enum VapixDiskFileSystem {
    EXT4("ext4"),
    VFAT("vfat"),
    NONE("none");

    private final String value;

    VapixDiskFileSystem(String value) {
        this.value = value;
    }

    /**
     * The name the disk management CGIs use, e.g. "ext4".
     */
    String getValue() {
        return value;
    }

    /**
     * The file system with the given CGI name, or null for one this library does not know (for
     * example "cifs" for a network share). An empty or missing name is {@link #NONE}.
     */
    static VapixDiskFileSystem fromValue(String value) {
        if (value == null || value.isEmpty()) {
            return NONE;
        }
        String lower = value.toLowerCase(Locale.US);
        for (VapixDiskFileSystem fileSystem : values()) {
            if (fileSystem.value.equals(lower)) {
                return fileSystem;
            }
        }
        return null;
    }
}
