/*
 * Contract for sending one Event and reporting the outcome through a datatransport
 * TransportScheduleCallback.
 */
package transport.event;

public interface EventSender<T> {
    void send(Event<T> event, com.google.android.datatransport.TransportScheduleCallback callback);
}
