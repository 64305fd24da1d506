package com.dortedex.lib.vapix3.disks;

import java.util.Collections;
import java.util.List;

/**
 * What a disk supports: the file systems it can have.
 */
public class VapixDiskCapabilities {
    private final List<VapixFileSystemCapabilities> fileSystems;

    public VapixDiskCapabilities(List<VapixFileSystemCapabilities> fileSystems) {
        this.fileSystems = Collections.unmodifiableList(fileSystems);
    }

    public List<VapixFileSystemCapabilities> getFileSystems() {
        return fileSystems;
    }
}
