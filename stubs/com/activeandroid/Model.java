// Small replacement of ActiveAndroid's Model: a row of the class's table, saved and deleted by its Id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Returns nothing here, unlike ActiveAndroid's save, which returns the row's Id.
     */
    public final void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = ActiveAndroid.tableOf(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                String column = ActiveAndroid.columnName(field);
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    // A field holding another Model is stored here as its toString();
                    // ActiveAndroid stores that model's Id.
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = db.insert(table, null, values);
        } else {
            db.update(table, values, "Id=?", new String[]{String.valueOf(mId)});
        }
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.tableOf(getClass()), "Id=?", new String[]{String.valueOf(mId)});
    }

    /** Fills this object from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndex("Id"));
        for (Field field : ActiveAndroid.columns(getClass())) {
            int index = cursor.getColumnIndex(ActiveAndroid.columnName(field));
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(this, cursor.getInt(index) != 0);
            } else if (type == double.class || type == Double.class) {
                field.set(this, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(this, cursor.getFloat(index));
            } else {
                field.set(this, cursor.getString(index));
            }
        }
    }
}
