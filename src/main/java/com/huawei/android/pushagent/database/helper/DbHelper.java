/*
 * Keeps one SQLite helper for the agent's database file "pushagent.db" at schema version 10, plus
 * the schema steps TableMigrator uses. Creation, upgrade and downgrade all run the same step:
 * store the database handle in mDatabase and let TableMigrator rebuild every entity table,
 * carrying the existing rows over. mDatabase is assigned only in onCreate, and every query and
 * statement here runs on it. Failures of the rename, column and SQL steps surface as IOException,
 * while the index helpers log and carry on.
 */
package com.huawei.android.pushagent.database.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.common.PushLog;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class DbHelper extends SQLiteOpenHelper {
    static {
        CLoaderbase.load();
    }

    /**
     * volatile, so the double-checked creation in a(Context) publishes a fully built helper to
     * other threads.
     */
    private static volatile DbHelper instance;
    private static final Object lock = new byte[0];
    /**
     * The handle from the last onCreate, reached directly or through onUpgrade or onDowngrade.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Table names are joined into SQL text, so only plain identifiers pass.
     */
    private boolean g(String tableName) {
        // Example: "CachedEvents" and "_x1" pass, while "a b", "1abc" and null fail.
        return tableName != null && tableName.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    private native void a(boolean z);

    public static DbHelper a() {
        return a(PushApplication.getContext());
    }

    public static DbHelper a(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, and the first
                    // caller's context wins; later contexts are ignored.
                    instance = new DbHelper(context.getApplicationContext(), "pushagent.db");
                }
            }
        }
        return instance;
    }

    public static DbHelper getInstance() { return a(); }

    /**
     * Whether an index of that name exists.
     */
    public boolean f(String indexName) {
        return exists("index", indexName);
    }

    /**
     * Whether a table of that name exists.
     */
    public boolean a(String tableName) {
        return exists("table", tableName);
    }

    private boolean exists(String type, String name) {
        Cursor cursor = null;
        try {
            // Type and name are bound as arguments; moveToFirst is true when at least one row
            // matches.
            cursor = this.mDatabase.rawQuery("select name from sqlite_master where type = ? and name = ?", new String[]{type, name});
            return cursor.moveToFirst();
        } finally {
            com.huawei.secure.android.common.c.a_2.a(cursor);
        }
    }

    /**
     * Drops the "_temp_" copy left by a migration of that table.
     */
    public void c(String tableName) throws IOException {
        // DROP TABLE IF EXISTS makes this a no-op when there is no temp copy; other failures come
        // back from executeSql as IOException.
        executeSql("DROP TABLE IF EXISTS _temp_" + tableName);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        this.mDatabase = db;
        // TableMigrator.b logs its failures and returns, so opening the database still succeeds
        // with whatever tables were made.
        new TableMigrator().b();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is treated like a fresh create: existing tables are moved aside, recreated
        // from the entity schemes and refilled from the old rows.
        onCreate(db);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    private DbHelper(Context context, String name) {
        // Opening a file at any other version goes to onUpgrade or onDowngrade, and so to a full
        // table rebuild.
        super(context, name, null, 10);
    }

    public String[] getColumnNames(String tableName) throws IOException {
        if (!g(tableName)) {
            throw new IOException(String.format(Locale.ENGLISH, "tableName: %s is invalid", tableName.trim()));
        }
        StringBuilder sb = new StringBuilder(128);
        sb.append(" select * from ");
        sb.append(tableName);
        sb.append(" order by ");
        sb.append("id");
        // The cursor reports column names even with no rows, so an empty table still yields its
        // columns and the ignored moveToNext result does not matter.
        sb.append(" asc LIMIT 1");
        Cursor cursor = null;
        try {
            cursor = this.mDatabase.rawQuery(sb.toString(), null);
            cursor.moveToNext();
            return cursor.getColumnNames();
        } catch (Exception unused) {
            PushLog.g("getColumnNames error");
            // Any query failure, such as a table that does not exist, is turned into IOException.
            throw new IOException(String.format(Locale.ENGLISH, "get new tableName: %s column names failed", tableName.trim()));
        } finally {
            com.huawei.secure.android.common.c.a_2.a(cursor);
        }
    }

    public void renameTable(String tableName) throws IOException {
        if (!g(tableName)) {
            throw new IOException(String.format(Locale.ENGLISH, "tableName: %s is invalid", tableName.trim()));
        }
        try {
            StringBuilder sb = new StringBuilder(256);
            sb.append(" ALTER TABLE ");
            sb.append(tableName);
            sb.append(" RENAME TO ");
            sb.append("_temp_");
            sb.append(tableName);
            // Example: "CachedEvents" becomes "_temp_CachedEvents"; SQLite rejects the rename if a
            // table of that name already exists.
            this.mDatabase.execSQL(sb.toString());
        } catch (SQLException unused) {
            PushLog.g("modifyTableName fail");
            throw new IOException(String.format(Locale.ENGLISH, "modify tableName: %s name failed", tableName.trim()));
        } catch (IllegalStateException unused2) {
            PushLog.g("modifyTableName fail");
            throw new IOException(String.format(Locale.ENGLISH, "modify tableName: %s name failed", tableName.trim()));
        }
    }

    public void executeSql(String sql) throws IOException {
        try {
            // Runs one statement; any failure becomes an IOException that does not carry the
            // original exception.
            this.mDatabase.execSQL(sql);
        } catch (Exception unused) {
            PushLog.g("executeSQL error");
            throw new IOException("execute sql failed");
        }
    }

    public void createIndexes(String tableName, Map<String, String> map) {
        // An empty table name or a null or empty map does nothing. Entries with an empty name or
        // column list are skipped, and an index whose name already exists is left as it is, even
        // if its columns differ.
        if (!TextUtils.isEmpty(tableName) && map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (f(key)) {
                        PushLog.b("indexName:" + key + " is exist.");
                    } else {
                        try {
                            StringBuilder sb = new StringBuilder(256);
                            sb.append("create index ");
                            sb.append(key);
                            sb.append(" on ");
                            sb.append(tableName);
                            sb.append("(");
                            sb.append(value);
                            sb.append(")");
                            // Each index is created on its own, so one failure is logged and the
                            // rest still run.
                            this.mDatabase.execSQL(sb.toString());
                        } catch (Exception e) {
                            PushLog.d(String.format(Locale.ENGLISH, "insert unique index: %s failed", key), e);
                        }
                    }
                }
            }
        }
    }

    public void createUniqueIndex(String tableName, Pair<String, String> pair) {
        if (TextUtils.isEmpty(tableName) || pair == null) {
            return;
        }
        String indexName = pair.first;
        String columns = pair.second;
        if (TextUtils.isEmpty(indexName) || TextUtils.isEmpty(columns)) {
            return;
        }
        // Created only when no index of that name exists; a failure, such as duplicate values
        // already in those columns, is logged and not thrown.
        if (!f(indexName)) {
            try {
                StringBuilder sb = new StringBuilder(256);
                sb.append("create unique index ");
                sb.append(indexName);
                sb.append(" on ");
                sb.append(tableName);
                sb.append("(");
                sb.append(columns);
                sb.append(")");
                this.mDatabase.execSQL(sb.toString());
                return;
            } catch (Exception e) {
                PushLog.d(String.format(Locale.ENGLISH, "insert unique index: %s failed", indexName), e);
                return;
            }
        }
        PushLog.b("indexName:" + indexName + " is exist.");
    }
}
