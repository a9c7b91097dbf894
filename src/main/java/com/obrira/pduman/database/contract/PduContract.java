/*
 * Names the pdu table and its columns, and holds the SQL that creates and drops it. Outlet rows
 * point at this table's _ID through their pdu column.
 */
package com.obrira.pduman.database.contract;

import android.provider.BaseColumns;

public interface PduContract extends BaseColumns {
    String TABLE_NAME = "pdu";
    String COLUMN_NAME_NAME = "name";
    String COLUMN_NAME_IP = "ip";
    String COLUMN_NAME_PORT = "port";
    String COLUMN_NAME_COMMUNITY = "community";
    String COLUMN_NAME_VERSION = "version";
    String COLUMN_NAME_COLOR = "color";
    String COLUMN_NAME_SERIAL_NUMBER = "serial_number";
    String COLUMN_NAME_MODEL_NUMBER = "model_number";
    String COLUMN_NAME_CURRENT_LOAD = "current_load";
    String COLUMN_NAME_NEAR_OVERLOAD = "near_overload";
    String COLUMN_NAME_OVERLOAD = "overload";
    String COLUMN_NAME_OUTLET_NUMBER = "outlet_number";
    /**
     * Stored as INTEGER, holding the 1 or 0 that PduProcessor writes for the boolean.
     */
    String COLUMN_NAME_IS_CHECKED = "is_checked";
    String COLUMN_NAME_IS_ONLINE = "is_online";

    /**
     * AUTOINCREMENT assigns _ID, so inserts leave it out. No column has a UNIQUE constraint, so
     * adding a second pdu with the same ip and port creates a new row.
     */
    String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME_NAME + " TEXT," +
                    COLUMN_NAME_IP + " TEXT," +
                    COLUMN_NAME_PORT + " INTEGER," +
                    COLUMN_NAME_COMMUNITY + " TEXT," +
                    COLUMN_NAME_VERSION + " INTEGER," +
                    COLUMN_NAME_COLOR + " INTEGER," +
                    COLUMN_NAME_SERIAL_NUMBER + " TEXT," +
                    COLUMN_NAME_MODEL_NUMBER + " TEXT," +
                    COLUMN_NAME_CURRENT_LOAD + " INTEGER," +
                    COLUMN_NAME_NEAR_OVERLOAD + " INTEGER," +
                    COLUMN_NAME_OVERLOAD + " INTEGER," +
                    COLUMN_NAME_OUTLET_NUMBER + " INTEGER," +
                    COLUMN_NAME_IS_CHECKED + " INTEGER," +
                    COLUMN_NAME_IS_ONLINE + " INTEGER" +
                    ");";

    String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
}
