/*
 * Stand-in for the LitePal ORM (org.litepal), written from this app's calls; not the library's code.
 * The static entry points the app calls: initialize, findFirst, where, deleteAll, updateAll.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.Mapping;

import java.util.List;

public class LitePal {

    /** Remembers the application context; the database named in assets/litepal.xml is opened on first use. */
    public static void initialize(Context context) {
        Mapping.use(context);
    }

    /** The stored object with the lowest id, or null when the table is empty. */
    public static <T> T findFirst(Class<T> modelClass) {
        List<T> found = Mapping.query(modelClass, null, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    /** conditions[0] is a where clause with '?' marks, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** Deletes the rows matching the conditions (all rows when none are given); returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Mapping.delete(modelClass, conditions);
    }

    /** Writes the given column values into the rows matching the conditions; returns how many. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Mapping.update(modelClass, values, conditions);
    }
}
