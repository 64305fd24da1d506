/*
 * Reads ACAP files bundled in the app's assets through the application context's AssetManager,
 * either as an open stream or as a byte length.
 */
package com.dortedex.acc.setup.installation.acap;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.dortedex.acc.AccApplication;

import java.io.IOException;
import java.io.InputStream;

public class AcapAsset {
    private final AssetManager assetManager;

    public AcapAsset() {
        assetManager = AccApplication.getContext().getAssets();
    }

    public InputStream getAcap(String fileName) throws IOException {
        return assetManager.open(fileName);
    }

    public long getAcapSize(String fileName) throws IOException {
        // openFd only works for assets stored uncompressed and throws otherwise; the descriptor is
        // closed in finally, so only the length is kept.
        AssetFileDescriptor descriptor = assetManager.openFd(fileName);
        try {
            return descriptor.getLength();
        } finally {
            descriptor.close();
        }
    }
}
