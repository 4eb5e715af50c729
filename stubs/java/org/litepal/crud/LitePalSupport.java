/*
 * Stand-in for LitePal's LitePalSupport (org.litepal.crud), written from this app's calls; not the
 * library's code. A model class extends it to be stored in its own table (see Mapping).
 */
package org.litepal.crud;

import java.util.ArrayList;
import java.util.List;

public class LitePalSupport {

    /** Row id in the model's table; 0 until the object is saved or when it was built by hand. */
    transient long baseObjId;

    /** Field names whose columns are written with the type's default value on the next save. */
    transient List<String> fieldsToSetToDefault;

    /** Inserts the object, or updates its row when it was saved or loaded before. */
    public boolean save() {
        return Mapping.save(this);
    }

    /** Names a field whose column the next save writes as 0, false or null, whatever the field holds. */
    public void setToDefault(String fieldName) {
        if (fieldsToSetToDefault == null) {
            fieldsToSetToDefault = new ArrayList<>();
        }
        fieldsToSetToDefault.add(fieldName);
    }
}
