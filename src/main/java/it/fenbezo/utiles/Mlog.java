/*
 * Forwards to android.util.Log only when LOG is true. With LOG false every method does nothing,
 * although callers still build their message strings before the call.
 */
package it.fenbezo.utiles;

import android.util.Log;

public class Mlog {
    final static boolean LOG = false;
    public static void v (String tag, String msg) {
        if (LOG) {
            Log.v(tag, msg);
        }
    }
    public static void i (String tag, String msg) {
        if (LOG) {
            Log.i(tag, msg);
        }
    }
    public static void w (String tag, String msg) {
        if (LOG) {
            Log.w(tag, msg);
        }
    }
    public static void d( String tag, String msg) {
        if (LOG) {
            Log.d(tag, msg);
        }
    }
    public static void e (String tag, String msg) {
        if (LOG) {
            Log.e(tag, msg);
        }
    }
}
