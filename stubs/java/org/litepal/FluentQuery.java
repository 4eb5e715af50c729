/*
 * Stand-in for LitePal's FluentQuery (org.litepal), written from this app's calls; not the library's code.
 * A query built by LitePal.where(...), run against a mapped class.
 */
package org.litepal;

import org.litepal.crud.Mapping;

import java.util.List;

public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** All stored objects matching the conditions. */
    public <T> List<T> find(Class<T> modelClass) {
        return Mapping.query(modelClass, conditions, null);
    }

    /** The matching object with the lowest id, or null when none matches. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> found = Mapping.query(modelClass, conditions, "1");
        return found.isEmpty() ? null : found.get(0);
    }
}
