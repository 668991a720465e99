package transport.event;

public interface EventSender<T> {
    /**
     * Sends a single event together with the given callback object.
     */
    void send(Event<T> event, com.google.firebase.crashlytics.internal.send.C86YSX callback);
}
