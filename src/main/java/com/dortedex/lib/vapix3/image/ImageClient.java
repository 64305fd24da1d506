/*
 * Builds an image.cgi request for one camera, optionally with a resolution, and fetches the JPEG
 * bytes as a background bolts task.
 */
package com.dortedex.lib.vapix3.image;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;

import java.util.Locale;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Fetches JPEG snapshots from a device (/axis-cgi/jpg/image.cgi).
 */
public class ImageClient {
    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * @param videoSource the 0-based video source; the device numbers its cameras from 1.
     */
    public Task<byte[]> getSnapshotAsync(final VapixDevice device, final SnapshotOptions options,
                                         final int videoSource, final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                // Turns the 0-based source into the device's 1-based camera number: videoSource 0
                // gives camera=1.
                StringBuilder path = new StringBuilder("/axis-cgi/jpg/image.cgi?camera=").append(videoSource + 1);
                // A null resolution sends no parameter, so the device uses its default; 640x480
                // appends &resolution=640x480, formatted with Locale.US so the digits stay ASCII.
                if (options.getResolution() != null) {
                    path.append(String.format(Locale.US, "&resolution=%dx%d",
                            options.getResolution().getWidth(), options.getResolution().getHeight()));
                }
                return httpClient.get(device, path.toString(), cancellationToken);
            }
        }, cancellationToken);
    }
}
