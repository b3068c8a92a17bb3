// Stand-in for ActiveAndroid, which no package registry serves: only the members the app calls,
// on real SQLite. A model's table is made from its @Table and @Column annotations when first used,
// with ActiveAndroid's id column Id; the columns hold text, which is all the app's models have.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it once it has an id, and returns the id. */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                values.put(field.getAnnotation(Column.class).name(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // ActiveAndroid also notifies content observers after writing; this stub does not.
        if (mId == null) mId = ActiveAndroid.database.insert(table(getClass()), null, values);
        else ActiveAndroid.database.update(table(getClass()), values, "Id = ?", new String[]{mId.toString()});
        return mId;
    }

    public final void delete() {
        ActiveAndroid.database.delete(table(getClass()), "Id = ?", new String[]{mId.toString()});
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        List<T> found = query(type, "Id = ?", new String[]{String.valueOf(id)}, null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The rows that the selection finds, in the given order, as models; what Select runs. */
    public static <T extends Model> List<T> query(Class<T> type, String selection, String[] args, String orderBy, String limit) {
        List<T> models = new ArrayList<>();
        Cursor cursor = ActiveAndroid.database.query(table(type), null, selection, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                // A new instance every time, where ActiveAndroid hands back its cached instance
                // for an id already loaded.
                T model = type.newInstance();
                ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : columns(type)) {
                    field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name())));
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    private static String table(Class<?> type) {
        String table = type.getAnnotation(Table.class).name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            sql.append(", ").append(field.getAnnotation(Column.class).name()).append(" TEXT");
        }
        ActiveAndroid.database.execSQL(sql.append(")").toString());
        return table;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }
}
