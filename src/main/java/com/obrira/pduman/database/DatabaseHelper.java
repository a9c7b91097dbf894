/*
 * Opens the app's SQLite file pduman.db, turning on foreign keys for each connection, and builds
 * the pdu and outlet tables from their contract SQL. An upgrade drops both tables and recreates
 * them empty, so stored rows are lost.
 */
package com.obrira.pduman.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrira.pduman.database.contract.OutletContract;
import com.obrira.pduman.database.contract.PduContract;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "pduman.db";
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // The outlet table's ON DELETE CASCADE works only with foreign keys on.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PduContract.SQL_CREATE_ENTRIES);
        db.execSQL(OutletContract.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The outlet table goes first, since its rows point at pdu rows through a foreign key.
        db.execSQL(OutletContract.SQL_DELETE_ENTRIES);
        db.execSQL(PduContract.SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
