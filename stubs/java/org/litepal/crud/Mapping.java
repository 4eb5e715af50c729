/*
 * Part of the stand-in for the LitePal ORM (org.litepal), written from this app's calls; not the
 * library's code. Maps model classes to SQLite tables by reflection:
 * - the classes listed in assets/litepal.xml (<dbname>, <version>, <list><mapping class=.../>) are mapped;
 * - a table per class, named after the class's simple name, with an auto "id" column;
 * - a column per non-static, non-transient field of a simple type (int, long, short, float, double,
 *   boolean, their boxed forms, String, Date, byte[]), named as the field in lower case; a field
 *   named "id" holds the row id instead;
 * - the database is opened on first use for the application context given to LitePal.initialize,
 *   and each table is created the first time its class is used.
 * Conditions are the callers' where clauses, with their '?' arguments passed as SQL parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Keeps one static SQLite store per application context. Each of save, query, delete and update
 * calls database first, which opens the helper on first use and creates the class's table the
 * first time that class is used, so LitePal.initialize must run before any of them. Field lists
 * are cached per class by reflection.
 */
public final class Mapping {

    private static final String ID = "id";

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static Set<String> mappedClasses;
    private static final Set<Class<?>> createdTables = new HashSet<>();
    private static final Map<Class<?>, Field[]> columnsByClass = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Field> idFieldByClass = new ConcurrentHashMap<>();

    private Mapping() {
    }

    /** Binds the store to the context's application; a new application gets its own database. */
    public static synchronized void use(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == appContext) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        appContext = app;
        helper = null;
        mappedClasses = null;
        createdTables.clear();
    }

    /** All rows of the class matching the conditions (all rows when none), in id order. */
    public static <T> List<T> query(Class<T> modelClass, String[] conditions, String limit) {
        SQLiteDatabase db = database(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(modelClass.getSimpleName(), null, clause(conditions),
                arguments(conditions), null, null, ID + " asc", limit)) {
            while (cursor.moveToNext()) {
                result.add(read(modelClass, cursor));
            }
        }
        return result;
    }

    public static int delete(Class<?> modelClass, String[] conditions) {
        return database(modelClass).delete(modelClass.getSimpleName(), clause(conditions), arguments(conditions));
    }

    public static int update(Class<?> modelClass, ContentValues values, String[] conditions) {
        return database(modelClass).update(modelClass.getSimpleName(), values, clause(conditions),
                arguments(conditions));
    }

    static boolean save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = database(modelClass);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(modelClass)) {
                put(values, column(field), field.get(model));
            }
            if (model.fieldsToSetToDefault != null) {
                for (String name : model.fieldsToSetToDefault) {
                    for (Field field : columns(modelClass)) {
                        if (field.getName().equalsIgnoreCase(name)) {
                            put(values, column(field), defaultValue(field.getType()));
                        }
                    }
                }
                model.fieldsToSetToDefault.clear();
            }
            String table = modelClass.getSimpleName();
            if (model.baseObjId > 0) {
                return db.update(table, values, ID + " = ?", new String[]{String.valueOf(model.baseObjId)}) > 0;
            }
            long rowId = db.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            model.baseObjId = rowId;
            setIdField(model, rowId);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] arguments(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (appContext == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        if (helper == null) {
            Document config = readConfig();
            Element dbname = (Element) config.getElementsByTagName("dbname").item(0);
            Element version = (Element) config.getElementsByTagName("version").item(0);
            String name = dbname.getAttribute("value");
            if (!name.endsWith(".db")) {
                name = name + ".db";
            }
            mappedClasses = new HashSet<>();
            NodeList mappings = config.getElementsByTagName("mapping");
            for (int i = 0; i < mappings.getLength(); i++) {
                mappedClasses.add(((Element) mappings.item(i)).getAttribute("class"));
            }
            helper = new SQLiteOpenHelper(appContext, name, null, Integer.parseInt(version.getAttribute("value"))) {
                // Unlike LitePal, which creates the tables of all mapped classes when the database
                // is created, this stub leaves onCreate empty and creates each table only when
                // database is first called for its class.
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created when their class is first used.
                }

                // Unlike LitePal, which updates the mapped tables to match the models when the
                // version in litepal.xml rises, this stub's onUpgrade does nothing. A raised
                // version therefore adds no columns for new fields, and a table that already
                // exists keeps its old columns.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Only version 1 exists.
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!createdTables.contains(modelClass)) {
            if (!mappedClasses.contains(modelClass.getName())) {
                throw new IllegalArgumentException(modelClass.getName() + " is not listed in assets/litepal.xml");
            }
            StringBuilder sql = new StringBuilder("create table if not exists ")
                    .append(modelClass.getSimpleName())
                    .append(" (" + ID + " integer primary key autoincrement");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(column(field)).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            createdTables.add(modelClass);
        }
        return db;
    }

    private static Document readConfig() {
        try (InputStream in = appContext.getAssets().open("litepal.xml")) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
    }

    /** The mapped fields of the class and its superclasses below LitePalSupport, superclass first. */
    private static Field[] columns(Class<?> modelClass) {
        Field[] cached = columnsByClass.get(modelClass);
        if (cached != null) {
            return cached;
        }
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getName().equalsIgnoreCase(ID)) {
                    idFieldByClass.put(modelClass, field);
                } else {
                    fields.add(field);
                }
            }
        }
        cached = fields.toArray(new Field[0]);
        columnsByClass.put(modelClass, cached);
        return cached;
    }

    private static String column(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        if (type == String.class) {
            return "text";
        }
        if (type == byte[].class) {
            return "blob";
        }
        return null;
    }

    /** What a field of the type holds before anything is set: 0, false or null. */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == char.class) {
            return (char) 0;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return null;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    private static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            T model = newInstance(modelClass);
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(column(field));
                if (index < 0 || cursor.isNull(index)) {
                    if (!field.getType().isPrimitive()) {
                        field.set(model, null);
                    }
                    continue;
                }
                field.set(model, value(field.getType(), cursor, index));
            }
            long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
            ((LitePalSupport) model).baseObjId = rowId;
            setIdField(model, rowId);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName() + " from its row", e);
        }
    }

    private static Object value(Class<?> type, Cursor cursor, int index) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }

    private static void setIdField(Object model, long rowId) throws IllegalAccessException {
        Field idField = idFieldByClass.get(model.getClass());
        if (idField == null) {
            return;
        }
        Class<?> type = idField.getType();
        if (type == long.class || type == Long.class) {
            idField.set(model, rowId);
        } else if (type == int.class || type == Integer.class) {
            idField.set(model, (int) rowId);
        } else if (type == String.class) {
            idField.set(model, String.valueOf(rowId));
        }
    }

    /**
     * Builds an empty model through its constructor with the fewest parameters (some models have
     * none without parameters), passing 0, false or null; the row's values are set afterwards.
     */
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?> chosen = null;
        for (Constructor<?> constructor : modelClass.getDeclaredConstructors()) {
            if (chosen == null || constructor.getParameterCount() < chosen.getParameterCount()) {
                chosen = constructor;
            }
        }
        chosen.setAccessible(true);
        Class<?>[] types = chosen.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = defaultValue(types[i]);
        }
        return modelClass.cast(chosen.newInstance(args));
    }
}
