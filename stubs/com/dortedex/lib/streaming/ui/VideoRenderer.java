/*
 * Stand-in for the video renderer. The real renderer decodes the stream's video and draws every
 * frame in the VideoView; this one decodes nothing and, once the stream is up, shows a placeholder
 * frame: a solid-colour bitmap, in the stream's aspect ratio, with the stream's name.
 */
package com.dortedex.lib.streaming.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.dortedex.lib.media.data.Resolution;

public class VideoRenderer {
    private static final int FRAME_WIDTH = 320;

    private final VideoView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoRenderer(VideoView view) {
        this.view = view;
    }

    /** Shows the placeholder frame of a stream that is up. */
    public void show(String streamName, Resolution resolution) {
        int height = resolution == null || resolution.getWidth() <= 0 ? FRAME_WIDTH * 9 / 16
                : Math.max(1, FRAME_WIDTH * resolution.getHeight() / resolution.getWidth());
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.HSVToColor(new float[]{(streamName.hashCode() & 0xffff) % 360, 0.5f, 0.6f}));
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(24);
        text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(streamName, FRAME_WIDTH / 2f, height / 2f, text);
        mainHandler.post(() -> view.setFrame(frame));
    }

    public void clear() {
        mainHandler.post(() -> view.setFrame(null));
    }
}
