/*
 * Opens the SQLite database persistenceDB, which has one table, Elements. Each row is keyed by the
 * pair (Type, ID) and holds the element's JSON and name as text. A version change drops the table
 * and recreates it, so stored elements are discarded rather than migrated.
 */
package com.ralrevik.android.wink.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistenceDB extends SQLiteOpenHelper {

    static final String TABLE_NAME_ELEMENTS = "Elements";
    static final String COLUMN_TYPE = "Type";
    static final String COLUMN_ID = "ID";
    static final String COLUMN_JSON = "Json";
    static final String COLUMN_NAME = "Name";
    /**
     * In each projection, array order is the cursor column order. For example, COLUMNS_TYPE_ID
     * puts Type at 0 and ID at 1, which callers read by index.
     */
    public static final String[] COLUMNS_JSON = {COLUMN_JSON};
    public static final String[] COLUMNS_TYPE_JSON = {COLUMN_TYPE, COLUMN_JSON};
    public static final String[] COLUMNS_TYPE_ID = {COLUMN_TYPE, COLUMN_ID};
    public static final String[] COLUMNS_ID = {COLUMN_ID};
    /**
     * Raising this value makes the next open run onUpgrade, which wipes every stored element.
     */
    private static final int MY_DATABASE_VERSION = 2;
    /**
     * The composite primary key is what lets replace and CONFLICT_REPLACE overwrite the row for
     * the same type and id.
     */
    private static final String TABLE_DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME_ELEMENTS +
            " (" +
            COLUMN_ID + " TEXT, " +
            COLUMN_TYPE + " TEXT, " +
            COLUMN_JSON + " TEXT, " +
            COLUMN_NAME + " TEXT, " +
            "PRIMARY KEY (" + COLUMN_TYPE + ", " + COLUMN_ID + ")" +
            ")";
    public static final Logger log = LoggerFactory.getLogger(PersistenceDB.class);
    private static final String MY_DATABASE_NAME = "persistenceDB";

    public PersistenceDB(Context context) {
        super(context, MY_DATABASE_NAME, null, MY_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        log.debug("onCreate");
        database.execSQL(TABLE_DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.debug("onUpgrade");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ELEMENTS);
        onCreate(db);
    }
}
