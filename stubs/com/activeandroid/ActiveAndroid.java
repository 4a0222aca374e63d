// Small replacement of ActiveAndroid: one SQLite database, tables made from the Model classes on first use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        created.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
            // Empty here, whereas ActiveAndroid's own helper creates the model tables in onCreate.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** The table name of a Model class, its table created if this database lacks it. */
    public static synchronized String tableOf(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        String name = table != null ? table.name() : type.getSimpleName();
        if (!created.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(columnName(field)).append(' ').append(sqlType(field.getType()));
            }
            SQLiteDatabase db = getDatabase();
            db.execSQL(sql.append(')').toString());
            if (!db.inTransaction()) {
                created.add(type); // made inside a transaction, the table may yet be rolled back
            }
        }
        return name;
    }

    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.length() > 0 ? name : field.getName();
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
