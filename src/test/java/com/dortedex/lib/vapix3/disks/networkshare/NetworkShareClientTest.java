/*
 * Checks NetworkShareClient against a FakeDevice that answers by path, covering listing, adding
 * and modifying shares as form posts, bind and unbind, error answers, and cancelling a request in
 * flight. Each test saves the fields of interest from fake.lastRequest() right after the call that
 * sent them.
 */
package com.dortedex.lib.vapix3.disks.networkshare;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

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

public class NetworkShareClientTest {
    private FakeDevice fake;
    private final NetworkShareClient client = new NetworkShareClient();

    @Before
    public void setUp() throws Exception {
        fake = new FakeDevice();
    }

    @After
    public void tearDown() {
        fake.close();
    }

    @Test
    public void listsSharesWithTheDiskTheyAreBoundTo() throws Exception {
        // The second share has an empty diskid, which must read back as null (not bound).
        fake.answer("/axis-cgi/disks/networkshare/list.cgi", "<root><networkshares>"
                + "<networkshare shareid=\"share1\" nicename=\"ACC_Share\" address=\"192.168.0.5\" share=\"cam1\" diskid=\"NetworkShare\"/>"
                + "<networkshare shareid=\"share2\" nicename=\"Other\" diskid=\"\"/>"
                + "</networkshares></root>");

        List<VapixNetworkShare> shares = await(client.listNetworkSharesAsync(fake.device(), null));

        // Listing asks for every share with shareid=all.
        assertEquals("all", fake.lastRequest().params.get("shareid"));
        assertEquals(2, shares.size());
        assertEquals("share1", shares.get(0).getShareId());
        assertEquals("ACC_Share", shares.get(0).getNiceName());
        assertEquals("NetworkShare", shares.get(0).getDiskId());
        assertNull("not bound", shares.get(1).getDiskId());
    }

    @Test
    public void addAndModifyPostTheShareAndItsLoginAsAForm() throws Exception {
        fake.answer("/axis-cgi/disks/networkshare/add.cgi", "<root><networkshare shareid=\"share3\" result=\"OK\"/></root>")
                .answer("/axis-cgi/disks/networkshare/modify.cgi", "<root><networkshare shareid=\"share3\" result=\"OK\"/></root>");

        // The address holds an IPv6 zone "%" and the password holds '&', a space and '=', all of
        // which must survive form encoding exactly.
        String shareId = await(client.addNetworkShareAsync(fake.device(), "ACC_Share", "fe80::1%wlan0",
                "/share/cam1", "acc123", "p&ss w=rd", null));
        FakeDevice.Request add = fake.lastRequest();
        // Modify reuses the share id returned by add ("share3").
        await(client.modifyNetworkShareAsync(fake.device(), shareId, "ACC_Share", "192.168.0.5",
                "/share/cam1", "acc456", "secret", null));
        FakeDevice.Request modify = fake.lastRequest();

        assertEquals("share3", shareId);
        assertEquals("POST", add.method);
        // A null rawQuery means nothing went into the URL, so the login travels only in the POST
        // body.
        assertNull("no password in the URL", add.rawQuery);
        Map<String, String> addParams = add.params;
        assertEquals("ACC_Share", addParams.get("nicename"));
        assertEquals("fe80::1%wlan0", addParams.get("address"));
        assertEquals("/share/cam1", addParams.get("share"));
        assertEquals("acc123", addParams.get("user"));
        assertEquals("p&ss w=rd", addParams.get("pass"));
        Map<String, String> modifyParams = modify.params;
        assertEquals("share3", modifyParams.get("shareid"));
        assertEquals("192.168.0.5", modifyParams.get("address"));
        assertEquals("secret", modifyParams.get("pass"));
    }

    @Test
    public void bindGivesTheShareDiskAndUnbindNamesTheShare() throws Exception {
        fake.answer("/axis-cgi/disks/networkshare/bind.cgi", "<root><networkshare shareid=\"share3\" diskid=\"NetworkShare\" result=\"OK\"/></root>")
                .answer("/axis-cgi/disks/networkshare/unbind.cgi", "<root><networkshare shareid=\"share1\" result=\"OK\"/></root>");

        // false for the third argument is sent as protected=no, and the returned disk id is read
        // from the bind answer.
        String diskId = await(client.bindNetworkShareAsync(fake.device(), "share3", false, null));
        Map<String, String> bindParams = fake.lastRequest().params;
        await(client.unbindNetworkShareAsync(fake.device(), "share1", null));

        assertEquals("NetworkShare", diskId);
        assertEquals("share3", bindParams.get("shareid"));
        assertEquals("no", bindParams.get("protected"));
        // lastRequest now holds the unbind request, which names only the share.
        assertEquals("share1", fake.lastRequest().params.get("shareid"));
    }

    @Test
    public void errorAnswersFaultTheTask() throws Exception {
        // Unbind answers result ERROR and must fault with a VapixException. Bind answers OK but
        // names no disk, which must fault as an invalid server response because bind has to return
        // a disk id.
        fake.answer("/axis-cgi/disks/networkshare/unbind.cgi", "<root><networkshare shareid=\"x\" result=\"ERROR\" errorcode=\"1\"/></root>")
                .answer("/axis-cgi/disks/networkshare/bind.cgi", "<root><networkshare shareid=\"share3\" result=\"OK\"/></root>");

        assertTrue(awaitError(client.unbindNetworkShareAsync(fake.device(), "x", null)) instanceof VapixException);
        assertTrue(awaitError(client.bindNetworkShareAsync(fake.device(), "share3", false, null))
                instanceof InvalidServerResponseVapixException);
    }

    @Test
    public void cancellingARequestInFlightCancelsTheTask() throws Exception {
        fake.answer("/axis-cgi/disks/networkshare/list.cgi", "<root><networkshares/></root>");
        // Holding answers keeps the request pending, so the cancel below lands while it is in
        // flight.
        fake.holdAnswers();
        CancellationTokenSource cts = new CancellationTokenSource();

        Task<?> task = client.listNetworkSharesAsync(fake.device(), cts.getToken());
        assertTrue(fake.awaitHeldRequest());
        cts.cancel();

        assertTrue(task.waitForCompletion(5, TimeUnit.SECONDS));
        assertTrue(task.isCancelled());
        // Cancelling must leave the task cancelled and not also faulted.
        assertFalse(task.isFaulted());
    }
}
