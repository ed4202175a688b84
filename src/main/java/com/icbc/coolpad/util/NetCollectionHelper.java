/*
 * Stores saved service-point favourites in one SQLite table, NET_COLLETION, created by onCreate.
 * insertItem copies a TerminalInfo into a row, updateAlias and deleteItem change or remove a row
 * by its _id, and queryAll rebuilds TerminalInfo objects from the rows. queryAll reads columns by
 * position, so it depends on the column order fixed in the CREATE TABLE statement. Each method
 * takes an already opened SQLiteDatabase from the caller and does not open or close it.
 */
package com.icbc.coolpad.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.icbc.coolpad.terminal.TerminalInfo;

/**
 * desc.
 * 用于添加网点收藏数据的SQLite数据库
 */
public class NetCollectionHelper extends SQLiteOpenHelper{

    /**
     * Holds the cursor of the latest queryAll call; queryAll closes it before returning on both
     * paths.
     */
    private Cursor cursor;
    /**
     * Passes the database file name, cursor factory and schema version straight to
     * SQLiteOpenHelper, which calls onCreate or onUpgrade when the database is first opened.
     */
    public NetCollectionHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * desc.
     * 删除一个收藏网点
     * @param db SQLiteDatabase
     * @param sequence int
     * @return int
     */
    public int deleteItem(SQLiteDatabase db, int sequence) {

        try {
            // sequence is an int, so only a number can reach the WHERE text; a missing _id deletes
            // nothing and still returns 0.
            db.delete("NET_COLLETION", "_id=" + sequence, null);
            // 0 only means that no exception was thrown, not that a row was removed.
            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * desc.
     * 在网点收藏数据库表中增加一条收藏记录
     * @param db SQLiteDatabase
     * @param alias String
     * @param info TerminalInfo
     * @return int
     */
    public int insertItem(SQLiteDatabase db, String alias, TerminalInfo info) {

        try {

            // Column names and getters do not line up by meaning, for example LONGITUDE gets
            // getLatitude(); queryAll reads the same columns back by position, so both methods
            // must change together.
            ContentValues cv = new ContentValues();

            cv.put("ALIAS", alias);
            cv.put("NAME", info.getName());
            cv.put("ADDRESS", info.getAddress());
            cv.put("PEROPENTIME", info.getLocation());
            cv.put("PERTEL", info.getPhone());
            cv.put("CORPOPENTIME", info.getStatus());
            cv.put("CORPTEL", info.getManager());
            cv.put("LONGITUDE", info.getLatitude());
            cv.put("LATITUDE", info.getLongitude());
            cv.put("MACHINETYPE", info.getTypeNames());
            cv.put("TERMINALTYPE", info.getType());
            cv.put("PEROPENDAY", info.getRemark());
            cv.put("CORPOPENDAY", info.getSerialNumber());

            // NAME is the null-column hack. insert reports a failed row, such as a NOT NULL
            // violation, by returning -1 rather than throwing, and that value is ignored here.
            db.insert("NET_COLLETION", "NAME", cv);

            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * desc.
     * 更新网点记录
     * @param db SQLiteDatabase
     * @param sequence int
     * @param alias String
     */
    public void updateAlias(SQLiteDatabase db, int sequence, String alias) {
        // String.valueOf turns a null alias into the text "null", so the NOT NULL ALIAS column
        // never receives SQL NULL.
        db.execSQL("UPDATE NET_COLLETION SET ALIAS=? WHERE _id=" + sequence, new Object[]{String.valueOf(alias)});
    }

    /**
     * desc.
     * 查询所有网点
     * @param db SQLiteDatabase
     * @return TerminalInfo[]
     */
    public TerminalInfo[] queryAll(SQLiteDatabase db) {

        // Reads every column of every row, ordered by _id, so favourites come back in insertion
        // order as long as _id keeps growing.
        cursor = db.query("NET_COLLETION", null, null, null, null, null, "_id");

        if (cursor.getCount() > 0) {
            TerminalInfo[] items = new TerminalInfo[cursor.getCount()];
            cursor.moveToFirst();

            int i = 0;
            while(!cursor.isAfterLast()) {
                // Positions follow the table layout: 0 _id, 1 ALIAS, 2 NAME, 3 ADDRESS, 4
                // PEROPENTIME, 5 PERTEL, 6 CORPOPENTIME, 7 CORPTEL, 8 LONGITUDE, 9 LATITUDE, 10
                // TERMINALTYPE, 11 MACHINETYPE, 12 PEROPENDAY, 13 CORPOPENDAY.
                items[i] = new TerminalInfo(cursor.getString(2), cursor.getDouble(8), cursor.getDouble(9),
                        cursor.getString(11), cursor.getInt(10), cursor.getString(3), cursor.getString(5),
                        cursor.getString(4), cursor.getString(7), cursor.getString(6), cursor.getString(12),
                        cursor.getString(13));

                // The stored alias is returned through the terminal id, and _id through the
                // sequence that deleteItem and updateAlias expect.
                items[i].setTerminalId(cursor.getString(1));
                items[i].setSequence(cursor.getInt(0));

                cursor.moveToNext();
                i++;
            }

            cursor.close();
            return items;
        } else {
            cursor.close();
            // An empty table gives null, not an empty array, so callers must check for null.
            return null;
        }
    }

    /**
     * IF NOT EXISTS leaves an existing table and its rows untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //数据库中存在不在创建
        db.execSQL("CREATE TABLE IF NOT EXISTS NET_COLLETION "
                 + "(_id INTEGER PRIMARY KEY,ALIAS VARCHAR(40) NOT NULL,"
                 + "NAME VARCHAR(80) NOT NULL,ADDRESS VARCHAR(160),PEROPENTIME VARCHAR(40),"
                 + "PERTEL VARCHAR(20),CORPOPENTIME VARCHAR(40),CORPTEL VARCHAR(20),"
                 + "LONGITUDE DOUBLE NOT NULL,LATITUDE DOUBLE NOT NULL,TERMINALTYPE INTEGER NOT NULL,"
                 + "MACHINETYPE VARCHAR(80),PEROPENDAY VARCHAR(20),CORPOPENDAY VARCHAR(20))");
    }

    /**
     * Empty, so a higher version number changes nothing in the existing schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
    }

}
