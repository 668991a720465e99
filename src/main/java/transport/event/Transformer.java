/*
 * Generic type with no methods; TransportFactory uses it to type a conversion from T to byte
 * arrays.
 */
package transport.event;

public interface Transformer<T, U> {
}
