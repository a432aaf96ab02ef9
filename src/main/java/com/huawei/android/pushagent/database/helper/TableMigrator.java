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
    private DbHelper dbHelper = DbHelper.a();

    static {
        CLoaderbase.load();
    }

    /**
     * The SELECT list that copies the temp table into the new one: each new column takes the old
     * column of the same name, or NULL when the old table had none.
     */
    private String a(String[] strArr, String[] strArr2) {
        if (strArr == null || strArr.length == 0 || strArr2 == null || strArr2.length == 0) {
            return null;
        }
        List<String> oldColumns = Arrays.asList(strArr2);
        StringBuilder sb = new StringBuilder(256);
        for (String column : strArr) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(oldColumns.contains(column) ? column : "NULL");
        }
        return sb.toString();
    }

    public void b() {
        try {
            initTables();
        } catch (IOException e) {
            PushLog.e("init tables failed", e);
        }
    }

    /**
     * Copies rows from "_temp_<name>" into the freshly created table; it needs both tables to
     * exist.
     */
    private void migrateTable(String str) throws IOException {
        StringBuilder sb = new StringBuilder(256);
        sb.append(" INSERT INTO ");
        sb.append(str);
        sb.append(" SELECT ");
        String[] strArr = null;
        try {
            strArr = this.dbHelper.getColumnNames(str);
        } catch (Exception unused) {
            throw new IOException(String.format(Locale.ENGLISH, "get table %s column names failed", str.trim()));
        }
        String[] strArr2 = null;
        try {
            strArr2 = this.dbHelper.getColumnNames("_temp_" + str);
        } catch (Exception unused2) {
            throw new IOException(String.format(Locale.ENGLISH, "get temp table %s column names failed", str.trim()));
        }
        // A null result means the column lists could not be matched, and the copy is abandoned.
        String buildCopyColumns = a(strArr, strArr2);
        if (buildCopyColumns == null) {
            throw new IOException("insert data sql is null");
        }
        sb.append(buildCopyColumns);
        sb.append(" FROM ");
        sb.append("_temp_" + str);
        try {
            this.dbHelper.executeSql(sb.toString());
        } catch (Exception unused3) {
            throw new IOException("insertData mDbHelper.executeSQL error");
        }
    }

    private List<DbEntity> getEntityList() {
        // The list is sized for exactly nine entity types.
        ArrayList arrayList = new ArrayList(9);
        arrayList.add(new NcPicCache());
        arrayList.add(new FastNotification());
        arrayList.add(new CachedEvents());
        arrayList.add(new CachedCampaignId());
        arrayList.add(new CampaignTaskInfo());
        arrayList.add(new CampaignMaterialInfo());
        arrayList.add(new CampaignHistory());
        arrayList.add(new FreshFormMsgInfo());
        arrayList.add(new CampaignMsg());
        return arrayList;
    }

    /**
     * For each entity: if its table exists, rename it to "_temp_" plus the name, create the new
     * schema, copy the rows over, then run c on the name; otherwise just create the table.
     */
    public void initTables() throws IOException {
        List<DbEntity> entityList = getEntityList();
        for (DbEntity dbEntity : entityList) {
            String defaultTableName = dbEntity.getDefaultTableName();
            if (this.dbHelper.a(defaultTableName)) {
                // The rename happens outside the try block, so if it fails its own IOException
                // comes out without the "table exist" message.
                this.dbHelper.renameTable(defaultTableName);
                try {
                    String tableScheme = dbEntity.getTableScheme();
                    this.dbHelper.executeSql(tableScheme);
                    migrateTable(defaultTableName);
                    this.dbHelper.c(defaultTableName);
                } catch (Exception unused) {
                    // If a step fails after the rename, the old rows may be left only in the
                    // "_temp_" table.
                    throw new IOException(String.format(Locale.ENGLISH, "table exist, init table tableName: %s failed", defaultTableName.trim()));
                }
            } else {
                try {
                    String tableScheme2 = dbEntity.getTableScheme();
                    this.dbHelper.executeSql(tableScheme2);
                } catch (Exception unused2) {
                    throw new IOException(String.format(Locale.ENGLISH, "table is not exist, init table tableName: %s failed", defaultTableName.trim()));
                }
            }
            // Indexes are added after the data is copied, for both existing and new tables.
            this.dbHelper.createUniqueIndex(defaultTableName, dbEntity.getUniqueIndex());
            this.dbHelper.createIndexes(defaultTableName, dbEntity.getIndexMap());
        }
        PushLog.c("init tables with old data success.");
        entityList.clear();
    }
}
