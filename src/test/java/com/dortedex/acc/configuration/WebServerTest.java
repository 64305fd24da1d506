/*
 * Starts the configuration web server on a free port before each test and collects whatever it
 * passes to its listener, to check which requests it rejects and that a rejected request passes
 * nothing on.
 */
package com.dortedex.acc.configuration;

import static com.dortedex.acc.configuration.ConfigurationActivityTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
    private final List<TvConfiguration> received = new ArrayList<>();
    private WebServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so the actual port is read back from
        // getListeningPort to build the base URL.
        server = new WebServer(0);
        server.setOnConfigurationReceivedListener(received::add);
        server.start();
        base = "http://127.0.0.1:" + server.getListeningPort();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void emptyConfigurationIsABadRequestAndHandsNothingOn() throws Exception {
        assertEquals("400 ", http("POST", base + "/configure", ""));
        assertTrue(received.isEmpty());
    }

    @Test
    public void otherRequestsAreNotImplemented() throws Exception {
        // A GET to /configure, a POST to another path and a GET to the root all get 501.
        assertEquals("501 ", http("GET", base + "/configure", null));
        assertEquals("501 ", http("POST", base + "/cameralist", "[]"));
        assertEquals("501 ", http("GET", base + "/", null));
        assertTrue(received.isEmpty());
    }
}
