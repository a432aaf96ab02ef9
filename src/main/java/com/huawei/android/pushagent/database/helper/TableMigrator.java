/*
 * Brings each entity table in line with its entity's current scheme while keeping its rows. A
 * table that exists is renamed to "_temp_" plus its name, the new table is created, rows are
 * copied across by matching column names and the temp copy is dropped; a table that does not exist
 * is just created. Either way the entity's unique index and other indexes are added afterwards.
 * The first failing table ends the run with an IOException and later tables are not touched; b()
 * catches and logs it.
 */
package com.huawei.android.pushagent.database.helper;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.database.dao.CachedCampaignId;
import com.huawei.android.pushagent.database.dao.CachedEvents;
import com.huawei.android.pushagent.database.dao.CampaignMsg;
import com.huawei.android.pushagent.database.dao.FastNotification;
import com.huawei.android.pushagent.database.dao.FreshFormMsgInfo;
import com.huawei.android.pushagent.database.dao.NcPicCache;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignHistory;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignMaterialInfo;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignTaskInfo;
import com.huawei.android.pushagent.database.entity.DbEntity;
import com.huawei.android.pushagent.utils.common.PushLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TableMigrator {
    /**
     * The shared helper from DbHelper.a(); every step below uses its database handle.
     */
    private DbHelper dbHelper = DbHelper.a();

    static {
        CLoaderbase.load();
    }

    /**
     * The SELECT list that copies the temp table into the new one: each new column takes the old
     * column of the same name, or NULL when the old table had none.
     */
    private String a(String[] newColumns, String[] oldColumnNames) {
        // Returns null when either side is empty, and migrateTable turns that into an IOException.
        if (newColumns == null || newColumns.length == 0 || oldColumnNames == null || oldColumnNames.length == 0) {
            return null;
        }
        List<String> oldColumns = Arrays.asList(oldColumnNames);
        StringBuilder sb = new StringBuilder(256);
        for (String column : newColumns) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // Example: new columns [id, name, count] and old [id, name] give "id, name, NULL". Old
            // columns the new table lacks are dropped, and the order follows the new table, as
            // INSERT ... SELECT fills columns by position.
            sb.append(oldColumns.contains(column) ? column : "NULL");
        }
        return sb.toString();
    }

    public void b() {
        try {
            // Errors are logged here, so the caller, DbHelper.onCreate, never sees them.
            initTables();
        } catch (IOException e) {
            PushLog.e("init tables failed", e);
        }
    }

    private void migrateTable(String tableName) throws IOException {
        StringBuilder sb = new StringBuilder(256);
        sb.append(" INSERT INTO ");
        sb.append(tableName);
        sb.append(" SELECT ");
        String[] newColumns = null;
        try {
            // Read after the new table has been created, so these are the entity's current
            // columns.
            newColumns = this.dbHelper.getColumnNames(tableName);
        } catch (Exception unused) {
            throw new IOException(String.format(Locale.ENGLISH, "get table %s column names failed", tableName.trim()));
        }
        String[] oldColumns = null;
        try {
            // The renamed table still holds the old layout and rows.
            oldColumns = this.dbHelper.getColumnNames("_temp_" + tableName);
        } catch (Exception unused2) {
            throw new IOException(String.format(Locale.ENGLISH, "get temp table %s column names failed", tableName.trim()));
        }
        String copyColumns = a(newColumns, oldColumns);
        if (copyColumns == null) {
            throw new IOException("insert data sql is null");
        }
        sb.append(copyColumns);
        sb.append(" FROM ");
        // Example: " INSERT INTO CachedEvents SELECT id, name, NULL FROM _temp_CachedEvents",
        // which also keeps the old primary keys.
        sb.append("_temp_" + tableName);
        try {
            this.dbHelper.executeSql(sb.toString());
        } catch (Exception unused3) {
            throw new IOException("insertData mDbHelper.executeSQL error");
        }
    }

    private List<DbEntity> getEntityList() {
        // Tables are processed in this order. Each instance is used only for its table name,
        // scheme and indexes, and the capacity of 9 matches the entries.
        List<DbEntity> entities = new ArrayList<>(9);
        entities.add(new NcPicCache());
        entities.add(new FastNotification());
        entities.add(new CachedEvents());
        entities.add(new CachedCampaignId());
        entities.add(new CampaignTaskInfo());
        entities.add(new CampaignMaterialInfo());
        entities.add(new CampaignHistory());
        entities.add(new FreshFormMsgInfo());
        entities.add(new CampaignMsg());
        return entities;
    }

    public void initTables() throws IOException {
        List<DbEntity> entityList = getEntityList();
        for (DbEntity dbEntity : entityList) {
            String defaultTableName = dbEntity.getDefaultTableName();
            // An existing table is moved aside first; otherwise CREATE TABLE IF NOT EXISTS would
            // do nothing and the old layout would stay.
            if (this.dbHelper.a(defaultTableName)) {
                this.dbHelper.renameTable(defaultTableName);
                try {
                    this.dbHelper.executeSql(dbEntity.getTableScheme());
                    migrateTable(defaultTableName);
                    // The temp copy is dropped only after the rows were copied.
                    this.dbHelper.c(defaultTableName);
                } catch (Exception unused) {
                    throw new IOException(String.format(Locale.ENGLISH, "table exist, init table tableName: %s failed", defaultTableName.trim()));
                }
            } else {
                try {
                    this.dbHelper.executeSql(dbEntity.getTableScheme());
                } catch (Exception unused2) {
                    throw new IOException(String.format(Locale.ENGLISH, "table is not exist, init table tableName: %s failed", defaultTableName.trim()));
                }
            }
            // SQLite moves indexes along with a renamed table and drops them with it, so they are
            // made again here once the rows are in.
            this.dbHelper.createUniqueIndex(defaultTableName, dbEntity.getUniqueIndex());
            this.dbHelper.createIndexes(defaultTableName, dbEntity.getIndexMap());
        }
        PushLog.c("init tables with old data success.");
        entityList.clear();
    }
}
