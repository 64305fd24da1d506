/*
 * Relays touch events to a shared Listener, tagged with the instance's source id.
 */
package com.dortedex.acc.generated.callback;

public final class OnTouchListener implements android.view.View.OnTouchListener {
    final Listener mListener;
    final int mSourceId;

    public OnTouchListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public boolean onTouch(android.view.View view, android.view.MotionEvent event) {
        // The listener's boolean is returned unchanged, so it alone decides whether Android treats
        // the touch as consumed.
        return mListener._internalCallbackOnTouch(mSourceId, view, event);
    }

    public static interface Listener {
        public boolean _internalCallbackOnTouch(int sourceId, android.view.View view, android.view.MotionEvent event);
    }
}
