/*
 * Exposes the Elements table of PersistenceDB as a content provider under one URI, built by init
 * from the package name. query, insert, update and delete all match incoming URIs against the
 * static uriMatcher. Any of these throws IllegalArgumentException for another URI, and every call
 * fails if init has not run. Each write method notifies observers of the URI after a write. update
 * replaces by (Type, ID) and ignores its selection.
 */
package com.ralrevik.android.wink.api.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APIContentProvider extends ContentProvider {

    public static final Logger log = LoggerFactory.getLogger(APIContentProvider.class);
    public static final int URI_MATCH_ELEMENTS = 1;
    /**
     * These static fields are set only by init and stay null until then.
     */
    public static String AUTHORITY;
    public static Uri CONTENT_URI;
    public static UriMatcher uriMatcher;
    public PersistenceDB mPersistenceDB;

    public static void init(Context context) {
        AUTHORITY = context.getPackageName() + ".provider";
        log.debug("AUTHORITY " + AUTHORITY);
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PersistenceDB.TABLE_NAME_ELEMENTS);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, PersistenceDB.TABLE_NAME_ELEMENTS, URI_MATCH_ELEMENTS);
    }

    /**
     * The URI is not checked here. All rows go in one transaction, and CONFLICT_REPLACE overwrites
     * rows with the same (Type, ID). On SQLException the transaction is never marked successful,
     * so endTransaction rolls back every row and 0 is returned without notifying observers.
     * Otherwise the count returned is values.length.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mPersistenceDB.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insertWithOnConflict(PersistenceDB.TABLE_NAME_ELEMENTS, null, value, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }

        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        int uriType = uriMatcher.match(uri);

        switch (uriType) {
            case (URI_MATCH_ELEMENTS):
                try {
                    rowsDeleted = mPersistenceDB.getWritableDatabase().delete(PersistenceDB.TABLE_NAME_ELEMENTS, selection, selectionArgs);
                    if (getContext() != null && getContext().getContentResolver() != null) {
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                } catch (SQLiteException e) {
                    log.error("database cannot be opened");
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return rowsDeleted;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        log.debug("insert");

        SQLiteDatabase sqlDb = mPersistenceDB.getWritableDatabase();

        long id;

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case (URI_MATCH_ELEMENTS):
                id = sqlDb.insert(PersistenceDB.TABLE_NAME_ELEMENTS, null, values);

                if (getContext() != null && getContext().getContentResolver() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }

                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return Uri.parse(CONTENT_URI + "/" + id);
    }

    @Override
    public boolean onCreate() {
        mPersistenceDB = new PersistenceDB(getContext());

        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller owns the returned cursor and must close it, as APIContentHelper does in its
        // finally blocks.
        SQLiteDatabase db = mPersistenceDB.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables(PersistenceDB.TABLE_NAME_ELEMENTS);

        Cursor cursor;
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case (URI_MATCH_ELEMENTS):
                cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = mPersistenceDB.getWritableDatabase();

        int rowsUpdated = 0;
        switch (uriType) {
            case (URI_MATCH_ELEMENTS):
                // replace removes any row that conflicts on the (Type, ID) key and inserts values,
                // so selection and selectionArgs go unused. The count is set to 1 whatever replace
                // returns.
                db.replace(PersistenceDB.TABLE_NAME_ELEMENTS, null, values);
                rowsUpdated = 1;

                if (getContext() != null && getContext().getContentResolver() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return rowsUpdated;
    }
}
