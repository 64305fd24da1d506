/*
 * Adapts the Android checked-change callback to a shared Listener: each instance keeps the source
 * id it was built with and forwards every toggle along with that id, so one implementer can tell
 * which button changed.
 */
package com.dortedex.acc.generated.callback;

public final class OnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final Listener mListener;
    final int mSourceId;

    public OnCheckedChangeListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
        mListener._internalCallbackOnCheckedChanged(mSourceId, button, isChecked);
    }

    public static interface Listener {
        public void _internalCallbackOnCheckedChanged(int sourceId, android.widget.CompoundButton button, boolean isChecked);
    }
}
