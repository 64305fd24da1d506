/*
 * Process-wide publish/subscribe hub keyed by ApplicationEvent. Data published while an event has
 * no listeners is held back, replayed to that event's listeners as soon as one subscribes, and
 * then dropped. All public methods synchronize on the class, so subscribing, unsubscribing,
 * publishing and replay never interleave across threads.
 */
package com.dortedex.acc;

import com.dortedex.acc.enums.ApplicationEvent;
import com.dortedex.acc.interfaces.ApplicationEventListener;
import com.dortedex.lib.log.AxisLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationEventBroker {
    /**
     * Shared placeholder to pass as data for events that carry none.
     */
    public static final Object emptyArgument = new Object();
    private static HashMap<ApplicationEvent, CopyOnWriteArrayList<ApplicationEventListener>> listeners = new HashMap<>();
    private static HashMap<ApplicationEvent, List<Object>> unpublishedEvents = new HashMap<>();

    /**
     * The same listener subscribed twice is stored twice and receives each event twice;
     * unsubscribe removes one entry per call.
     */
    public static synchronized void subscribe(ApplicationEvent applicationEvent, ApplicationEventListener applicationEventListener) {
        CopyOnWriteArrayList<ApplicationEventListener> eventListeners = listeners.get(applicationEvent);
        if (eventListeners == null) {
            eventListeners = new CopyOnWriteArrayList<>();
            listeners.put(applicationEvent, eventListeners);
        }
        eventListeners.add(applicationEventListener);
        AxisLog.d("Listener: " + applicationEventListener.toString() + " subscribed the event: " + applicationEvent);
        sendCachedEvents(applicationEvent);
    }

    public static synchronized void unsubscribe(ApplicationEvent applicationEvent, ApplicationEventListener applicationEventListener) {
        CopyOnWriteArrayList<ApplicationEventListener> eventListeners = listeners.get(applicationEvent);
        if (eventListeners != null) {
            eventListeners.remove(applicationEventListener);
            AxisLog.d("Listener: " + applicationEventListener.toString() + " unsubscribed the event: " + applicationEvent);
        }
    }

    /**
     * Calls listeners in subscription order on the caller's thread and returns how many are
     * registered after delivery; 0 means the data was cached instead. Iterating a
     * CopyOnWriteArrayList walks a snapshot, so a listener may unsubscribe during onEvent without
     * breaking the loop.
     */
    public static synchronized int notify(ApplicationEvent applicationEvent, Object data) {
        CopyOnWriteArrayList<ApplicationEventListener> eventListeners = listeners.get(applicationEvent);
        if (eventListeners != null && !eventListeners.isEmpty()) {
            Iterator<ApplicationEventListener> it = eventListeners.iterator();
            while (it.hasNext()) {
                it.next().onEvent(applicationEvent, data);
            }
            return eventListeners.size();
        }
        AxisLog.d("Currently no event listeners for: " + applicationEvent);
        cacheEvent(applicationEvent, data);
        return 0;
    }

    /**
     * Drops cached events only; subscriptions stay in place.
     */
    public static synchronized void clear() {
        unpublishedEvents.clear();
    }

    /**
     * Reached only from notify, which already holds the class lock.
     */
    private static void cacheEvent(ApplicationEvent applicationEvent, Object data) {
        List<Object> list = unpublishedEvents.get(applicationEvent);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            unpublishedEvents.put(applicationEvent, list);
        }
        list.add(data);
    }

    /**
     * Runs while subscribe holds the lock. Every cached item goes through notify and reaches all
     * current listeners of the event, including the new one, before the cache list is emptied.
     */
    private static synchronized void sendCachedEvents(ApplicationEvent applicationEvent) {
        List<Object> list = unpublishedEvents.get(applicationEvent);
        if (list != null) {
            for (Object data : list) {
                notify(applicationEvent, data);
            }
            list.clear();
        }
    }
}
