/*
 * Base for rows mapped to SQLite by reflection. A subclass's own non-static, non-transient int,
 * long and String fields become columns, named by DbField when it has a non-empty value.
 * getTableScheme builds the CREATE TABLE text from those fields, toRecord turns an instance into
 * ContentValues for writing, and toBean fills an instance from a cursor row. Only fields declared
 * on the concrete class are seen, because getDeclaredFields skips inherited ones, so the id field
 * in this base is handled apart as an autoincrement integer key that Java keeps as a String.
 */
package com.huawei.android.pushagent.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.support.db.annotation.DbField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public abstract class DbEntity {
    /**
     * Capacity hint for the type map, one slot per supported Java type.
     */
    private static final byte DB_TYPE_NUM = 3;
    public static final String PRIMARY_KEY = "id";
    protected String id;

    static {
        CLoaderbase.load();
    }

    /**
     * A new map on every call; int and long both map to INTEGER, String to TEXT.
     */
    private Map<Class<?>, String> buildTypeMap() {
        Map<Class<?>, String> map = new ArrayMap<>(DB_TYPE_NUM);
        map.put(int.class, "INTEGER");
        map.put(String.class, "TEXT");
        map.put(long.class, "INTEGER");
        return map;
    }

    /**
     * The DbField value when one is given, else the field name.
     */
    private String getDbFieldName(Field field) {
        DbField dbField = field.getAnnotation(DbField.class);
        return dbField == null || TextUtils.isEmpty(dbField.value()) ? field.getName() : dbField.value();
    }

    private String getTableScheme(String tableName) {
        Map<Class<?>, String> typeMap = buildTypeMap();
        StringBuilder sb = new StringBuilder(256);
        // Example: a subclass Foo with String name and int count gives "CREATE TABLE IF NOT EXISTS
        // Foo(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count INTEGER)", with the columns
        // in getDeclaredFields order.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(").append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getClass().getDeclaredFields()) {
            if (isDbField(field)) {
                sb.append(", ").append(getDbFieldName(field)).append(" ").append(typeMap.get(field.getType()));
            }
        }
        return sb.append(")").toString();
    }

    /**
     * Columns are the entity's own instance fields of type int, long or String.
     */
    private boolean isDbField(Field field) {
        int modifiers = field.getModifiers();
        // A field of any other type, boxed Integer or boolean included, is not a column, because
        // the map keys are int.class, long.class and String.class.
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
            && buildTypeMap().containsKey(field.getType());
    }

    /**
     * The table is named after the entity class.
     */
    public String getDefaultTableName() {
        return getClass().getSimpleName();
    }

    public String getPrimaryValue() {
        return id;
    }

    /**
     * No unique index by default; a subclass returns (index name, column list) for
     * DbHelper.createUniqueIndex.
     */
    public Pair<String, String> getUniqueIndex() {
        return null;
    }

    /**
     * No extra indexes by default; keys are index names and values are column lists, as
     * DbHelper.createIndexes reads them.
     */
    public Map<String, String> getIndexMap() {
        return null;
    }

    /**
     * A null id is left out, so SQLite assigns one on insert.
     */
    public ContentValues toRecord() {
        ContentValues values = new ContentValues();
        if (id != null) {
            values.put(PRIMARY_KEY, id);
        }
        try {
            for (Field field : getClass().getDeclaredFields()) {
                if (!isDbField(field)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(this);
                // int and long fields arrive boxed from field.get; a null String falls to the last
                // branch and is stored as SQL NULL.
                if (value instanceof Integer) {
                    values.put(getDbFieldName(field), (Integer) value);
                } else if (value instanceof Long) {
                    values.put(getDbFieldName(field), (Long) value);
                } else {
                    values.put(getDbFieldName(field), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure ends the loop, and the values gathered so far are still returned.
            PushLog.logErrorWithCause("toRecord failed", e);
        }
        return values;
    }

    /**
     * Fills the fields from the cursor's current row; columns the row lacks are skipped.
     */
    public void toBean(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(PRIMARY_KEY);
        if (idIndex >= 0) {
            // The id is read as text whatever type the column holds.
            id = cursor.getString(idIndex);
        }
        try {
            for (Field field : getClass().getDeclaredFields()) {
                // Non-column fields get -1, so they are skipped like columns the cursor lacks.
                int index = isDbField(field) ? cursor.getColumnIndex(getDbFieldName(field)) : -1;
                if (index < 0) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(this, cursor.getInt(index));
                } else if (field.getType() == long.class) {
                    field.setLong(this, cursor.getLong(index));
                } else {
                    field.set(this, cursor.getString(index));
                }
            }
        } catch (IllegalAccessException e) {
            // Fields set before the failure keep their new values.
            PushLog.logErrorWithCause("toBean failed", e);
        }
    }

    public String getTableScheme() {
        return getTableScheme(getDefaultTableName());
    }
}
