/*
 * Static pass-throughs to android.util.Log, using the caller's tag. log and logDebug both write at
 * debug level, and the logThrowable and logErrorWithMessage forms write at error level with the
 * stack trace.
 */
package com.ixletra.qrcode.pdf.scanner.util;

import android.util.Log;

public final class Logger {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorWithMessage(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logThrowable(String tag, Throwable t) {
        // String.valueOf gives the throwable's class name and message, or "null" when t is null.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void logThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
