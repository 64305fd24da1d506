/*
 * Wraps a FileInputStream and delegates every read, skip and mark call to it, except reset, which
 * closes the current stream and reopens the file so reading restarts at byte 0. The constructor
 * opens the first stream by calling reset, so a missing file fails at construction with
 * FileNotFoundException. Any earlier mark is ignored by reset.
 */
package com.dortedex.acc.video.saveclips;

import com.dortedex.lib.log.AxisLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream for file with support for resetting to beginning of file.
 */
class ResettableFileInputStream extends InputStream {
    private InputStream underlyingStream;
    /**
     * Kept so that reset can reopen the same path as often as needed.
     */
    private File file;

    ResettableFileInputStream(File f) throws FileNotFoundException {
        super();
        file = f;
        // reset doubles as the opener; the underlying stream is still null at this point, so
        // nothing is closed first.
        reset();
    }

    @Override
    public int available() throws IOException {
        return underlyingStream.available();
    }

    @Override
    public void close() throws IOException {
        underlyingStream.close();
    }

    @Override
    public void mark(int readlimit) {
        underlyingStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return underlyingStream.markSupported();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return underlyingStream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return underlyingStream.read(buffer, byteOffset, byteCount);
    }

    @Override
    public synchronized void reset() throws FileNotFoundException {
        // A failure to close the old stream is only logged, so the reopen below still happens.
        if (underlyingStream != null) {
            try {
                underlyingStream.close();
            } catch (IOException e) {
                AxisLog.w("Failed to close stream: " + e);
            }
        }
        underlyingStream = new FileInputStream(file);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return underlyingStream.skip(byteCount);
    }

    @Override
    public int read() throws IOException {
        return underlyingStream.read();
    }
}
