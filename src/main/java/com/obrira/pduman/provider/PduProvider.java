/*
 * Exposes the two tables to a ContentResolver: table() maps each matched uri to its table name,
 * and every query, insert, update and delete goes to the DatabaseHelper's database for that table.
 * Each write notifies observers of the uri, and queries register their cursor on it, so
 * CursorLoaders such as the PDU list reload after writes. applyBatch wraps the framework's
 * one-by-one batch in a single SQLite transaction.
 */
package com.obrira.pduman.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obrira.pduman.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * The pdu and outlet tables under Contract.AUTHORITY.
 */
public class PduProvider extends ContentProvider {

    private static final int PDU = 1;
    private static final int OUTLET = 2;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the bare table paths are registered; a uri with an id appended, such as the one
        // insert returns, matches neither, and table() throws for it.
        sUriMatcher.addURI(Contract.AUTHORITY, Contract.Pdu.TABLE_NAME, PDU);
        sUriMatcher.addURI(Contract.AUTHORITY, Contract.Outlet.TABLE_NAME, OUTLET);
    }

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case PDU:
                return Contract.Pdu.TABLE_NAME;
            case OUTLET:
                return Contract.Outlet.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Unlike table(), an unknown uri gives null here instead of an exception.
        return sUriMatcher.match(uri) == PDU ? Contract.Pdu.CONTENT_TYPE
                : sUriMatcher.match(uri) == OUTLET ? Contract.Outlet.CONTENT_TYPE : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the requested uri, so a later notifyChange on that uri makes its
        // loader query again.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 when the row cannot be inserted, and that value is
        // appended as is, e.g. a uri ending in /-1.
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        if (sUriMatcher.match(uri) == PDU) {
            // The delete cascades to the pdu's outlets.
            notifyChange(Contract.Outlet.CONTENT_URI);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    /**
     * All operations in one transaction: a failing one rolls back the others.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // super.applyBatch runs each operation through this provider's own insert, update and
            // delete, which get the same cached writable database and so join this transaction; an
            // exception skips setTransactionSuccessful, and endTransaction then rolls everything
            // back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
