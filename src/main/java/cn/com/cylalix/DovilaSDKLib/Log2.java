package cn.com.cylalix.DovilaSDKLib;

import android.util.Log;

/**
 * The SDK's log, written only while Config.debugMode is on.
 */
public class Log2 {
  public static void log(String tag, String msg) {
    // When debug mode is off, messages are dropped, not kept for later.
    if (Config.debugMode) Log.v(tag, msg);
  }

  public static void debug(String tag, String msg) {
    if (Config.debugMode) Log.d(tag, msg);
  }

  public static void info(String tag, String msg) {
    if (Config.debugMode) Log.i(tag, msg);
  }
}
