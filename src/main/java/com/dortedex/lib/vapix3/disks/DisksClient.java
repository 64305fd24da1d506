package com.dortedex.lib.vapix3.disks;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import bolts.CancellationToken;
import bolts.Task;

/**
 * The device's disk management CGIs ({@code /axis-cgi/disks/*.cgi}): lists the disks, mounts,
 * unmounts and formats them as jobs whose progress can be read, and reads and sets what file
 * systems a disk has to have. Every answer is XML, see {@link DisksCgi}.
 */
public class DisksClient {
    static final String LIST_PATH = "/axis-cgi/disks/list.cgi";
    static final String MOUNT_PATH = "/axis-cgi/disks/mount.cgi";
    static final String FORMAT_PATH = "/axis-cgi/disks/format.cgi";
    static final String JOB_PATH = "/axis-cgi/disks/job.cgi";
    static final String PROPERTIES_PATH = "/axis-cgi/disks/properties.cgi";

    private final DisksCgi cgi = new DisksCgi();

    /**
     * {@code list.cgi?diskid=all}: every {@code <disk diskid group filesystem status/>}.
     */
    public Task<Collection<VapixDisk>> listDisksAsync(final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            Element root = cgi.get(device, LIST_PATH, DisksCgi.params("diskid", "all"), ct);
            List<VapixDisk> disks = new ArrayList<>();
            for (Element disk : DisksCgi.elements(root, "disk")) {
                disks.add(new VapixDisk(DisksCgi.requiredAttribute(disk, "diskid"),
                        DisksCgi.attribute(disk, "group"),
                        VapixDiskFileSystem.fromValue(DisksCgi.attribute(disk, "filesystem")),
                        DisksCgi.attribute(disk, "status")));
            }
            return disks;
        }, ct);
    }

    /**
     * {@code mount.cgi?action=mount&diskid=..}; the answer's {@code <job/>} is the started job.
     */
    public Task<VapixJob> mountDiskAsync(final String diskId, final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(() -> readJob(cgi.get(device, MOUNT_PATH,
                DisksCgi.params("action", "mount", "diskid", diskId), ct), diskId), ct);
    }

    /**
     * {@code mount.cgi?action=unmount&diskid=..}; the answer's {@code <job/>} is the started job.
     */
    public Task<VapixJob> unmountDiskAsync(final String diskId, final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(() -> readJob(cgi.get(device, MOUNT_PATH,
                DisksCgi.params("action", "unmount", "diskid", diskId), ct), diskId), ct);
    }

    /**
     * {@code format.cgi?diskid=..&filesystem=ext4}; the answer's {@code <job/>} is the started job.
     */
    public Task<VapixJob> formatDiskAsync(final String diskId, final VapixDiskFileSystem fileSystem,
                                          final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(() -> readJob(cgi.get(device, FORMAT_PATH,
                DisksCgi.params("diskid", diskId, "filesystem", fileSystem.getValue()), ct), diskId), ct);
    }

    /**
     * {@code job.cgi?jobid=..&diskid=..}: the job's {@code progress}. A job that failed answers
     * with a result other than OK, which faults the task.
     */
    public Task<VapixJob> getDiskJobAsync(final VapixDevice device, final String diskId, final String jobId,
                                          final CancellationToken ct) {
        return Task.callInBackground(() -> readJob(cgi.get(device, JOB_PATH,
                DisksCgi.params("jobid", jobId, "diskid", diskId), ct), diskId), ct);
    }

    /**
     * {@code properties.cgi?action=setrequiredfs&diskid=..&filesystem=ext4}: the device formats the
     * disk to that file system whenever it finds another one.
     */
    public Task<Void> setDiskRequiredFileSystemAsync(final String diskId, final VapixDiskFileSystem fileSystem,
                                                     final VapixDevice device, final CancellationToken ct) {
        return Task.callInBackground(() -> {
            cgi.get(device, PROPERTIES_PATH,
                    DisksCgi.params("action", "setrequiredfs", "diskid", diskId, "filesystem", fileSystem.getValue()), ct);
            return null;
        }, ct);
    }

    /**
     * {@code properties.cgi?action=getcapabilities&diskid=..}: each
     * {@code <filesystem name requiredfssupported="yes|no"/>} of the disk. File systems this
     * library does not know are left out.
     */
    public Task<VapixDiskCapabilities> getDiskCapabilitiesAsync(final String diskId, final VapixDevice device,
                                                                final CancellationToken ct) {
        return Task.callInBackground(() -> {
            Element root = cgi.get(device, PROPERTIES_PATH, DisksCgi.params("action", "getcapabilities", "diskid", diskId), ct);
            List<VapixFileSystemCapabilities> fileSystems = new ArrayList<>();
            for (Element fileSystem : DisksCgi.elements(root, "filesystem")) {
                VapixDiskFileSystem name = VapixDiskFileSystem.fromValue(DisksCgi.requiredAttribute(fileSystem, "name"));
                if (name != null) {
                    fileSystems.add(new VapixFileSystemCapabilities(name,
                            DisksCgi.isYes(DisksCgi.attribute(fileSystem, "requiredfssupported"))));
                }
            }
            return new VapixDiskCapabilities(fileSystems);
        }, ct);
    }

    /**
     * The answer's {@code <job jobid diskid progress/>}; a missing disk id is the one asked for and a
     * missing progress is 0.
     */
    private static VapixJob readJob(Element root, String requestedDiskId) throws VapixException {
        Element job = DisksCgi.element(root, "job");
        String diskId = DisksCgi.attribute(job, "diskid");
        String progress = DisksCgi.attribute(job, "progress");
        try {
            return new VapixJob(diskId != null ? diskId : requestedDiskId,
                    DisksCgi.requiredAttribute(job, "jobid"),
                    progress == null ? 0 : Integer.parseInt(progress.trim()));
        } catch (NumberFormatException e) {
            throw new InvalidServerResponseVapixException("Bad job progress: " + progress, e);
        }
    }
}
