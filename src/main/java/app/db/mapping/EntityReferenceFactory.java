/*
 * Supplies field converters for fields whose type is an entity class, storing only the referenced
 * entity's id in the column. Reading creates a fresh instance and sets just its id, so its other
 * fields keep their default values. Non-Class types and non-entity classes get null, so the
 * registry moves on to its next factory.
 */
package app.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Type;

import convert.EntityConverter;
import convert.FieldConverter;
import convert.FieldConverterProvider;
import storage.Settings;

public class EntityReferenceFactory implements FieldConverterProvider {

    private static class EntityReferenceConverter implements FieldConverter<Object> {

        private final Class<Object> entityClass;
        private final EntityConverter<Object> entityConverter;

        @SuppressWarnings("unchecked")
        public EntityReferenceConverter(Class<Object> entityClass, EntityConverter<?> entityConverter) {
            this.entityConverter = (EntityConverter<Object>) entityConverter;
            this.entityClass = entityClass;
        }

        @Override
        public Object fromCursorValue(Cursor cursor, int index) {
            long id = cursor.getLong(index);
            Object entity;
            try {
                // Needs an accessible no-argument constructor; either reflection failure is
                // rethrown wrapped in a RuntimeException.
                entity = entityClass.newInstance();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
            entityConverter.setId(Long.valueOf(id), entity);
            return entity;
        }

        @Override
        public void toContentValue(Object entity, String name, ContentValues values) {
            // The stored value is the id reported by the referenced entity's own converter, which
            // comes from Settings, not from the registry.
            values.put(name, entityConverter.getId(entity));
        }

        @Override
        public int getColumnType() {
            return 2;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public FieldConverter<?> create(Settings settings, Type fieldType) {
        if (!(fieldType instanceof Class<?>)) return null;
        Class<?> type = (Class<?>) fieldType;
        if (settings.isEntity(type)) {
            return new EntityReferenceConverter((Class<Object>) type, settings.getEntityConverter(type));
        } else {
            return null;
        }
    }
}
