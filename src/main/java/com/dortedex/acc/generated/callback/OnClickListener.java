/*
 * Forwards each click to a shared Listener together with the source id fixed at construction, so
 * one handler can serve many views and tell them apart by id.
 */
package com.dortedex.acc.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View view) {
        mListener._internalCallbackOnClick(mSourceId, view);
    }

    public static interface Listener {
        public void _internalCallbackOnClick(int sourceId, android.view.View view);
    }
}
