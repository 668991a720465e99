/*
 * Supplies field converters for enum-typed fields, storing each constant by its name and reading
 * it back with Enum.valueOf. create also accepts a parameterized Enum<X> type by unwrapping it to
 * X; anything that is not then an enum class gets null.
 */
package app.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import convert.FieldConverter;
import convert.FieldConverterProvider;
import storage.Settings;

public class EnumConverterFactory implements FieldConverterProvider {

    private static class EnumConverter<E extends Enum> implements FieldConverter<E> {

        private final Class<E> enumClass;

        public EnumConverter(Class<E> enumClass) {
            this.enumClass = enumClass;
        }

        @Override
        public E fromCursorValue(Cursor cursor, int index) {
            String name = cursor.getString(index);
            // A stored name that matches no constant throws IllegalArgumentException, and a null
            // name makes valueOf throw NullPointerException.
            return (E) Enum.valueOf(enumClass, name);
        }

        @Override
        public void toContentValue(E object, String name, ContentValues values) {
            // Writes name(), which round-trips through Enum.valueOf even for constants that
            // override toString.
            String enumValue = object.name();
            values.put(name, enumValue);
        }

        @Override
        public int getColumnType() {
            return 1;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public FieldConverter<?> create(Settings settings, Type fieldType) {
        if (fieldType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) fieldType;
            if (parameterizedType.getRawType() == Enum.class) {
                // Example: a field declared as Enum<Color> is handled as Color.class from here on.
                fieldType = parameterizedType.getActualTypeArguments()[0];
            }
        }
        if (!(fieldType instanceof Class<?>)) return null;
        Class<?> type = (Class<?>) fieldType;
        if (type.isEnum()) {
            return new EnumConverter<>((Class<Enum>) type);
        } else {
            return null;
        }
    }
}
