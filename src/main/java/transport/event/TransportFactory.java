/*
 * Hands out an EventSender for a given name, payload class, Encoding and Transformer from T to
 * bytes.
 */
package transport.event;

public interface TransportFactory {
    <T> EventSender<T> getTransport(String str, Class<T> cls, Encoding encoding, Transformer<T, byte[]> transformer);

}
