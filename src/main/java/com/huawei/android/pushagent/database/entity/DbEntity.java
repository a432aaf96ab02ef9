package com.huawei.android.pushagent.database.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.ArrayMap;
import android.util.Pair;

import cn.nllvm.nllvm.CLoaderbase;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class DbEntity {
    private static final byte DB_TYPE_NUM = 3;
    public static final String PRIMARY_KEY = "id";
    protected String id;

    static {
        CLoaderbase.load();
    }

    private Map<Class<?>, String> buildTypeMap() {
        // Both Java int and long are stored as SQLite INTEGER.
        Map<Class<?>, String> map = new ArrayMap<>(3);
        map.put(int.class, "INTEGER");
        map.put(String.class, "TEXT");
        map.put(long.class, "INTEGER");
        return map;
    }

    private native String getDbFieldName(Field field);

    private native String getTableScheme(String str);

    private native boolean isDbField(Field field);

    public native String getDefaultTableName();

    public native String getPrimaryValue();

    /**
     * Returning null means the entity has no unique index, and DbHelper.createUniqueIndex then
     * does nothing.
     */
    public Pair<String, String> getUniqueIndex() {
        return null;
    }

    /**
     * Returning null means the entity has no extra indexes, and DbHelper.createIndexes then does
     * nothing.
     */
    public Map<String, String> getIndexMap() {
        return null;
    }

    public native ContentValues toRecord();

    public native void toBean(Cursor cursor);

    public native String getTableScheme();
}
