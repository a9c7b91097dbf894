/*
 * Offers static logging calls at levels v, d, i, w and e, each taking a message and an optional
 * Throwable; the bodies shown use neither argument. buildMessage prefixes a message with a
 * caller's method name.
 */
package com.obrira.pduman.toolbox.debug;

public class Log {

    public static final void v(String message) {
    }

    public static final void v(String message, Throwable tr) {
    }

    public static final void d(String message) {
    }

    public static final void d(String message, Throwable tr) {
    }

    public static final void i(String message) {
    }

    public static final void i(String message, Throwable tr) {
    }

    public static final void w(String message) {
    }

    public static final void w(String message, Throwable tr) {
    }

    public static final void e(String message) {
    }

    public static final void e(String message, Throwable tr) {
    }

    public static String buildMessage(String message) {
        // Frame 0 is buildMessage and frame 1 is its caller. Frame 2 is that caller's caller, e.g.
        // "performSync(): no pdu" when called via a Log method from performSync.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller.getMethodName() + "(): " + message;
    }
}
