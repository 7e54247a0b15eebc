/*
 * Keeps event records (ActionInfo) in one SQLite table and lets callers insert them, read batches,
 * change a row's retry count and delete rows by id. getInstance gives one helper per process, and
 * every operation uses the writable connection in db, reopening it when the field is null. Schema
 * creation and upgrades both go through createOrUpgradeTable, whose fall-through switch replays
 * every step after the stored version. Batch reads turn each cursor row into an ActionInfo,
 * copying only the columns the result actually has.
 */
package com.calsavo.statistics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.calsavo.statistics.MeritAction;
import com.calsavo.statistics.util.LogUtils;

import java.util.ArrayList;

public class ActionDatabase extends SQLiteOpenHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    public static volatile ActionDatabase instance;
    /**
     * This initializer runs after the SQLiteOpenHelper constructor, so building the helper opens
     * the database at once and runs onCreate or onUpgrade then.
     */
    public SQLiteDatabase db = getWritableDatabase();

    public static String DB_NAME = "merit_action";
    public static String TABLE_NAME = "action_info";

    /**
     * Raising this calls onUpgrade with the old value, so each new version needs a matching case
     * added before default in createOrUpgradeTable; otherwise nothing runs.
     */
    public static int DB_VERSION = 2;

    public static String COLUMN_ACTID = "actid";
    public static String COLUMN_NAME = "name";
    public static String COLUMN_DATA = "data";
    public static String COLUMN_TYPE = "type";
    public static String COLUMN_RETRY = "retry";
    public static String COLUMN_DATE_TIME = "date_time";
    public static String COLUMN_EXT = "ext";

    public ActionDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ActionDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Only the first call's Context builds the helper; later arguments are ignored.
     */
    public static ActionDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ActionDatabase.class) {
                if (instance == null) {
                    instance = new ActionDatabase(context);
                }
            }
        }
        return instance;
    }



    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Starting from 0 runs every schema step, so a new install ends with the same columns as
        // an upgraded one.
        createOrUpgradeTable(sqLiteDatabase,0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only the steps after oldVersion run; newVersion is not consulted because the cases end
        // at the current schema.
        createOrUpgradeTable(sqLiteDatabase,oldVersion);
    }

    /**
     * The cases have no break on purpose. Each falls through to the next, so starting at fromVersion
     * applies every later schema step. Example: a fresh database (0) creates the table and then
     * adds date_time. A database at version 1 only adds date_time. At 2 nothing runs.
     */
    public final void createOrUpgradeTable(SQLiteDatabase sqLiteDatabase, int fromVersion) {
        switch (fromVersion) {

            case 0:
                // id INTEGER PRIMARY KEY aliases SQLite's rowid, so the value insert returns is
                // this id, the one that delete and update match on.
                sqLiteDatabase.execSQL("create table if not exists "
                        + TABLE_NAME + "(id INTEGER PRIMARY KEY," +
                        COLUMN_NAME + " varchar(1024)," +
                        COLUMN_ACTID + " varchar(1024)," +
                        COLUMN_DATA + " TEXT," +
                        COLUMN_TYPE + " varchar(1024)," +
                        COLUMN_RETRY + " int DEFAULT 0," +
                        COLUMN_EXT + " TEXT);");
            case 1:
                // date_time defaults to 0 for existing rows, so they pass any cutoff of 0 or more
                // in getActionInfo.
                String alterDateTime = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",TABLE_NAME,COLUMN_DATE_TIME);
                sqLiteDatabase.execSQL(alterDateTime);
            default:
                break;
        }

    }

    /**
     * 删除指定id的记录
     *
     * @param id id
     */
    public void delete(String id) {
        // A null or empty id returns without touching the table.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (db == null) {
            db = getWritableDatabase();
        }
        try {
            // Deleting an id that no longer exists removes nothing and raises no error; other
            // exceptions are logged, not thrown.
            db.delete(TABLE_NAME, "id=?", new String[]{id});
            LogUtils.showLogE("delete " + " id:" + id);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.showLogE(e.toString());
        }
    }

    /**
     * Overwrites the retry count of the row with this id; no row changes if the id is absent, and
     * errors are not caught here.
     */
    public void update(long id,long retry){
        if (db == null) {
            db = getWritableDatabase();
        }
        ContentValues updateValues = new ContentValues();
        updateValues.put(COLUMN_RETRY,retry);
        db.update(TABLE_NAME,updateValues,"id=? ",new String[]{String.valueOf(id)});
    }

    /**
     * Returns up to 20 rows: every crash_log row regardless of time, plus other rows whose
     * date_time is at or before end_time. Example with end_time 1000: a non-crash row at 900 and
     * any crash_log row qualify, but a non-crash row at 1100 does not.
     */
    public synchronized ArrayList<ActionInfo> getActionInfo(String instanceId, long end_time) {
        LogUtils.showLogI("getActionInfo " +  end_time);
        if (db == null) {
            db = getWritableDatabase();
        }

        ArrayList<ActionInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {


            StringBuffer subSQL = new StringBuffer();
            // The limit applies to the union as a whole, and with no order by, SQLite decides how
            // the 20 slots split between crash rows and time-filtered rows.
            subSQL.append("select * from ")
                    .append(" ( ")
                    .append(" select * from ").append(TABLE_NAME).append(" where ").append(COLUMN_TYPE).append(" IN ('crash_log') UNION ALL ")
                    .append(" select * from ").append(TABLE_NAME).append(" where ").append(COLUMN_DATE_TIME).append("<=? ")
                    .append(" AND ").append(COLUMN_TYPE).append(" NOT IN ('crash_log')")
                    .append(")").append(" limit 20");

            cursor = db.rawQuery(subSQL.toString(), new String[]{String.valueOf(end_time)});
            // An empty result skips the loop and returns an empty list, never null.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int length = cursor.getCount();
                for (int i = 0; i < length; i++) {
                    ActionInfo actionInfo = new ActionInfo();
                    // getColumnIndex returns -1 for a missing column, so each field is copied only
                    // when present and otherwise keeps the value ActionInfo starts with.
                    int actidIndex = cursor.getColumnIndex(COLUMN_ACTID);
                    int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
                    int dataIndex = cursor.getColumnIndex(COLUMN_DATA);
                    int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                    int retryIndex = cursor.getColumnIndex(COLUMN_RETRY);
                    int extIndex = cursor.getColumnIndex(COLUMN_EXT);
                    // ActionInfo.id is the handle that callers pass back to update, and to delete
                    // as a string.
                    int idIndex = cursor.getColumnIndex("id");
                    int startTimeIndex = cursor.getColumnIndex(COLUMN_DATE_TIME);
                    if (startTimeIndex >= 0) {
                        actionInfo.time = cursor.getLong(startTimeIndex);
                    }
                    if (idIndex >= 0) {
                        actionInfo.id = cursor.getLong(idIndex);
                    }
                    if (actidIndex >= 0) {
                        actionInfo.eventId = cursor.getString(actidIndex);
                    }
                    if (nameIndex >= 0) {
                        actionInfo.eventName = cursor.getString(nameIndex);
                    }
                    if (dataIndex >= 0) {
                        actionInfo.eventData = cursor.getString(dataIndex);
                    }
                    if (typeIndex >= 0) {
                        actionInfo.eventType = cursor.getString(typeIndex);
                    }
                    if (extIndex >= 0) {
                        actionInfo.ext = cursor.getString(extIndex);
                    }
                    if (retryIndex >= 0) {
                        actionInfo.retry = cursor.getInt(retryIndex);
                    }
                    list.add(actionInfo);
                    // Advancing inside the loop, bounded by getCount, walks each row exactly once.
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            // Rows read before an SQLException stay in the returned list.
            e.printStackTrace();
            LogUtils.showLogE(e.toString());
        } finally {
            // Closed in finally so the cursor is released even when the query throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     *
     * @param lastId 剔除lastId中的
     */
    @Deprecated
    public synchronized ArrayList<ActionInfo> getActionInfoPassId(String lastId) {
        // Reads at most 4 rows with retry of at least 1, skipping ids listed in lastId as a
        // comma-separated list; an empty lastId drops that filter.
        if (db == null) {
            db = getWritableDatabase();
        }
        ArrayList<ActionInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuffer builder = new StringBuffer();
            builder.append("select * from ");
            builder.append(TABLE_NAME);
            builder.append(" where ");
            /**
             * 重试次数不小于1的记录
             */
            builder.append(COLUMN_RETRY).append(" >= 1");
            if (!TextUtils.isEmpty(lastId)) {
                builder.append(" AND ").append("id NOT IN (" + lastId + ")");
            }
            // Ordering by id before the limit makes the batch the matching rows with the lowest
            // ids.
            builder.append(" order by ").append("id").append(" limit 4");
            LogUtils.showLogI("sql is " + builder.toString());

            cursor = db.rawQuery(builder.toString(), null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int length = cursor.getCount();
                for (int i = 0; i < length; i++) {
                    ActionInfo actionInfo = new ActionInfo();
                    int actidIndex = cursor.getColumnIndex(COLUMN_ACTID);
                    int nameIndex = cursor.getColumnIndex(COLUMN_NAME);
                    int dataIndex = cursor.getColumnIndex(COLUMN_DATA);
                    int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                    int retryIndex = cursor.getColumnIndex(COLUMN_RETRY);
                    int extIndex = cursor.getColumnIndex(COLUMN_EXT);
                    int idIndex = cursor.getColumnIndex("id");
                    if (idIndex >= 0) {
                        actionInfo.id = cursor.getLong(idIndex);
                    }
                    if (actidIndex >= 0) {
                        actionInfo.eventId = cursor.getString(actidIndex);
                    }
                    if (nameIndex >= 0) {
                        actionInfo.eventName = cursor.getString(nameIndex);
                    }
                    if (dataIndex >= 0) {
                        actionInfo.eventData = cursor.getString(dataIndex);
                    }
                    if (typeIndex >= 0) {
                        actionInfo.eventType = cursor.getString(typeIndex);
                    }
                    if (extIndex >= 0) {
                        actionInfo.ext = cursor.getString(extIndex);
                    }
                    if (retryIndex >= 0) {
                        actionInfo.retry = cursor.getInt(retryIndex);
                    }
                    // Only rows whose id is already a key in submittingIds are returned, and that key is
                    // then set to false. The list can therefore hold fewer than 4 rows.
                    if(MeritAction.getInstance().meritPoolUtil.submittingIds.containsKey(actionInfo.id)){
                        list.add(actionInfo);
                        MeritAction.getInstance().meritPoolUtil.submittingIds.put(actionInfo.id,false);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.showLogE(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the new row id, 0 for a null info or a thrown exception, and -1 when
     * SQLiteDatabase.insert reports failure without throwing.
     */
    public long insert(ActionInfo info) {
        if (info == null) {
            return 0;
        }
        if (db == null) {
            db = getWritableDatabase();
        }
        long id = 0;
        ContentValues values;
        try {
            values = new ContentValues();
            values.put(COLUMN_ACTID, info.eventId);
            values.put(COLUMN_NAME, info.eventName);
            values.put(COLUMN_TYPE, info.eventType);
            values.put(COLUMN_DATA, info.eventData);
            // info.time fills date_time, the column that getActionInfo compares against its
            // cutoff.
            values.put(COLUMN_DATE_TIME, info.time);
            values.put(COLUMN_RETRY,info.retry);
            values.put(COLUMN_EXT, info.ext);
            id = db.insert(TABLE_NAME, null, values);
            LogUtils.showLogE("insert" + "  id:" + id);
            return id;
        } catch (Exception e) {
            LogUtils.showLogE(e.toString());
            return 0;
        }
    }
}
