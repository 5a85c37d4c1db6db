/*
 * Routes registration, unregistration and posting through one singleton that always uses
 * EventBus.getDefault(). register and unregister check the current state first, so repeated or
 * unmatched calls do nothing instead of reaching EventBus.
 */
package com.s.video.library.manager;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one door to the default EventBus.
 */
public class EventBusManager {

    private static EventBusManager instance;

    public static synchronized EventBusManager Instance() {
        if (instance == null) {
            instance = new EventBusManager();
        }
        return instance;
    }

    private EventBusManager() {
    }

    /**
     * Registers once; a second call for the same subscriber does nothing. The subscriber's class
     * or a superclass must have a @Subscribe method.
     */
    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        // A subscriber that was never registered is skipped here rather than passed on to
        // EventBus.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public void post(Object event) {
        // Reaches only the subscribers registered at this moment; a subscriber that registers
        // later does not get it.
        EventBus.getDefault().post(event);
    }

    /**
     * The event is also kept, and handed to a sticky subscriber that registers later.
     */
    public void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
