/*
 * Turns touches on a transparent overlay into camera commands sent through a PtzCommunicator.
 * While active, every event goes to a scale detector and, unless a pinch is in progress, to a tap
 * detector. A tap inside the control area sends a centre command, with the point relative to that
 * area. A finished pinch sends its accumulated scale less one as a zoom. The control area and
 * communicator are set from outside; until then, taps do nothing and no commands go out.
 */
package com.dortedex.lib.ptz;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;

/**
 * A see-through layer over the video that steers the camera while active: a tap centres the
 * camera on the tapped point, a pinch zooms. Only touches within the control area (the video's
 * bounds) count; while inactive, touches pass through.
 */
public class PtzView extends View {
    /**
     * Empty until resizeControlView is called, and an empty Rect contains no point, so taps before
     * that are ignored.
     */
    private final Rect controlArea = new Rect();
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    private PtzCommunicator ptzCommunicator;
    private boolean controlViewActive;
    /**
     * Product of every scale factor in the current pinch, reset to 1 when a pinch begins.
     */
    private float pinchScale = 1f;

    public PtzView(Context context) {
        this(context, null);
    }

    public PtzView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Rect.contains excludes the right and bottom edges, and the float coordinates are
                // truncated to ints before the test.
                if (controlArea.contains((int) e.getX(), (int) e.getY()) && ptzCommunicator != null) {
                    // With the area at left 100 and top 50, a tap at (160, 80) sends the point
                    // (60, 30), along with the area's width and height as the shown size.
                    ptzCommunicator.executePtzCenterCommand(new PtzCenterCommand(
                            new PtzPoint(e.getX() - controlArea.left, e.getY() - controlArea.top),
                            new PtzSize(controlArea.width(), controlArea.height())));
                }
                // Consumes the tap even when it lies outside the area or no communicator is set.
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinchScale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Steps of 1.1 and then 1.2 leave 1.32.
                pinchScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (ptzCommunicator != null) {
                    // A pinch to 1.32 sends 0.32, and one to half size sends -0.5; with no
                    // communicator, the pinch is dropped.
                    ptzCommunicator.executePtzZoomCommand(new PtzZoomCommand(pinchScale - 1f));
                }
            }
        });
    }

    public void setPtzCommunicator(PtzCommunicator ptzCommunicator) {
        this.ptzCommunicator = ptzCommunicator;
    }

    public void setControlViewActive(boolean active) {
        controlViewActive = active;
    }

    /** The video's bounds within this view. */
    public void resizeControlView(int left, int top, int right, int bottom) {
        controlArea.set(left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views beneath while PTZ control is off.
        if (!controlViewActive) {
            return false;
        }
        // The scale detector sees every event, so it can tell when a second finger starts a pinch.
        scaleDetector.onTouchEvent(event);
        // Taps are checked only outside a pinch, so a two-finger zoom does not also centre the
        // camera.
        if (!scaleDetector.isInProgress()) {
            tapDetector.onTouchEvent(event);
        }
        return true;
    }
}
