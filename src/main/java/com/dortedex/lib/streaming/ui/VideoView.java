/*
 * Holds the latest frame bitmap and draws it centred, scaled to fit the view and multiplied by a
 * pinch zoom kept between 1 and MAX_ZOOM. The renderer's setFrame asks for a new layout only when
 * the aspect ratio changes, and onMeasure then shrinks the view to that ratio. Touch events reach
 * the scale detector first, and a second finger cancels the pending click so that a pinch does not
 * count as a tap.
 */
package com.dortedex.lib.streaming.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dortedex.lib.media.MediaHelper;

/**
 * Shows the frames a VideoPlayer's renderer draws; the view takes the frame's aspect ratio within
 * the room its parent gives, so its bounds are the picture's. Pinch zooms in.
 */
public class VideoView extends View {
    private static final float MAX_ZOOM = 4f;

    /**
     * Bitmap filtering smooths the frame when it is scaled.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private final RectF destination = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap frame;
    private float zoom = 1f;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product, e.g. zoom 3 times factor 1.5 gives 4, and a pinch out below
                // fit gives 1.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    public void setOnTapListener(final OnTapListener listener) {
        // A null listener removes the click handling.
        setOnClickListener(listener == null ? null : view -> listener.onTap());
    }

    public void resetZoomLevel() {
        zoom = 1f;
        invalidate();
    }

    /** A copy of the frame shown, or null. */
    public Bitmap getBitmap() {
        // The copy does not change when the renderer later replaces the frame.
        return frame == null ? null : frame.copy(frame.getConfig(), false);
    }

    /**
     * Saves the frame shown as an image; the listener hears how it went, on the main thread.
     */
    public void takeSnapshot(MediaHelper mediaHelper, String fileName,
                             SaveVideoSnapshotTask.SaveVideoSnapshotTaskListener listener) {
        Bitmap bitmap = getBitmap();
        // With no frame the listener hears the error at once, and no task is made.
        if (bitmap == null) {
            listener.onSaveSnapshotError();
            return;
        }
        new SaveVideoSnapshotTask(getContext(), mediaHelper, fileName, bitmap, listener).saveSnapshot();
    }

    /** Called on the main thread by the renderer; null clears the view. */
    void setFrame(Bitmap frame) {
        // Layout depends only on the aspect ratio, so 1920×1080 followed by 1280×720 just redraws;
        // null counts as 0, so the first frame and a clear both relayout.
        boolean resized = aspectRatio(frame) != aspectRatio(this.frame);
        this.frame = frame;
        if (resized) {
            requestLayout();
        }
        invalidate();
    }

    private static float aspectRatio(Bitmap frame) {
        return frame == null ? 0f : frame.getWidth() / (float) frame.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (frame != null) {
            // Fits the frame into the room measured, e.g. 1000×1000 with a 1920×1080 frame gives
            // scale 0.5208 and a 1000×563 view.
            float scale = Math.min(getMeasuredWidth() / (float) frame.getWidth(),
                    getMeasuredHeight() / (float) frame.getHeight());
            setMeasuredDimension(Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // A second finger sends the click handling a cancel copy so the pinch fires no tap; the
        // copy is recycled after use.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) {
            return;
        }
        // Zoom 1 fits; e.g. a 960×540 view, a 1920×1080 frame and zoom 2 give scale 1 and a
        // centred destination from (-480,-270) to (1440,810), so the zoom grows around the centre.
        float scale = zoom * Math.min(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
        float width = frame.getWidth() * scale;
        float height = frame.getHeight() * scale;
        destination.set((getWidth() - width) / 2, (getHeight() - height) / 2,
                (getWidth() + width) / 2, (getHeight() + height) / 2);
        canvas.drawBitmap(frame, null, destination, paint);
    }
}
