/*
 * Creates and versions the local SQLite database that holds resupply records: one table of order
 * details with a unique TRANS_ID, and one table of store purchase data with a unique ORDER_ID and
 * a unique DEVELOPER_PAYLOAD. The helper hands DATABASE_NAME and VERSION to SQLiteOpenHelper,
 * which calls onCreate on the first open and onUpgrade when the stored version is lower. The table
 * names are public static fields, so queries elsewhere can refer to the same names.
 */
package com.lanrato.riversdk.core.resupply.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResupplyDBHelper extends SQLiteOpenHelper {

    /**
     * These names are static but not final, so reassigning one before the helper is built or
     * queried changes which file or table is used.
     */
    public static String DATABASE_NAME = "RiverSDK_resupply.db";

    public static String TABLE_ORDER_INFO = "resupply_order_info";

    public static String TABLE_STORE_PURCHASE_DATA = "resupply_store_purchase_data";

    /**
     * Raising this number runs onUpgrade on existing databases, which drops both tables with all
     * their rows.
     */
    private static final int VERSION = 14;

    public ResupplyDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TRANS_ID is unique, so a second row with the same non-null TRANS_ID breaks the
        // constraint; SQLite still allows several rows with a NULL TRANS_ID.
        String orderInfoTableSql = "create table " + TABLE_ORDER_INFO
                + "(" +
                "id integer PRIMARY KEY AUTOINCREMENT, " +
                "UID varchar(50), " +
                "LOGIN_ACCOUNT varchar(50), " +
                "ROLE_ID varchar(50), " +
                "ROLE_NAME varchar(50), " +
                "ROLE_LEVEL varchar(32), " +
                "SERVER_ID varchar(15), " +
                "CP_ORDER_ID varchar(100), " +
                "CP_SIGN varchar(100), " +
                "REMARK text, " +
                "LOCAL_CURRENCY varchar(24), " +
                "LOCAL_MONEY varchar(24), " +
                "PLATFORM varchar(24), " +
                "PURCHASE_TYPE integer, " +
                "PRODUCT_ID varchar(64), " +
                "ORDER_ID varchar(100), " +
                "TRANS_ID varchar(64) unique, " +
                "CP_PRODUCT_ID varchar(64), " +
                "CP_TAG_CURRENCY varchar(50), " +
                "CP_TAG_MONEY varchar(50), " +
                "CP_PRODUCT_DESC text, " +
                "EXT varchar(100), " +
                "STATUS integer, " +
                "IS_REWARD varchar(2), " +
                "PURCHASE_MODE varchar(2), " +
                "ACTIVITY_ID varchar(50), " +
                "TCA_ACTION_ID varchar(50), " +
                "DEEPLINK_ID varchar(50), " +
                "CHANNEL_SOURCE varchar(15), " +
                "POPUP_SOURCE varchar(15), " +
                "POPUP_RESOURCE_ID varchar(50), " +
                "CONSUME_MODE integer, " +
                "TIMESTAMP varchar(50)" +
                ")";
        db.execSQL(orderInfoTableSql);

        // ORDER_ID and DEVELOPER_PAYLOAD are unique independently, so a row clashing on either is
        // rejected, while NULL values may repeat.
        String purchaseTableSql = "create table " + TABLE_STORE_PURCHASE_DATA
                + "(" +
                "id integer PRIMARY KEY AUTOINCREMENT, " +
                "PLATFORM varchar(10), " +
                "ORDER_ID varchar(100) unique, " +
                "PACKAGE_NAME varchar(50), " +
                "PRODUCT_ID varchar(64), " +
                "PURCHASE_TIME integer, " +
                "DEVELOPER_PAYLOAD varchar(100) unique, " +
                "PURCHASE_ID varchar(50), " +
                "PURCHASE_STATE integer, " +
                "SIGNATURE text, " +
                "ORIGIN_PURCHASE_DATA text, " +
                "PURCHASE_TYPE integer, " +
                "PURCHASE_TOKEN text, " +
                "CONSUME_STATUS integer, " +
                "EXT varchar(100), " +
                "CONSUME_MODE integer, " +
                "TIMESTAMP varchar(50)" +
                ")";
        db.execSQL(purchaseTableSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped rather than migrated, so any record still pending is lost on
        // upgrade, and onCreate then rebuilds empty tables with the current columns.
        db.execSQL("drop table if exists " + TABLE_ORDER_INFO);
        db.execSQL("drop table if exists " + TABLE_STORE_PURCHASE_DATA);
        onCreate(db);
    }

}
