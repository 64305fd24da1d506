/*
 * Checks PwdGrpClient's add-user request to pwdgrp.cgi against a FakeDevice, both with and without
 * credentials on the device, and that a refusal text fails the task.
 */
package com.dortedex.lib.vapix3.pwdgrp;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PwdGrpClientTest {
    private final PwdGrpClient client = new PwdGrpClient();
    private final FakeDevice fake = new FakeDevice();

    public PwdGrpClientTest() throws Exception {
    }

    @After
    public void stop() {
        fake.close();
    }

    @Test
    public void addsTheRootUserWithoutCredentialsOnALockedDevice() throws Exception {
        fake.answer("Created account root.");
        // The device is built with null credentials, and the request must then carry no
        // Authorization header.
        VapixDevice unauthenticated = new VapixDevice("127.0.0.1", fake.port(), null, null, null);

        // Secondary groups are sent joined by colons in list order, and a null comment leaves the
        // comment parameter out entirely.
        await(client.addUserAsync(unauthenticated, null, new VapixUser("root", "pass", "root",
                Arrays.asList("admin", "operator", "viewer", "ptz"), null)));

        FakeDevice.Request request = fake.lastRequest();
        assertEquals("/axis-cgi/pwdgrp.cgi", request.path);
        Map<String, String> query = request.query;
        assertEquals("add", query.get("action"));
        assertEquals("root", query.get("user"));
        assertEquals("pass", query.get("pwd"));
        assertEquals("root", query.get("grp"));
        assertEquals("admin:operator:viewer:ptz", query.get("sgrp"));
        assertFalse(query.containsKey("comment"));
        assertNull(request.header("Authorization"));
    }

    @Test
    public void refusedUserIsInvalidServerResponse() throws Exception {
        // A reply starting with Error: fails the task even though the request reached the device.
        fake.answer("Error: this user name already exists, consult the system log file.");

        Exception error = awaitError(client.addUserAsync(fake.device(), null, new VapixUser("tv0000ABCDEF0123",
                "secret", "users", Collections.singleton("viewer"), "TV")));

        assertTrue(error instanceof InvalidServerResponseVapixException);
        // A single secondary group is sent with no separator, and a given comment is passed
        // through unchanged.
        assertEquals("viewer", fake.lastRequest().query.get("sgrp"));
        assertEquals("TV", fake.lastRequest().query.get("comment"));
    }
}
