package org.zalvario.games.longnards.bus;

import android.content.Context;

import de.greenrobot.event.EventBus;

/**
 * The app's own event bus, beside EventBus.getDefault(): game screens stay registered on it from
 * onCreate to onDestroy.
 */
public final class BusHelper {

    private static BusHelper instance;

    private final EventBus bus = new EventBus();

    private BusHelper() {
    }

    /**
     * context is not used; one bus for the whole process, made on the first call.
     */
    public static synchronized BusHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BusHelper();
        }
        return instance;
    }

    public void register(Object subscriber) {
        // EventBus refuses a second register of the same subscriber, so resumeBus may be called on
        // every resume.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    /** Registers the subscriber again if it was dropped while in the background. */
    public void resumeBus(Object subscriber) {
        register(subscriber);
    }
}
