/*
 * Keeps a one-shot cancel flag with listeners. The first cancel() notifies each registered
 * listener once and then drops them all. A listener added after cancellation is called at once and
 * is never stored.
 */
package com.dortedex.lib.remoteaccess.async;

import com.dortedex.lib.log.AxisLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskCancellation {
    private List<OnCancelListener> listeners;
    private boolean cancel;

    public TaskCancellation() {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener that calls removeListener
        // inside onCancel, as BonjourDiscovery.stop() does, does not disturb notifyCancel's loop.
        listeners = new CopyOnWriteArrayList<>();
    }

    private synchronized void notifyCancel() {
        for (OnCancelListener listener : listeners) {
            listener.onCancel();
        }
        // Clearing the list means each listener fires at most once, even if it is added again
        // later.
        listeners.clear();
    }

    public synchronized void addListener(OnCancelListener onCancelListener) {
        if (cancel) {
            onCancelListener.onCancel();
        } else {
            listeners.add(onCancelListener);
        }
    }

    public synchronized void cancel() {
        if (cancel) { // Means that the cancellation has already been notified to the listeners.
            return;
        }
        AxisLog.v("cancel()");
        cancel = true;
        notifyCancel();
    }

    public synchronized boolean isCancelled() {
        return cancel;
    }

    public synchronized void removeListener(OnCancelListener onCancelListener) {
        listeners.remove(onCancelListener);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
