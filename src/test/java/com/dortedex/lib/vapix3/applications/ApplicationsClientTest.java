/*
 * Checks ApplicationsClient against a FakeDevice for its list, control and upload paths. List
 * answers are XML whose reply result decides success, while control answers are plain text where
 * "OK" succeeds and "Error: n" maps to an exception. Each test sets the fake's answer, awaits the
 * client's task and inspects the last recorded request's path, query or body.
 */
package com.dortedex.lib.vapix3.applications;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationsClientTest {
    private final ApplicationsClient client = new ApplicationsClient();
    private final FakeDevice fake = new FakeDevice();

    /**
     * The FakeDevice field initializer can throw a checked exception, so this empty constructor
     * must declare it.
     */
    public ApplicationsClientTest() throws Exception {
    }

    @After
    public void stop() {
        fake.close();
    }

    @Test
    public void listsTheInstalledApplications() throws Exception {
        // The second application has no NiceName attribute, so parsing must tolerate missing
        // optional attributes.
        fake.answer("<reply result=\"ok\"><application Name=\"VMD3\" NiceName=\"Video Motion Detection\""
                + " Status=\"Running\"/><application Name=\"RemoteAccess\" Status=\"Stopped\"/></reply>");

        Collection<VapixApplication> applications = await(client.listInstalledApplicationsAsync(fake.device(), null));

        assertEquals("/axis-cgi/applications/list.cgi", fake.lastRequest().path);
        List<String> names = new ArrayList<>();
        for (VapixApplication application : applications) {
            names.add(application.getName());
        }
        // The names keep the order of the XML, so the list prints as "[VMD3, RemoteAccess]".
        assertEquals("[VMD3, RemoteAccess]", names.toString());

        // A well-formed reply whose result is "error" still faults the task.
        fake.answer("<reply result=\"error\"><error type=\"1\"/></reply>");
        assertTrue(awaitError(client.listInstalledApplicationsAsync(fake.device(), null))
                instanceof InvalidServerResponseVapixException);
    }

    @Test
    public void controlAnswersMapToTheirExceptions() throws Exception {
        fake.answer("OK");
        await(client.startApplicationAsync(fake.device(), "VMD3", null));
        assertEquals("/axis-cgi/applications/control.cgi", fake.lastRequest().path);
        // Control requests carry the operation in the action parameter and the application name in
        // package.
        assertEquals("start", fake.lastRequest().query.get("action"));
        assertEquals("VMD3", fake.lastRequest().query.get("package"));

        // "Error: 6" from start must surface as VapixApplicationAlreadyRunningException.
        fake.answer("Error: 6");
        assertTrue(awaitError(client.startApplicationAsync(fake.device(), "VMD3", null))
                instanceof VapixApplicationAlreadyRunningException);

        // The trailing CRLF must not stop "Error: 4" from mapping to
        // VapixApplicationNotFoundException.
        fake.answer("Error: 4\r\n");
        assertTrue(awaitError(client.removeApplicationAsync(fake.device(), "RemoteAccess", null))
                instanceof VapixApplicationNotFoundException);
        assertEquals("remove", fake.lastRequest().query.get("action"));

        // "Error: 5" gets no dedicated exception here and yields the generic
        // InvalidServerResponseVapixException.
        fake.answer("Error: 5");
        assertTrue(awaitError(client.removeApplicationAsync(fake.device(), "RemoteAccess", null))
                instanceof InvalidServerResponseVapixException);
    }

    @Test
    public void uploadsThePackageAsMultipartForm() throws Exception {
        fake.answer("OK");
        byte[] eap = "EAP-PACKAGE-BYTES".getBytes(StandardCharsets.UTF_8);

        // The package is given as a stream plus its byte length.
        await(client.uploadApplicationAsync(fake.device(), new ByteArrayInputStream(eap), eap.length, null));

        FakeDevice.Request request = fake.lastRequest();
        assertEquals("POST", request.method);
        assertEquals("/axis-cgi/applications/upload.cgi", request.path);
        String contentType = request.header("Content-Type");
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        // The boundary is read from after the first '=', which in "multipart/form-data;
        // boundary=X" is the one after boundary.
        String boundary = contentType.substring(contentType.indexOf('=') + 1);
        // The body must open with the delimiter line, name the file field "packfil", put the raw
        // bytes after the blank line that ends the part headers, and close with "--boundary--".
        assertTrue(request.body.startsWith("--" + boundary + "\r\n"));
        assertTrue(request.body.contains("name=\"packfil\""));
        assertTrue(request.body.contains("\r\n\r\nEAP-PACKAGE-BYTES\r\n--" + boundary + "--"));
    }
}
