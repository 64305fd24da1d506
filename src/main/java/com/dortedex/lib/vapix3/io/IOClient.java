/*
 * Sends one port.cgi action that runs a pulse scheme on an I/O port and checks the device's text
 * answer, as a background bolts task.
 */
package com.dortedex.lib.vapix3.io;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.VapixTextAnswer;

import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Drives the device's I/O ports (/axis-cgi/io/port.cgi).
 */
public class IOClient {
    private static final String PATH = "/axis-cgi/io/port.cgi";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * GET port.cgi?action=&lt;port&gt;:&lt;scheme&gt;, e.g. action=1:/7000\ (URL-encoded), with the port
     * numbered from 1; the device runs the scheme and answers "OK".
     */
    public Task<Void> portAction(final int port, final VapixIOPortActionPulseScheme scheme, final VapixDevice device,
                                 final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Port and scheme are joined as port:scheme and URL-encoded together, so the slash
                // and backslash survive the query; the port is sent as given, so callers pass the
                // 1-based number.
                String answer = httpClient.getText(device,
                        PATH + "?action=" + VapixHttpClient.encode(port + ":" + scheme.getScheme()), cancellationToken);
                // The task ends with null only after requireOk has checked the answer text.
                VapixTextAnswer.requireOk(answer, device, "Port action");
                return null;
            }
        }, cancellationToken);
    }
}
