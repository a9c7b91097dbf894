/*
 * Names the outlet table and its columns, and holds the SQL that creates and drops it.
 */
package com.obrira.pduman.database.contract;

import android.provider.BaseColumns;

public interface OutletContract extends BaseColumns {
    String TABLE_NAME = "outlet";
    String COLUMN_NAME_PDU = "pdu";
    String COLUMN_NAME_NUMBER = "number";
    String COLUMN_NAME_NAME = "name";
    String COLUMN_NAME_STATUS = "status";
    String COLUMN_NAME_ON_TIME = "on_time";
    String COLUMN_NAME_OFF_TIME = "off_time";
    String COLUMN_NAME_REBOOT_DURATION = "reboot_duration";

    /**
     * Each outlet row is keyed by its pdu id and outlet number. Inserting the same pair again
     * replaces the old row instead of failing. Deleting the referenced pdu row removes its outlets
     * when SQLite foreign keys are enabled.
     */
    String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME_PDU + " INTEGER," +
                    COLUMN_NAME_NUMBER + " INTEGER," +
                    COLUMN_NAME_NAME + " TEXT," +
                    COLUMN_NAME_STATUS + " INTEGER," +
                    COLUMN_NAME_ON_TIME + " INTEGER," +
                    COLUMN_NAME_OFF_TIME + " INTEGER," +
                    COLUMN_NAME_REBOOT_DURATION + " INTEGER," +
                    "UNIQUE " + "(" + COLUMN_NAME_PDU + ", " + COLUMN_NAME_NUMBER + ")" + " ON CONFLICT REPLACE," +
                    "FOREIGN KEY" + "(" + COLUMN_NAME_PDU + ")" + " REFERENCES " + PduContract.TABLE_NAME + "(" + _ID + ")" + " ON DELETE CASCADE );";
    String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
}
