package com.dortedex.lib.vapix3;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.param.ParamClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bolts.CancellationTokenSource;
import bolts.Task;

/**
 * The request core every client shares: authentication, how answers map to errors, cancellation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VapixHttpClientTest {
    private static final String CHALLENGE = "Digest realm=\"AXIS_ACCC8E000001\", nonce=\"n0nce\", qop=\"auth\"";
    private final ParamClient paramClient = new ParamClient();
    private FakeDevice fake;

    @After
    public void stop() {
        if (fake != null) {
            fake.close();
        }
    }

    @Test
    public void answersTheDigestChallengeWithTheDevicePassword() throws Exception {
        fake = new FakeDevice().respond(request -> digestAccepted(request)
                ? new FakeDevice.Answer(200, "root.Brand.ProdNbr=P3245\n")
                : new FakeDevice.Answer(401, "", "WWW-Authenticate", CHALLENGE));

        Map<String, String> parameters = await(paramClient.getParametersAsync(fake.device(), null, "Brand.ProdNbr"));

        assertEquals("P3245", parameters.get("Brand.ProdNbr"));
        assertEquals(2, fake.requests().size());
        assertTrue(fake.lastRequest().header("Authorization").contains("username=\"root\""));
    }

    @Test
    public void postsTheBodyAgainWithTheDigestAnswer() throws Exception {
        fake = new FakeDevice().respond(request -> digestAccepted(request)
                ? new FakeDevice.Answer(200, "{\"data\":{}}")
                : new FakeDevice.Answer(401, "", "WWW-Authenticate", CHALLENGE));

        String answer = new VapixHttpClient().postText(fake.device(), "/axis-cgi/time.cgi",
                VapixHttpClient.CONTENT_TYPE_JSON, "{\"method\":\"getDateTimeInfo\"}", null);

        assertEquals("{\"data\":{}}", answer);
        assertEquals(2, fake.requests().size());
        assertEquals("{\"method\":\"getDateTimeInfo\"}", fake.lastRequest().body);
    }

    @Test
    public void refusedPasswordIsInvalidCredentials() throws Exception {
        fake = new FakeDevice().answer(new FakeDevice.Answer(401, "", "WWW-Authenticate", CHALLENGE));

        Exception error = awaitError(paramClient.getParametersAsync(fake.device(), null, "Brand.ProdNbr"));

        assertTrue(error.toString(), error instanceof InvalidCredentialsVapixException);
        assertEquals("one try without and one with the credentials", 2, fake.requests().size());
    }

    @Test
    public void forbiddenUserIsInvalidCredentials() throws Exception {
        fake = new FakeDevice().answer(new FakeDevice.Answer(403, "Forbidden"));

        Exception error = awaitError(paramClient.setParametersAsync(fake.device(), null,
                Collections.singletonMap("Time.SyncSource", "NTP")));

        assertTrue(error.toString(), error instanceof InvalidCredentialsVapixException);
    }

    @Test
    public void redirectToTheRootPasswordPageIsLockedDevice() throws Exception {
        fake = new FakeDevice().answer(new FakeDevice.Answer(302, "", "Location", "/pwdroot/pwdRoot.shtml"));

        Exception error = awaitError(paramClient.getParametersAsync(fake.device(), null, "Brand.ProdNbr"));

        assertTrue(error.toString(), error instanceof LockedDeviceVapixException);
    }

    @Test
    public void unreachableDeviceIsNoContact() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        VapixDevice device = new VapixDevice("127.0.0.1", closedPort, "root", "pass", null);

        Exception error = awaitError(paramClient.getParametersAsync(device, null, "Brand.ProdNbr"));

        assertTrue(error.toString(), error instanceof NoContactVapixException);
    }

    @Test
    public void otherStatusOrUnreadableAnswerIsInvalidServerResponse() throws Exception {
        fake = new FakeDevice().answer(new FakeDevice.Answer(500, "Internal error"));
        Exception status = awaitError(paramClient.getParametersAsync(fake.device(), null, "Brand.ProdNbr"));
        assertTrue(status.toString(), status instanceof HttpStatusVapixException);
        assertEquals(500, ((HttpStatusVapixException) status).getStatusCode());

        fake.answer("<html><body>Welcome</body></html>");
        Exception unreadable = awaitError(paramClient.getParametersAsync(fake.device(), null, "Brand.ProdNbr"));
        assertTrue(unreadable.toString(), unreadable instanceof InvalidServerResponseVapixException);
    }

    @Test
    public void cancellingDuringTheRequestCancelsTheTask() throws Exception {
        CountDownLatch received = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        fake = new FakeDevice().respond(request -> {
            received.countDown();
            release.await(10, TimeUnit.SECONDS);
            return new FakeDevice.Answer(200, "root.Brand.ProdNbr=P3245\n");
        });
        CancellationTokenSource source = new CancellationTokenSource();

        Task<Map<String, String>> task = paramClient.getParametersAsync(fake.device(), source.getToken(),
                "Brand.ProdNbr");
        assertTrue(received.await(5, TimeUnit.SECONDS));
        source.cancel();
        task.waitForCompletion();
        release.countDown();

        assertTrue(task.isCancelled());
        assertNull(task.getError());
    }

    @Test
    public void cancelledTokenSendsNothing() throws Exception {
        fake = new FakeDevice();
        CancellationTokenSource source = new CancellationTokenSource();
        source.cancel();

        Task<Map<String, String>> task = paramClient.getParametersAsync(fake.device(), source.getToken(), "Brand");
        task.waitForCompletion();

        assertTrue(task.isCancelled());
        assertTrue(fake.requests().isEmpty());
    }

    private static boolean digestAccepted(FakeDevice.Request request) {
        String authorization = request.header("Authorization");
        if (authorization == null) {
            return false;
        }
        String ha1 = VapixHttpClient.md5("root:AXIS_ACCC8E000001:pass");
        String ha2 = VapixHttpClient.md5(request.method + ":" + field(authorization, "uri"));
        String expected = VapixHttpClient.md5(ha1 + ":n0nce:" + field(authorization, "nc") + ":"
                + field(authorization, "cnonce") + ":auth:" + ha2);
        return expected.equals(field(authorization, "response"));
    }

    private static String field(String header, String name) {
        Matcher matcher = Pattern.compile(name + "=\"?([^\",]*)\"?").matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }
}
