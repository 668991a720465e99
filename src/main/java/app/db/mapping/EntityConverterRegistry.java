/*
 * Looks up converters that map entity classes and single field types to and from Android Cursor
 * rows and ContentValues, building each on first request and caching it for later calls. Each
 * lookup tries the shared cache first, then a per-thread map of placeholders for converters still
 * being built on the current thread, then the registered factories in order, keeping the first
 * non-null result. A placeholder is registered before the factories run, so a factory that asks
 * for the same type again during its build gets a delegating converter that starts forwarding once
 * the real one is set. The outermost lookup on a thread creates the thread-local map and removes
 * it when it returns or throws.
 */
package app.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import convert.EntityConverter;
import convert.EntityConverterProvider;
import convert.FieldConverter;
import convert.FieldConverterProvider;
import storage.Settings;

public class EntityConverterRegistry {

    /**
     * Tried in insertion order and the first factory returning non-null wins, so the factories
     * added in the constructor are asked in the order they were added.
     */
    private List<FieldConverterProvider> fieldFactories = new ArrayList<>(256);
    private List<EntityConverterProvider> entityFactories = new ArrayList<>(64);

    // converters still being built on this thread; recursive lookups get these placeholders
    private final ThreadLocal<Map<Type, DelegatingFieldConverter<?>>> fieldInProgress = new ThreadLocal<Map<Type, DelegatingFieldConverter<?>>>();
    /**
     * Keyed by entity class; getFieldConverter also reads it to tell whether an entity converter
     * is still being built on this thread.
     */
    private final ThreadLocal<Map<Class<?>, EntityConverter<?>>> pendingEntityConverters = new ThreadLocal<Map<Class<?>, EntityConverter<?>>>();

    /**
     * Filled only with real converters returned by a factory, never with placeholders, so a hit in
     * either cache is ready to use.
     */
    private Map<Class<?>, EntityConverter<?>> entityConverters = new HashMap<>(128);
    private Map<Type, FieldConverter<?>> fieldConverters = new HashMap<>(128);

    private Settings settings;

    public EntityConverterRegistry(Settings settings) {
        this.settings = settings;
        // The entity factory is handed this registry itself; the field factories below are asked
        // in the order they are added.
        this.entityFactories.add(new EntityConverterFactory(this));
        this.fieldFactories.add(new PrimitiveConverterFactory());
        this.fieldFactories.add(new EnumConverterFactory());
        this.fieldFactories.add(new EntityReferenceFactory());
    }

    @SuppressWarnings("unchecked")
    public <T> FieldConverter<T> getFieldConverter(Type fieldType) throws IllegalArgumentException {
        if (fieldConverters.containsKey(fieldType)) {
            return (FieldConverter<T>) fieldConverters.get(fieldType);
        }

        // True only for the outermost lookup on this thread, which created the map and so must
        // remove it in the finally block; nested lookups leave it in place.
        boolean refreshThreadLocalMap = false;
        Map<Type, DelegatingFieldConverter<?>> threadLocalMap = fieldInProgress.get();

        if (threadLocalMap == null) {
            refreshThreadLocalMap = true;
            threadLocalMap = new HashMap<>(16);
            fieldInProgress.set(threadLocalMap);
        }

        // A nested request for a type already being built returns its placeholder, which throws
        // IllegalStateException until setDelegate runs once a factory has produced the real
        // converter.
        if (threadLocalMap.containsKey(fieldType)) {
            DelegatingFieldConverter<?> delegatingConverter = threadLocalMap.get(fieldType);
            // an entity type whose entity converter is still pending gets a fresh field converter
            if (!(fieldType instanceof Class) || !settings.isEntity((Class<?>) fieldType)
                    || !pendingEntityConverters.get().containsKey(fieldType)) {
                // For an entity class whose entity converter is pending, control falls through and
                // a new placeholder replaces the old one in the map before the factories run
                // again.
                return (FieldConverter<T>) delegatingConverter;
            }
        }

        try {
            // Registered before any factory runs so that a recursive lookup of fieldType finds it
            // instead of recursing without end.
            DelegatingFieldConverter<T> delegatingConverter = new DelegatingFieldConverter<T>();
            threadLocalMap.put(fieldType, delegatingConverter);
            for (FieldConverterProvider factory : fieldFactories) {
                FieldConverter<T> converter = (FieldConverter<T>) factory.create(settings, fieldType);
                if (converter != null) {
                    // The delegate is set first so every placeholder handed out during the build
                    // forwards to this converter; a second setDelegate on the same placeholder
                    // throws AssertionError.
                    delegatingConverter.setDelegate(converter);
                    fieldConverters.put(fieldType, converter);
                    return converter;
                }
            }
            // Reached when every factory returned null; the finally block still clears the
            // placeholder, so a later call retries from scratch.
            throw new IllegalArgumentException("Cannot convert field of type" + fieldType);
        } finally {
            // Runs on success and on failure, so no placeholder outlives its lookup; a successful
            // type is found in the cache on later calls.
            threadLocalMap.remove(fieldType);
            if (refreshThreadLocalMap) {
                fieldInProgress.remove();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> EntityConverter<T> getEntityConverter(Class<T> entityType) throws IllegalArgumentException {
        Map<Class<?>, EntityConverter<?>> objectStream;
        if (entityConverters.containsKey(entityType)) {
            return (EntityConverter<T>) entityConverters.get(entityType);
        }

        boolean refreshThreadLocalMap = false;
        objectStream = pendingEntityConverters.get();

        if (objectStream == null) {
            refreshThreadLocalMap = true;
            objectStream = new HashMap<>(16);
            pendingEntityConverters.set(objectStream);
        }

        // Mirrors the field path: an entity already being built on this thread gets its
        // placeholder rather than a second build.
        if (objectStream.containsKey(entityType)) {
            return (EntityConverter<T>) objectStream.get(entityType);
        }

        try {
            DelegatingEntityConverter<T> entityConverter = new DelegatingEntityConverter<>();
            objectStream.put(entityType, entityConverter);
            for (EntityConverterProvider factory : entityFactories) {
                EntityConverter<T> converter = factory.create(this.settings, entityType);
                if (converter != null) {
                    entityConverter.setDelegate(converter);
                    entityConverters.put(entityType, converter);
                    return converter;
                }
            }
            // No entity factory accepted the class; nothing is cached, so the next call asks the
            // factories again.
            throw new IllegalArgumentException("Cannot convert entity of type " + entityType);
        } finally {
            objectStream.remove(entityType);
            if (refreshThreadLocalMap) {
                pendingEntityConverters.remove();
            }
        }
    }

    /**
     * Forwards every call to a delegate that can be set exactly once; until then each method
     * throws IllegalStateException, so a placeholder must not be used before its lookup completes.
     */
    private static class DelegatingEntityConverter<T> implements EntityConverter<T> {

        private EntityConverter<T> delegate;

        private DelegatingEntityConverter() {
        }

        void setDelegate(EntityConverter<T> delegate) {
            if (this.delegate != null) throw new AssertionError();
            this.delegate = delegate;
        }

        @Override
        public String getTable() {
            if (delegate == null) throw new IllegalStateException();
            return delegate.getTable();
        }

        @Override
        public List<EntityConverter.Column> getColumns() {
            if (delegate == null) throw new IllegalStateException();
            return delegate.getColumns();
        }

        @Override
        public void setId(Long id, T entity) {
            if (delegate == null) throw new IllegalStateException();
            delegate.setId(id, entity);
        }

        @Override
        public T fromCursor(Cursor cursor) {
            if (delegate == null) throw new IllegalStateException();
            return delegate.fromCursor(cursor);
        }

        @Override
        public void toValues(T entity, ContentValues values) {
            if (delegate == null) throw new IllegalStateException();
            delegate.toValues(entity, values);
        }

        @Override
        public Long getId(T entity) {
            if (delegate == null) throw new IllegalStateException();
            return delegate.getId(entity);
        }
    }

    /**
     * Same one-shot forwarding as DelegatingEntityConverter, for field converters.
     */
    private static class DelegatingFieldConverter<T> implements FieldConverter<T> {

        private FieldConverter<T> delegate;

        private DelegatingFieldConverter() {
        }

        void setDelegate(FieldConverter<T> delegate) {
            if (this.delegate != null) throw new AssertionError();
            this.delegate = delegate;
        }

        @Override
        public T fromCursorValue(Cursor cursor, int index) {
            if (delegate == null) throw new IllegalStateException();
            return delegate.fromCursorValue(cursor, index);
        }

        @Override
        public void toContentValue(T object, String name, ContentValues values) {
            if (delegate == null) throw new IllegalStateException();
            delegate.toContentValue(object, name, values);
        }

        @Override
        public int getColumnType() {
            if (delegate == null) throw new IllegalStateException();
            return delegate.getColumnType();
        }
    }
}
