/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The network share CGIs, {@code /axis-cgi/disks/networkshare/*.cgi}, answering XML:
 * <ul>
 * <li>{@code list.cgi?shareid=all}: {@code <root><networkshares><networkshare shareid nicename address
 * share user diskid/>...} (diskid empty when not bound);</li>
 * <li>{@code add.cgi} and {@code modify.cgi} (POSTed forms: [shareid,] nicename, address, share,
 * user, pass): {@code <root><networkshare shareid result="OK"/></root>};</li>
 * <li>{@code bind.cgi?shareid=..&protected=..}: the share becomes the disk "NetworkShare" (cifs,
 * not mounted): {@code <networkshare shareid diskid result="OK"/>}. The device has one such disk;</li>
 * <li>{@code unbind.cgi?shareid=..}: the share's disk goes away (a share not bound is answered OK).</li>
 * </ul>
 * A share the device does not have answers {@code <networkshare shareid result="ERROR" errorcode="1"/>}.
 */
final class NetworkShareCgi implements Cgi {
    static final String PATH = "/axis-cgi/disks/networkshare/";

    private final DiskStore store;

    NetworkShareCgi(DiskStore store) {
        this.store = store;
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        String cgi = request.path.substring(PATH.length());
        if (cgi.equals("list.cgi")) {
            return list();
        }
        if (cgi.equals("add.cgi")) {
            if (isEmpty(request.param("address")) || isEmpty(request.param("share"))) {
                return DiskCgi.error(1, "A share needs an address and a share name");
            }
            DiskStore.Share share = store.addShare(value(request, "nicename"), request.param("address"),
                    request.param("share"), value(request, "user"), value(request, "pass"));
            return ok(share.id, null);
        }
        String shareId = request.param("shareid");
        DiskStore.Share share = shareId == null ? null : store.share(shareId);
        if (share == null) {
            return DiskCgi.answer("<networkshare" + Xml.attribute("shareid", shareId) + " result=\"ERROR\" errorcode=\"1\"/>");
        }
        switch (cgi) {
            case "modify.cgi":
                store.putShare(new DiskStore.Share(share.id, value(request, "nicename"), request.param("address"),
                        request.param("share"), value(request, "user"), value(request, "pass"), share.diskId));
                return ok(share.id, null);
            case "bind.cgi":
                return bind(share);
            case "unbind.cgi":
                if (share.diskId != null) {
                    store.removeDisk(share.diskId);
                    store.putShare(share.withDisk(null));
                }
                return ok(share.id, null);
            default:
                return HttpResponse.notFound(request.path);
        }
    }

    private HttpResponse list() {
        StringBuilder xml = new StringBuilder("<networkshares>");
        for (DiskStore.Share share : store.shares()) {
            xml.append("<networkshare").append(Xml.attribute("shareid", share.id))
                    .append(Xml.attribute("nicename", share.niceName)).append(Xml.attribute("address", share.address))
                    .append(Xml.attribute("share", share.share)).append(Xml.attribute("user", share.user))
                    .append(Xml.attribute("diskid", share.diskId)).append("/>");
        }
        return DiskCgi.answer(xml.append("</networkshares>").toString());
    }

    private HttpResponse bind(DiskStore.Share share) {
        if (share.diskId != null || store.disk(DiskStore.NETWORK_SHARE_DISK) != null) {
            return DiskCgi.answer("<networkshare" + Xml.attribute("shareid", share.id)
                    + " result=\"ERROR\" errorcode=\"2\" message=\"A network share is already bound\"/>");
        }
        Map<String, Boolean> capabilities = new LinkedHashMap<>();
        store.addDisk(DiskStore.NETWORK_SHARE_DISK, 0, "cifs", "connected", capabilities);
        store.putShare(share.withDisk(DiskStore.NETWORK_SHARE_DISK));
        return ok(share.id, DiskStore.NETWORK_SHARE_DISK);
    }

    private static HttpResponse ok(String shareId, String diskId) {
        return DiskCgi.answer("<networkshare" + Xml.attribute("shareid", shareId)
                + (diskId == null ? "" : Xml.attribute("diskid", diskId)) + " result=\"OK\"/>");
    }

    private static String value(HttpRequest request, String name) {
        return request.params.getOrDefault(name, "");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
