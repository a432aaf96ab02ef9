/*
 * Static helpers over the one database returned by DbHelper.getInstance(): row counts, raw SQL
 * statements, a column minimum, single-entity insert, update and delete matched on the "id"
 * column, batch inserts in one transaction, and mapping query cursors to entity lists or to one
 * string column. Entities supply the table name through getDefaultTableName, the row values
 * through toRecord and the key through getPrimaryValue, and fill themselves from a cursor through
 * toBean. Every method catches exceptions, logs them with PushLog and returns 0, false or an empty
 * list rather than throwing, so callers cannot tell a failure from an empty result. The long-named
 * methods only forward to the short-named a and b overloads.
 */
package com.huawei.android.pushagent.database.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.entity.DbEntity;
import com.huawei.android.pushagent.database.helper.DbHelper;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.secure.android.common.c.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordDao {
    /**
     * Number of rows of the table that match where (null for all); 0 on error.
     */
    public static long a(String table, String where, String[] whereArgs) {
        try {
            return DatabaseUtils.queryNumEntries(DbHelper.getInstance().getReadableDatabase(), table, where, whereArgs);
        } catch (Exception e) {
            PushLog.logError("count data failed! ", e);
            return 0;
        }
    }

    /**
     * Runs the statements in one transaction: all or none.
     */
    public static void a(String[] statements) {
        // A null or empty array returns before the database is opened, so no transaction is begun.
        if (statements == null || statements.length == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = DbHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            for (String sql : statements) {
                db.execSQL(sql);
            }
            // Reached only when every statement ran; if any execSQL throws, endTransaction in
            // finally rolls back the ones already run, and the caller is not told, since the
            // failure is only logged.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            PushLog.logError("execute sql batch failed. ", e);
        } finally {
            // The inTransaction check covers two cases: if getWritableDatabase threw, db is null,
            // and if beginTransaction threw, no transaction is open, where endTransaction would
            // throw IllegalStateException.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs one statement with no bind arguments, so any values must already be part of the SQL
     * text; returns true when execSQL completed and false after a logged exception.
     */
    public static boolean a(String sql) {
        try {
            DbHelper.getInstance().getWritableDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            PushLog.logError("execute sql failed! ", e);
            return false;
        }
    }

    /**
     * Smallest value of the column; 0 when the table is empty or on error.
     */
    public static long b(String table, String column) {
        try {
            // The column and table are joined into the SQL text, so they must be valid
            // identifiers; for example b("t", "createTime") runs "select min(createTime) from t",
            // and longForQuery returns the first column of the first row.
            return DatabaseUtils.longForQuery(DbHelper.getInstance().getReadableDatabase(), "select min(" + column + ") from " + table, null);
        } catch (Exception e) {
            PushLog.logError("query min value failed! ", e);
            return 0;
        }
    }

    /**
     * These aliases add no logic; each passes its arguments unchanged to the a or b overload with
     * the same parameter types.
     */
    public static long count(String table, String where, String[] whereArgs) { return a(table, where, whereArgs); }

    public static void executeAll(String[] statements) { a(statements); }

    public static boolean execSql(String sql) { return a(sql); }

    public static boolean execute(String sql) { return a(sql); }

    public static boolean executeSql(String sql) { return a(sql); }

    public static long queryMinValue(String table, String column) { return b(table, column); }

    static {
        // Runs once when the class is first loaded, before any of its static methods can execute.
        CLoaderbase.load();
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails without
     * throwing; returns 0 for a null entity or after a logged exception.
     */
    public static <T extends DbEntity> long insert(T entity) {
        if (entity == null) {
            return 0;
        }
        long id = 0;
        try {
            id = DbHelper.getInstance().getWritableDatabase().insert(entity.getDefaultTableName(), null, entity.toRecord());
        } catch (Exception e) {
            PushLog.logError("execute insert data failed! ", e);
        }
        return id;
    }

    /**
     * Returns how many rows had an id equal to entity.getPrimaryValue(); 0 covers a null entity,
     * no matching row and a logged failure alike.
     */
    public static <T extends DbEntity> int update(T entity) {
        int count = 0;
        if (entity == null) {
            return 0;
        }
        try {
            String defaultTableName = entity.getDefaultTableName();
            ContentValues values = entity.toRecord();
            count = DbHelper.getInstance().getWritableDatabase().update(defaultTableName, values, "id = ?", new String[]{entity.getPrimaryValue()});
        } catch (Exception e) {
            PushLog.logError("update data failed! ", e);
        }
        return count;
    }

    /**
     * Uses the same id match as update, but returns nothing, so a missing row and a failure look
     * the same to the caller.
     */
    public static <T extends DbEntity> void delete(T entity) {
        if (entity == null) {
            return;
        }
        try {
            DbHelper.getInstance().getWritableDatabase().delete(entity.getDefaultTableName(), "id = ?", new String[]{entity.getPrimaryValue()});
        } catch (Exception e) {
            PushLog.logError("delete record failed!", e);
        }
    }

    public static <T extends DbEntity> int insertAll(List<T> entityList) {
        if (entityList == null || entityList.size() == 0) {
            return 0;
        }
        int num = 0;
        String tableName = null;
        SQLiteDatabase db = null;
        try {
            db = DbHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            for (DbEntity entity : entityList) {
                // all records of the batch go into the table of the first entity
                if (TextUtils.isEmpty(tableName)) {
                    tableName = entity.getDefaultTableName();
                }
                db.insert(tableName, null, entity.toRecord());
                num++;
            }
            // Without this call endTransaction rolls back, so an exception part way through
            // discards every row of the batch, and 0 is returned.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            PushLog.logError("execute insert batch failed. ", e);
            num = 0;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return num;
    }

    /**
     * Builds each element with the no-argument constructor and toBean; a row whose construction or
     * toBean throws is logged and skipped, so the list can be shorter than cursor.getCount(). The
     * cursor is neither closed here nor checked for a current position beforehand; the caller
     * keeps ownership of it.
     */
    public static <T extends DbEntity> List<T> cursorToList(Class<T> clazz, Cursor cursor) {
        if (cursor == null || clazz == null || cursor.isClosed()) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>(cursor.getCount());
        // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                T entity = clazz.newInstance();
                entity.toBean(cursor);
                result.add(entity);
            } catch (Exception e) {
                PushLog.logError("transCursorToList failed, ", e);
            }
            // Kept outside the try so that a row that failed still advances the cursor; inside it,
            // a failing row would be read again forever.
            cursor.moveToNext();
        }
        return result;
    }

    /**
     * Runs the SQL without bind arguments and hands the cursor to cursorToList, then passes the
     * cursor to a_2.a in finally on every path. An empty sql or a null class logs a fault; in both
     * that case and the failure case the result is the immutable Collections.emptyList, while a
     * successful call yields a mutable ArrayList.
     */
    public static <T extends DbEntity> List<T> query(Class<T> clazz, String sql) {
        if (!TextUtils.isEmpty(sql) && clazz != null) {
            Cursor cursor = null;
            try {
                cursor = DbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
                return cursorToList(clazz, cursor);
            } catch (Exception e) {
                PushLog.logError("query data failed:", e);
            } finally {
                a_2.a(cursor);
            }
            return Collections.emptyList();
        }
        PushLog.logFault("query data failed, param error");
        return Collections.emptyList();
    }

    /**
     * Reads one named column as a string from each row. Bad input gives a new mutable empty list.
     * If the column is not in the result, getColumnIndex returns -1, getString(-1) throws for each
     * row, and every row is logged and skipped, so a three-row cursor yields an empty list.
     */
    private static List<String> cursorToStringList(String columnName, Cursor cursor) {
        if (cursor == null || TextUtils.isEmpty(columnName) || cursor.isClosed()) {
            return new ArrayList<>(0);
        }
        List<String> result = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                result.add(cursor.getString(cursor.getColumnIndex(columnName)));
            } catch (Exception e) {
                PushLog.logWarn("transCursorToList failed, ", e);
            }
            cursor.moveToNext();
        }
        return result;
    }

    /**
     * Only sql is checked here; an empty columnName still runs the query, and cursorToStringList
     * then returns an empty list.
     */
    public static List<String> queryColumn(String columnName, String sql) {
        if (TextUtils.isEmpty(sql)) {
            PushLog.logFault("query column data failed, param error");
            return Collections.emptyList();
        }
        Cursor cursor = null;
        try {
            cursor = DbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
            return cursorToStringList(columnName, cursor);
        } catch (Exception e) {
            PushLog.logError("query column data failed:", e);
        } finally {
            a_2.a(cursor);
        }
        return Collections.emptyList();
    }
}
