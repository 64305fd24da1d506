package com.dortedex.lib.vapix3.timebox.xml.recording.list1;

/**
 * The video of a recording: MIME type (e.g. "video/x-h264"), size and frame rate as the device
 * writes it ("15" or "30000:1001").
 */
public class Video {
    private final String mimetype;
    private final int width;
    private final int height;
    private final String framerate;

    public Video(String mimetype, int width, int height, String framerate) {
        this.mimetype = mimetype;
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    public String getMimetype() {
        return mimetype;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFramerate() {
        return framerate;
    }
}
