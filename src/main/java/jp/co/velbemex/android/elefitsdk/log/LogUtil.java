/*
 * Static helpers that write debug and error lines under one tag, each prefixed with the calling
 * class's simple name and method.
 */
package jp.co.velbemex.android.elefitsdk.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * SDKのログ出力
 */
public class LogUtil {

    private static final String TAG = "elefitsdk";

    public static void start() {
        Log.d(TAG, caller() + " start");
    }

    public static void end() {
        Log.d(TAG, caller() + " end");
    }

    public static void end(String msg) {
        Log.d(TAG, caller() + " end " + msg);
    }

    public static void d(String msg) {
        Log.d(TAG, caller() + " " + msg);
    }

    public static void e(Throwable tr) {
        Log.e(TAG, caller(), tr);
    }

    public static String convertCalendar(Calendar cal) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(cal.getTime());
    }

    // [0] getStackTrace, [1] caller(), [2] the LogUtil method, [3] its caller
    private static String caller() {
        // Each public method must call caller() itself; one more frame in between would make index
        // 3 name the wrong method.
        StackTraceElement e = Thread.currentThread().getStackTrace()[3];
        // Class "a.b.Foo" with method bar becomes "Foo#bar"; nested classes keep their "$" part.
        return e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1) + "#" + e.getMethodName();
    }
}
