/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

/**
 * The disk management CGIs, {@code /axis-cgi/disks/*.cgi}, answering XML:
 * <ul>
 * <li>{@code list.cgi?diskid=all|<id>}: {@code <root><disks numberofdisks><disk diskid name totalsize
 * freesize group filesystem status/>...};</li>
 * <li>{@code mount.cgi?action=mount|unmount&diskid=..}, {@code format.cgi?diskid=..&filesystem=..}:
 * {@code <root><job jobid diskid result="OK"/></root>}; the change is made at once, and the job's
 * progress reaches 100 at the first poll (mount, unmount) or the second (format). A mounted disk
 * cannot be formatted;</li>
 * <li>{@code job.cgi?jobid=..&diskid=..}: {@code <root><job jobid diskid progress result="OK"/></root>};</li>
 * <li>{@code properties.cgi?action=getcapabilities&diskid=..}: {@code <root><disks><disk diskid>
 * <filesystems><filesystem name requiredfssupported/>...}, and
 * {@code action=setrequiredfs&diskid=..&filesystem=..}.</li>
 * </ul>
 * Failures answer {@code <root><error code message/></root>}.
 */
final class DiskCgi implements Cgi {
    static final String PATH = "/axis-cgi/disks/";

    private final DiskStore store;

    DiskCgi(DiskStore store) {
        this.store = store;
    }

    @Override
    public HttpResponse handle(HttpRequest request) {
        String diskId = request.param("diskid");
        String cgi = request.path.substring(PATH.length());
        if (cgi.equals("list.cgi")) {
            return list(diskId == null ? "all" : diskId);
        }
        DiskStore.Disk disk = diskId == null ? null : store.disk(diskId);
        if (cgi.equals("job.cgi")) {
            int progress = store.pollJob(request.param("jobid"), diskId);
            return progress < 0 ? error(3, "No such job") : answer("<job" + Xml.attribute("jobid", request.param("jobid"))
                    + Xml.attribute("diskid", store.jobDisk(request.param("jobid"))) + Xml.attribute("progress", progress)
                    + " result=\"OK\"/>");
        }
        if (disk == null) {
            return error(2, "No such disk: " + diskId);
        }
        switch (cgi) {
            case "mount.cgi":
                return mount(disk, request.param("action"));
            case "format.cgi":
                return format(disk, request.param("filesystem"));
            case "properties.cgi":
                return properties(disk, request.param("action"), request.param("filesystem"));
            default:
                return HttpResponse.notFound(request.path);
        }
    }

    private HttpResponse list(String diskId) {
        StringBuilder disks = new StringBuilder();
        int count = 0;
        for (DiskStore.Disk disk : store.disks()) {
            if ("all".equals(diskId) || disk.getId().equals(diskId)) {
                count++;
                // This stub always reports the free size as nine tenths of the total, using
                // integer division: a 1000001 kB disk shows 900000 kB free, however much has been
                // "recorded" or formatted. A real device reports the space actually free on the
                // disk.
                disks.append("<disk").append(Xml.attribute("diskid", disk.getId())).append(" name=\"\"")
                        .append(Xml.attribute("totalsize", disk.getTotalSizeKb()))
                        .append(Xml.attribute("freesize", disk.getTotalSizeKb() * 9 / 10))
                        .append(Xml.attribute("group", disk.getGroup()))
                        .append(Xml.attribute("filesystem", disk.getFileSystem()))
                        .append(Xml.attribute("status", disk.getStatus())).append("/>");
            }
        }
        return answer("<disks" + Xml.attribute("numberofdisks", count) + ">" + disks + "</disks>");
    }

    private HttpResponse mount(DiskStore.Disk disk, String action) {
        if ("disconnected".equals(disk.getStatus())) {
            return error(4, "No disk in " + disk.getId());
        }
        if ("mount".equals(action)) {
            disk.setStatus("OK");
        } else if ("unmount".equals(action)) {
            disk.setStatus("connected");
        } else {
            return error(1, "Unknown action " + action);
        }
        return job(disk, 1);
    }

    private HttpResponse format(DiskStore.Disk disk, String fileSystem) {
        if (!disk.getCapabilities().containsKey(fileSystem)) {
            return error(1, "Cannot format " + disk.getId() + " with " + fileSystem);
        }
        if (!"connected".equals(disk.getStatus())) {
            return error(5, "Disk " + disk.getId() + " is " + disk.getStatus() + ", not unmounted");
        }
        disk.setFileSystem(fileSystem);
        return job(disk, 2);
    }

    private HttpResponse properties(DiskStore.Disk disk, String action, String fileSystem) {
        if ("getcapabilities".equals(action)) {
            StringBuilder fileSystems = new StringBuilder();
            disk.getCapabilities().forEach((name, required) -> fileSystems.append("<filesystem")
                    .append(Xml.attribute("name", name)).append(Xml.attribute("requiredfssupported", required ? "yes" : "no"))
                    .append("/>"));
            return answer("<disks><disk" + Xml.attribute("diskid", disk.getId()) + "><filesystems" + ">" + fileSystems
                    + "</filesystems></disk></disks>");
        }
        if ("setrequiredfs".equals(action)) {
            if (!Boolean.TRUE.equals(disk.getCapabilities().get(fileSystem))) {
                return error(1, disk.getId() + " cannot be required to have " + fileSystem);
            }
            disk.setRequiredFileSystem(fileSystem);
            return answer("<disks><disk" + Xml.attribute("diskid", disk.getId()) + " result=\"OK\"/></disks>");
        }
        return error(1, "Unknown action " + action);
    }

    private HttpResponse job(DiskStore.Disk disk, int polls) {
        return answer("<job" + Xml.attribute("jobid", store.startJob(disk.getId(), polls))
                + Xml.attribute("diskid", disk.getId()) + " result=\"OK\"/>");
    }

    static HttpResponse answer(String content) {
        return HttpResponse.xml("<?xml version=\"1.0\"?><root>" + content + "</root>");
    }

    static HttpResponse error(int code, String message) {
        return answer("<error" + Xml.attribute("code", code) + Xml.attribute("message", message) + "/>");
    }
}
