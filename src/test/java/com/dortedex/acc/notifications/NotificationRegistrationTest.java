/*
 * Checks that a new push token makes the app register its instance with the notification server.
 * setUp starts a local HTTP server, points both site resource URLs at it and stores a signed-in
 * user's access token. The test then hands the messaging service a token, waits until the server
 * records a registration, and checks the token, application type, user and request path. tearDown
 * stops the server.
 */
package com.dortedex.acc.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.acc.helpers.AuthPrefsHelper;
import com.dortedex.lib.remoteaccess.accws.data.SiteResourcesUrlHolder;
import com.dortedex.stubs.notification.NotificationServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationRegistrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationServerStandIn server;

    @Before
    public void signedInUserWithKnownServer() throws Exception {
        server = new NotificationServerStandIn().start(0);
        // The cloud's site resources, as the app stores them after sign-in.
        SiteResourcesUrlHolder.setUrls(server.getBaseUrl(), server.getBaseUrl());
        new AuthPrefsHelper(app).setAccessToken("user-token", "user-secret");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newPushTokenRegistersTheAppInstance() throws Exception {
        AxisFirebaseMessagingService service = Robolectric.buildService(AxisFirebaseMessagingService.class).create().get();

        service.onNewToken("push-token-1");

        // Registration happens off the test thread, so this polls at most 200 times, 50 ms apart
        // (about 10 s), and stops as soon as one instance arrives.
        for (int i = 0; i < 200 && server.applicationInstances().isEmpty(); i++) {
            Thread.sleep(50);
        }
        List<NotificationServerStandIn.ApplicationInstance> instances = server.applicationInstances();
        assertEquals(1, instances.size());
        assertEquals("push-token-1", instances.get(0).consumerToken);
        assertEquals("ACC_ANDROID_PROD", instances.get(0).applicationType);
        // The user is the access token stored in setUp, which shows the registration is made on
        // behalf of the signed-in user.
        assertEquals("user-token", instances.get(0).user);
        assertTrue(server.requestLog().contains("PUT /1.0/Notifications/application-instances"));
    }
}
