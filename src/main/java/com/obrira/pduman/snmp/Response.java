package com.obrira.pduman.snmp;

/**
 * Holds only the callback types. SnmpManager calls them on the caller's own thread, inside the
 * blocking request.
 */
public class Response<T> {

	/** Callback interface for delivering parsed responses. */
    public static interface Listener<T> {
        /** Called when a response is received. */
        void onResponse(T response);
    }

    /** Callback interface for delivering error responses. */
    public static interface ErrorListener {
        /**
         * Called when an error has occurred, with a description of the error.
         */
        void onErrorResponse(String error);
    }

}
