package com.dortedex.lib.vapix3.disks.networkshare;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixException;
import com.dortedex.lib.vapix3.disks.CannedDeviceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import bolts.CancellationTokenSource;
import bolts.Task;

import static com.dortedex.lib.vapix3.disks.CannedDeviceServer.assertFails;
import static com.dortedex.lib.vapix3.disks.CannedDeviceServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetworkShareClientTest {
    private CannedDeviceServer server;
    private final NetworkShareClient client = new NetworkShareClient();

    @Before
    public void setUp() throws Exception {
        server = new CannedDeviceServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void listsSharesWithTheDiskTheyAreBoundTo() throws Exception {
        server.answer("/axis-cgi/disks/networkshare/list.cgi", "<root><networkshares>"
                + "<networkshare shareid=\"share1\" nicename=\"ACC_Share\" address=\"192.168.0.5\" share=\"cam1\" diskid=\"NetworkShare\"/>"
                + "<networkshare shareid=\"share2\" nicename=\"Other\" diskid=\"\"/>"
                + "</networkshares></root>");

        List<VapixNetworkShare> shares = await(client.listNetworkSharesAsync(server.device(), null));

        assertEquals("all", server.lastRequest().params().get("shareid"));
        assertEquals(2, shares.size());
        assertEquals("share1", shares.get(0).getShareId());
        assertEquals("ACC_Share", shares.get(0).getNiceName());
        assertEquals("NetworkShare", shares.get(0).getDiskId());
        assertNull("not bound", shares.get(1).getDiskId());
    }

    @Test
    public void addAndModifyPostTheShareAndItsLoginAsAForm() throws Exception {
        server.answer("/axis-cgi/disks/networkshare/add.cgi", "<root><networkshare shareid=\"share3\" result=\"OK\"/></root>")
                .answer("/axis-cgi/disks/networkshare/modify.cgi", "<root><networkshare shareid=\"share3\" result=\"OK\"/></root>");

        String shareId = await(client.addNetworkShareAsync(server.device(), "ACC_Share", "fe80::1%wlan0",
                "/share/cam1", "acc123", "p&ss w=rd", null));
        CannedDeviceServer.Request add = server.lastRequest();
        await(client.modifyNetworkShareAsync(server.device(), shareId, "ACC_Share", "192.168.0.5",
                "/share/cam1", "acc456", "secret", null));
        CannedDeviceServer.Request modify = server.lastRequest();

        assertEquals("share3", shareId);
        assertEquals("POST", add.method);
        assertNull("no password in the URL", add.query);
        Map<String, String> addParams = add.params();
        assertEquals("ACC_Share", addParams.get("nicename"));
        assertEquals("fe80::1%wlan0", addParams.get("address"));
        assertEquals("/share/cam1", addParams.get("share"));
        assertEquals("acc123", addParams.get("user"));
        assertEquals("p&ss w=rd", addParams.get("pass"));
        Map<String, String> modifyParams = modify.params();
        assertEquals("share3", modifyParams.get("shareid"));
        assertEquals("192.168.0.5", modifyParams.get("address"));
        assertEquals("secret", modifyParams.get("pass"));
    }

    @Test
    public void bindGivesTheShareDiskAndUnbindNamesTheShare() throws Exception {
        server.answer("/axis-cgi/disks/networkshare/bind.cgi", "<root><networkshare shareid=\"share3\" diskid=\"NetworkShare\" result=\"OK\"/></root>")
                .answer("/axis-cgi/disks/networkshare/unbind.cgi", "<root><networkshare shareid=\"share1\" result=\"OK\"/></root>");

        String diskId = await(client.bindNetworkShareAsync(server.device(), "share3", false, null));
        Map<String, String> bindParams = server.lastRequest().params();
        await(client.unbindNetworkShareAsync(server.device(), "share1", null));

        assertEquals("NetworkShare", diskId);
        assertEquals("share3", bindParams.get("shareid"));
        assertEquals("no", bindParams.get("protected"));
        assertEquals("share1", server.lastRequest().params().get("shareid"));
    }

    @Test
    public void errorAnswersFaultTheTask() throws Exception {
        server.answer("/axis-cgi/disks/networkshare/unbind.cgi", "<root><networkshare shareid=\"x\" result=\"ERROR\" errorcode=\"1\"/></root>")
                .answer("/axis-cgi/disks/networkshare/bind.cgi", "<root><networkshare shareid=\"share3\" result=\"OK\"/></root>");

        assertFails(VapixException.class, client.unbindNetworkShareAsync(server.device(), "x", null));
        assertFails(InvalidServerResponseVapixException.class,
                client.bindNetworkShareAsync(server.device(), "share3", false, null));
    }

    @Test
    public void cancellingARequestInFlightCancelsTheTask() throws Exception {
        server.answer("/axis-cgi/disks/networkshare/list.cgi", "<root><networkshares/></root>");
        server.holdAnswers();
        CancellationTokenSource cts = new CancellationTokenSource();

        Task<?> task = client.listNetworkSharesAsync(server.device(), cts.getToken());
        assertTrue(server.awaitHeldRequest());
        cts.cancel();

        assertTrue(task.waitForCompletion(5, TimeUnit.SECONDS));
        assertTrue(task.isCancelled());
        assertFalse(task.isFaulted());
    }
}
