package com.dortedex.lib.vapix3.disks.networkshare;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.disks.DisksCgi;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import bolts.CancellationToken;
import bolts.Task;

/**
 * The device's network share CGIs ({@code /axis-cgi/disks/networkshare/*.cgi}): lists, adds and
 * modifies the shares (SMB/CIFS) it knows, and binds a share to a disk the device can record to.
 * Answers are XML, e.g. {@code <root><networkshares><networkshare shareid=".." .../></networkshares></root>};
 * see {@link DisksCgi} for how the device's errors are read.
 */
public class NetworkShareClient {
    static final String LIST_PATH = "/axis-cgi/disks/networkshare/list.cgi";
    static final String ADD_PATH = "/axis-cgi/disks/networkshare/add.cgi";
    static final String MODIFY_PATH = "/axis-cgi/disks/networkshare/modify.cgi";
    static final String BIND_PATH = "/axis-cgi/disks/networkshare/bind.cgi";
    static final String UNBIND_PATH = "/axis-cgi/disks/networkshare/unbind.cgi";

    private final DisksCgi cgi = new DisksCgi();

    /**
     * {@code list.cgi?shareid=all}: every {@code <networkshare shareid nicename diskid/>}; an empty
     * diskid means the share is not bound.
     */
    public Task<List<VapixNetworkShare>> listNetworkSharesAsync(final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            Element root = cgi.get(device, LIST_PATH, DisksCgi.params("shareid", "all"), ct);
            List<VapixNetworkShare> shares = new ArrayList<>();
            for (Element share : DisksCgi.elements(root, "networkshare")) {
                String niceName = DisksCgi.attribute(share, "nicename");
                shares.add(new VapixNetworkShare(DisksCgi.requiredAttribute(share, "shareid"),
                        niceName == null ? "" : niceName, DisksCgi.attribute(share, "diskid")));
            }
            return shares;
        }, ct);
    }

    /**
     * POST {@code add.cgi} with the form nicename, address, share, user, pass; the answer's
     * {@code <networkshare shareid/>} is the new share's id.
     */
    public Task<String> addNetworkShareAsync(final VapixDevice device, final String niceName, final String address,
                                             final String share, final String user, final String password,
                                             final CancellationToken ct) {
        return Task.callInBackground(() -> {
            Element root = cgi.post(device, ADD_PATH, DisksCgi.params("nicename", niceName, "address", address,
                    "share", share, "user", user, "pass", password), ct);
            return DisksCgi.requiredAttribute(DisksCgi.element(root, "networkshare"), "shareid");
        }, ct);
    }

    /**
     * POST {@code modify.cgi} with the form shareid, nicename, address, share, user, pass.
     */
    public Task<Void> modifyNetworkShareAsync(final VapixDevice device, final String shareId, final String niceName,
                                              final String address, final String share, final String user,
                                              final String password, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            cgi.post(device, MODIFY_PATH, DisksCgi.params("shareid", shareId, "nicename", niceName,
                    "address", address, "share", share, "user", user, "pass", password), ct);
            return null;
        }, ct);
    }

    /**
     * {@code bind.cgi?shareid=..&protected=yes|no}: makes the share a disk; the answer's
     * {@code <networkshare diskid/>} is that disk's id.
     *
     * @param protectedDisk sent as the device's "protected" flag of the bound disk
     */
    public Task<String> bindNetworkShareAsync(final VapixDevice device, final String shareId,
                                              final boolean protectedDisk, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            Element root = cgi.get(device, BIND_PATH,
                    DisksCgi.params("shareid", shareId, "protected", DisksCgi.yesNo(protectedDisk)), ct);
            return DisksCgi.requiredAttribute(DisksCgi.element(root, "networkshare"), "diskid");
        }, ct);
    }

    /**
     * {@code unbind.cgi?shareid=..}: the share's disk goes away; the share stays.
     */
    public Task<Void> unbindNetworkShareAsync(final VapixDevice device, final String shareId, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            cgi.get(device, UNBIND_PATH, DisksCgi.params("shareid", shareId), ct);
            return null;
        }, ct);
    }
}
