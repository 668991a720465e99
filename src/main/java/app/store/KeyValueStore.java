/*
 * Key-value store contract with key listing, lookup, insertion that reports a boolean, and
 * removal.
 */
package app.store;

import java.util.Collection;

public interface KeyValueStore {

    Collection<String> keys();

    Object get(Object key);

    boolean put(Object key, final Object value);

    Object remove(Object key);
}
