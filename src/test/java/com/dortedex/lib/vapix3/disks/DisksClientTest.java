/*
 * Checks DisksClient against a FakeDevice that answers by request path, so a test can register
 * several CGI answers with chained answer calls and then make its calls in any order. The tests
 * cover listing, operations that start jobs, job polling, capabilities, error answers, and
 * cancellation through a CancellationTokenSource, both before sending and while the fake holds a
 * request. Request parameters are taken from fake.lastRequest() straight after each call, because
 * the next call replaces it.
 */
package com.dortedex.lib.vapix3.disks;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import bolts.CancellationTokenSource;
import bolts.Task;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DisksClientTest {
    private FakeDevice fake;
    private final DisksClient client = new DisksClient();

    @Before
    public void setUp() throws Exception {
        fake = new FakeDevice();
    }

    @After
    public void tearDown() {
        fake.close();
    }

    @Test
    public void listsEveryDiskWithItsGroupFileSystemAndStatus() throws Exception {
        // The second disk has no name and no totalsize, and its filesystem is "cifs".
        fake.answer("/axis-cgi/disks/list.cgi", "<?xml version=\"1.0\"?><root><disks numberofdisks=\"2\">"
                + "<disk diskid=\"SD_DISK\" name=\"\" group=\"S0\" filesystem=\"vfat\" status=\"OK\" totalsize=\"31000000\"/>"
                + "<disk diskid=\"NetworkShare\" group=\"S1\" filesystem=\"cifs\" status=\"connected\"/>"
                + "</disks></root>");

        // The result is copied into a list so that disks can be read by index in answer order.
        List<VapixDisk> disks = new ArrayList<>(await(client.listDisksAsync(fake.device(), null)));

        assertEquals("GET", fake.lastRequest().method);
        // Listing asks for every disk with diskid=all.
        assertEquals("all", fake.lastRequest().params.get("diskid"));
        assertEquals(2, disks.size());
        assertEquals("SD_DISK", disks.get(0).getId());
        assertEquals("S0", disks.get(0).getGroup());
        assertEquals(VapixDiskFileSystem.VFAT, disks.get(0).getFileSystem());
        assertEquals("OK", disks.get(0).getStatus());
        assertEquals("connected", disks.get(1).getStatus());
        // A "cifs" file system is parsed to null instead of faulting the whole list.
        assertNull("a file system the library does not know", disks.get(1).getFileSystem());
    }

    @Test
    public void diskOperationsStartJobsWhoseProgressIsPolled() throws Exception {
        // Unmount and mount both use the mount.cgi answer (job 7) and differ only in their action
        // parameter. The format answer names no disk, and the job answer reports progress 45.
        fake.answer("/axis-cgi/disks/mount.cgi", "<root><job jobid=\"7\" diskid=\"SD_DISK\" result=\"OK\"/></root>")
                .answer("/axis-cgi/disks/format.cgi", "<root><job jobid=\"8\" result=\"OK\"/></root>")
                .answer("/axis-cgi/disks/job.cgi", "<root><job jobid=\"8\" diskid=\"SD_DISK\" progress=\"45\" result=\"OK\"/></root>");

        VapixJob unmount = await(client.unmountDiskAsync("SD_DISK", fake.device(), null));
        // Each request's parameters are saved at once, because the following call overwrites
        // lastRequest.
        Map<String, String> unmountParams = fake.lastRequest().params;
        VapixJob format = await(client.formatDiskAsync("SD_DISK", VapixDiskFileSystem.EXT4, fake.device(), null));
        Map<String, String> formatParams = fake.lastRequest().params;
        await(client.mountDiskAsync("SD_DISK", fake.device(), null));
        Map<String, String> mountParams = fake.lastRequest().params;
        // Polling reuses the format job's disk id and job id "8", so the job.cgi request must
        // carry both.
        VapixJob polled = await(client.getDiskJobAsync(fake.device(), format.getDiskId(), format.getJobId(), null));
        Map<String, String> jobParams = fake.lastRequest().params;

        assertEquals("unmount", unmountParams.get("action"));
        assertEquals("SD_DISK", unmountParams.get("diskid"));
        assertEquals("7", unmount.getJobId());
        // The unmount answer has no progress attribute, which reads as 0.
        assertEquals(0, unmount.getProgress());
        assertEquals("ext4", formatParams.get("filesystem"));
        // The format answer has no diskid, so the job keeps the disk id that was passed in,
        // "SD_DISK".
        assertEquals("the disk asked for when the answer names none", "SD_DISK", format.getDiskId());
        assertEquals("mount", mountParams.get("action"));
        assertEquals("8", jobParams.get("jobid"));
        assertEquals("SD_DISK", jobParams.get("diskid"));
        assertEquals(45, polled.getProgress());
    }

    @Test
    public void readsCapabilitiesAndSetsTheRequiredFileSystem() throws Exception {
        // Three file systems are answered but only two come back below: the ext3 entry is not
        // kept. The yes/no of requiredfssupported becomes a boolean.
        fake.answer("/axis-cgi/disks/properties.cgi", "<root><disks><disk diskid=\"SD_DISK\"><filesystems>"
                + "<filesystem name=\"vfat\" requiredfssupported=\"no\"/>"
                + "<filesystem name=\"ext4\" requiredfssupported=\"yes\"/>"
                + "<filesystem name=\"ext3\" requiredfssupported=\"yes\"/>"
                + "</filesystems></disk></disks></root>");

        VapixDiskCapabilities capabilities = await(client.getDiskCapabilitiesAsync("SD_DISK", fake.device(), null));
        Map<String, String> capabilityParams = fake.lastRequest().params;
        // The file system is sent in lower case, so EXT4 becomes "ext4".
        await(client.setDiskRequiredFileSystemAsync("SD_DISK", VapixDiskFileSystem.EXT4, fake.device(), null));
        Map<String, String> requiredParams = fake.lastRequest().params;

        assertEquals("getcapabilities", capabilityParams.get("action"));
        assertEquals(2, capabilities.getFileSystems().size());
        assertEquals(VapixDiskFileSystem.VFAT, capabilities.getFileSystems().get(0).getFileSystem());
        assertFalse(capabilities.getFileSystems().get(0).isRequiredFsSupported());
        assertEquals(VapixDiskFileSystem.EXT4, capabilities.getFileSystems().get(1).getFileSystem());
        assertTrue(capabilities.getFileSystems().get(1).isRequiredFsSupported());
        assertEquals("setrequiredfs", requiredParams.get("action"));
        assertEquals("SD_DISK", requiredParams.get("diskid"));
        assertEquals("ext4", requiredParams.get("filesystem"));
    }

    @Test
    public void errorAnswersFaultTheTask() throws Exception {
        // Four failure shapes: a job result of ERROR, an error element, a body that is not XML,
        // and an HTTP 500. The first two must fault with some VapixException and the last two with
        // InvalidServerResponseVapixException.
        fake.answer("/axis-cgi/disks/job.cgi", "<root><job jobid=\"8\" diskid=\"SD_DISK\" progress=\"100\" result=\"ERROR\" errorcode=\"4\"/></root>")
                .answer("/axis-cgi/disks/mount.cgi", "<root><error code=\"2\" message=\"No such disk\"/></root>")
                .answer("/axis-cgi/disks/list.cgi", "Error: not XML")
                .answer("/axis-cgi/disks/format.cgi", new FakeDevice.Answer(500, "Internal error"));

        assertTrue(awaitError(client.getDiskJobAsync(fake.device(), "SD_DISK", "8", null)) instanceof VapixException);
        // Answers are chosen by path, so the disk id "SD_CARD" does not change which answer is
        // returned.
        assertTrue(awaitError(client.mountDiskAsync("SD_CARD", fake.device(), null)) instanceof VapixException);
        assertTrue(awaitError(client.listDisksAsync(fake.device(), null))
                instanceof InvalidServerResponseVapixException);
        assertTrue(awaitError(client.formatDiskAsync("SD_DISK", VapixDiskFileSystem.EXT4, fake.device(), null))
                instanceof InvalidServerResponseVapixException);
    }

    @Test
    public void cancellingBeforeTheRequestSendsNothing() throws Exception {
        // The token is cancelled before the call, so the task must end cancelled within five
        // seconds without any request reaching the fake.
        CancellationTokenSource cts = new CancellationTokenSource();
        cts.cancel();

        Task<?> task = client.listDisksAsync(fake.device(), cts.getToken());

        assertTrue(task.waitForCompletion(5, TimeUnit.SECONDS));
        assertTrue(task.isCancelled());
        assertTrue(fake.requests().isEmpty());
    }

    @Test
    public void cancellingARequestInFlightCancelsTheTask() throws Exception {
        fake.answer("/axis-cgi/disks/list.cgi", "<root><disks/></root>");
        // Holding answers keeps the request pending; awaitHeldRequest makes sure it has arrived
        // before cancelling, so the cancellation really hits a request in flight.
        fake.holdAnswers();
        CancellationTokenSource cts = new CancellationTokenSource();

        Task<?> task = client.listDisksAsync(fake.device(), cts.getToken());
        assertTrue(fake.awaitHeldRequest());
        cts.cancel();

        assertTrue(task.waitForCompletion(5, TimeUnit.SECONDS));
        assertTrue(task.isCancelled());
    }
}
