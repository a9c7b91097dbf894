/*
 * Defines the content URIs and MIME types for the pdu and outlet tables under the authority
 * com.obrira.pduman. Each nested class adds these constants on top of the column contract it
 * implements.
 */
package com.obrira.pduman.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.obrira.pduman.database.contract.OutletContract;
import com.obrira.pduman.database.contract.PduContract;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Contract {

    public static final String AUTHORITY = "com.obrira.pduman";
    public static final String VND_BASE = "/vnd.pduman.";
    public static final String SCHEME = "content://";

    public static final Uri BASE_CONTENT_URI = Uri.parse(SCHEME + AUTHORITY);

    private static final String PATH_PDU = "pdu";
    private static final String PATH_OUTLET = "outlet";


    public static class Pdu implements PduContract {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_PDU).build();
        /**
         * Type for a set of rows; with the platform prefix it reads
         * vnd.android.cursor.dir/vnd.pduman.pdu, while CONTENT_ITEM_TYPE uses
         * vnd.android.cursor.item for a single row.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + VND_BASE + PATH_PDU;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + VND_BASE + PATH_PDU;
    }

    public static class Outlet implements OutletContract {

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_OUTLET).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + VND_BASE + PATH_OUTLET;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + VND_BASE + PATH_OUTLET;
    }
}
