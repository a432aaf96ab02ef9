package com.huawei.android.pushagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.database.cache.RecordDao;
import com.huawei.android.pushagent.database.dao.CachedCampaignId;
import com.huawei.android.pushagent.database.dao.CachedEvents;
import com.huawei.android.pushagent.database.dao.CampaignMsg;
import com.huawei.android.pushagent.database.helper.DbHelper;
import com.huawei.android.pushagent.security.Crypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The start and the core it rests on: the Application, the database and its migration, the device id's encryption. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Every table of TableMigrator, with its columns and their types (after "id INTEGER"). */
    private static final String[] TABLES = {
        "NcPicCache createTime INTEGER,image TEXT,path TEXT,sha256Sign TEXT",
        "FastNotification analyticInfo TEXT,appId TEXT,appLabel TEXT,appPackageName TEXT,bigPic TEXT,bigPicFailCount INTEGER,"
            + "content TEXT,createTime INTEGER,icon TEXT,image TEXT,imageFailCount INTEGER,isRead TEXT,msgCategory TEXT,"
            + "msgExtra TEXT,msgId TEXT,msgType INTEGER,notifyIconKey TEXT,notifyId INTEGER,picMaxSize INTEGER,pkgName TEXT,"
            + "profileId TEXT,reportInfo TEXT,summary TEXT,title TEXT,verifyPublicKey TEXT",
        "CachedEvents event TEXT,pkgName TEXT,subjectId TEXT,timeStamp INTEGER,type INTEGER",
        "CachedCampaignId campaignId TEXT,createTime INTEGER",
        "CampaignTaskInfo campaignId TEXT,timeUnitId TEXT,startTime INTEGER,endTime INTEGER,createTime INTEGER,"
            + "campaignInfo TEXT,baseInfo TEXT,lastPullTime INTEGER,availablePullCount INTEGER,isDisplayed INTEGER,notifyId INTEGER",
        "CampaignMaterialInfo campaignId TEXT,materialId TEXT,createTime INTEGER,detailInfo TEXT,weight INTEGER",
        "CampaignHistory campaignId TEXT,materialId TEXT,expirationTime INTEGER",
        "FreshFormMsgInfo abilityName TEXT,bundleName TEXT,cookie TEXT,exceedTime INTEGER,formId INTEGER,formState INTEGER,"
            + "formName TEXT,mcMsgId TEXT,moduleName TEXT,msg TEXT,version INTEGER",
        "CampaignMsg appPkg TEXT,biUrl TEXT,businessType INTEGER,campaignInfo TEXT,chRndId TEXT,displayMode INTEGER,"
            + "expiredTime INTEGER,haStorageId TEXT,msgBody TEXT,msgId TEXT,reportThirdFlag INTEGER,subjectId TEXT",
    };

    /**
     * Each call asks the singleton again rather than keeping a handle, so after
     * DbHelper.getInstance().close() the next call reopens the database; the migration test relies
     * on that reopen to upgrade from version 9.
     */
    private static SQLiteDatabase db() {
        return DbHelper.getInstance().getWritableDatabase();
    }

    private static String columns(String table) {
        List<String> columns = new ArrayList<>();
        try (Cursor c = db().rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(1) + " " + c.getString(2));
            }
        }
        return String.join(",", columns);
    }

    @Test
    public void startCreatesTheApplicationAndEveryTable() {
        Application app = Host.start();
        assertTrue(app instanceof PushApplication);
        assertSame(app, PushApplication.getContext());
        // The migration test below also expects 10, the version an upgrade from 9 must reach.
        assertEquals(10, db().getVersion());
        // Assumes the agent's file comes first among the app's databases.
        assertEquals("pushagent.db", app.databaseList()[0]);
        for (String table : TABLES) {
            // An entry is split at its first space: "CachedCampaignId campaignId TEXT,createTime
            // INTEGER" gives the name "CachedCampaignId" and the expected text "id
            // INTEGER,campaignId TEXT,createTime INTEGER".
            String name = table.substring(0, table.indexOf(' '));
            assertEquals(name, "id INTEGER," + table.substring(name.length() + 1), columns(name));
        }
        // Only indexes named "index_%" are listed, so SQLite's own automatic indexes are left out;
        // the ordering by name keeps the expected string stable.
        try (Cursor c = db().rawQuery("select name, tbl_name from sqlite_master where type = 'index' and name like 'index_%' order by name", null)) {
            List<String> indexes = new ArrayList<>();
            while (c.moveToNext()) {
                indexes.add(c.getString(0) + " on " + c.getString(1));
            }
            assertEquals("[index_createTime on FastNotification, index_image on NcPicCache, index_notifyIdAndPkg on FastNotification]",
                indexes.toString());
        }
    }

    @Test
    public void recordDaoInsertQueryUpdateDelete() {
        Host.start();
        CampaignMsg msg = new CampaignMsg();
        msg.setMsgId("crud-1");
        msg.setAppPkg("com.example.shop");
        msg.setDisplayMode(3);
        msg.setExpiredTime(1700000000000L);
        msg.setReportThirdFlag(false);
        // insert returns the new row id, which is positive on success.
        assertTrue(RecordDao.insert(msg) > 0);
        List<CampaignMsg> rows = RecordDao.query(CampaignMsg.class, "select * from CampaignMsg where msgId = 'crud-1'");
        assertEquals(1, rows.size());
        CampaignMsg row = rows.get(0);
        assertEquals("com.example.shop", row.getAppPkg());
        assertEquals(3, row.getDisplayMode());
        assertEquals(1700000000000L, row.getExpiredTime());
        assertFalse(row.getReportThirdFlag());
        // The boolean flag is stored as 0, which this count finds with a plain SQL comparison.
        assertEquals(1, RecordDao.count("CampaignMsg", "msgId = ? and reportThirdFlag = 0", new String[]{"crud-1"}));

        row.setDisplayMode(1);
        // update matches by the id the query filled in and returns the number of rows changed.
        assertEquals(1, RecordDao.update(row));
        assertEquals(1, RecordDao.query(CampaignMsg.class, "select * from CampaignMsg where msgId = 'crud-1'").get(0).getDisplayMode());
        CampaignMsg unknown = new CampaignMsg();
        unknown.setId("999999");
        // No row has id 999999, so no row changes and the count is 0 rather than an exception.
        assertEquals(0, RecordDao.update(unknown));

        RecordDao.delete(row);
        assertEquals(0, RecordDao.count("CampaignMsg", "msgId = ?", new String[]{"crud-1"}));
    }

    @Test
    public void migrationKeepsTheRowsOfATableWhoseStoredSchemaLacksAColumn() {
        Host.start();
        CachedEvents event = new CachedEvents();
        event.setEvent("{\"eventId\":\"1\"}");
        event.setPkgName("com.example.migrate");
        // A row in another table, checked after the upgrade to show that the migration leaves
        // untouched tables' rows in place.
        RecordDao.insert(event);
        // A database of an older version: CachedCampaignId without its createTime column.
        db().execSQL("drop table CachedCampaignId");
        db().execSQL("create table CachedCampaignId(id INTEGER PRIMARY KEY AUTOINCREMENT, campaignId TEXT)");
        db().execSQL("insert into CachedCampaignId(campaignId) values ('cmp-old-1'), ('cmp-old-2')");
        // Marking the file as version 9 and closing it makes the next db() open run the 9-to-10
        // upgrade against the hand-made table.
        db().setVersion(9);
        DbHelper.getInstance().close();

        assertEquals(10, db().getVersion());
        assertEquals("id INTEGER,campaignId TEXT,createTime INTEGER", columns("CachedCampaignId"));
        List<CachedCampaignId> kept = RecordDao.query(CachedCampaignId.class, "select * from CachedCampaignId order by id");
        assertEquals(2, kept.size());
        assertEquals("cmp-old-1", kept.get(0).getCampaignId());
        assertEquals("cmp-old-2", kept.get(1).getCampaignId());
        // Rows from before the upgrade hold nothing in the added createTime column, which reads
        // back as 0.
        assertEquals(0, kept.get(1).getCreateTime());
        assertEquals(1, RecordDao.count("CachedEvents", "pkgName = ?", new String[]{"com.example.migrate"}));
        // No table named "_temp_…" is left over; the escape makes each underscore literal, since
        // "_" alone would match any character in LIKE.
        assertEquals(0, RecordDao.count("sqlite_master", "name like '\\_temp\\_%' escape '\\'", null));
    }

    @Test
    public void deviceIdIsStoredEncryptedAndDecryptsBack() throws Exception {
        Application app = Host.start();
        // The push service's report settings carry the device id (control_type 1, sub_type 0).
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, "com.huawei.android.pushselfshow.receiver.ControlInfoReceiver"))
            .putExtra("control_type", 1).putExtra("sub_type", 0).putExtra("device_id", "device-0042"));
        // The receiver's work continues on the agent's executors, so the preference is read only
        // after they finish.
        Host.settle();
        String stored = ConfigPrefs.getInstance().getString("device_id");
        assertFalse(stored.isEmpty());
        // The stored text must not contain the plain id.
        assertFalse(stored.contains("device-0042"));
        assertEquals("device-0042", Crypto.decrypt(stored));
        // A fresh IV each time; null and empty pass through; a value that is not ours gives null.
        assertNotEquals(stored, Crypto.encrypt("device-0042"));
        assertNull(Crypto.encrypt(null));
        assertEquals("", Crypto.decrypt(""));
        // A stored value whose last four characters are changed decrypts to null.
        assertNull(Crypto.decrypt(stored.substring(0, stored.length() - 4) + "AAAA"));
    }
}
