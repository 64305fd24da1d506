package com.dortedex.lib.vapix3.disks.networkshare;

/**
 * A network share the device knows, and the disk it is bound to, if any.
 */
public class VapixNetworkShare {
    private final String shareId;
    private final String niceName;
    private final String diskId;

    public VapixNetworkShare(String shareId, String niceName, String diskId) {
        this.shareId = shareId;
        this.niceName = niceName;
        this.diskId = diskId;
    }

    public String getShareId() {
        return shareId;
    }

    /**
     * The name the share was added with; never null (empty when the device gives none).
     */
    public String getNiceName() {
        return niceName;
    }

    /**
     * The disk the share is bound to, or null when it is not bound.
     */
    public String getDiskId() {
        return diskId;
    }

    @Override
    public String toString() {
        return "VapixNetworkShare{" + shareId + ", niceName=" + niceName + ", diskId=" + diskId + "}";
    }
}
