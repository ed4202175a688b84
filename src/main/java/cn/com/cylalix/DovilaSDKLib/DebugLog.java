/*
 * Routes debug, error and verbose messages to android.util.Log behind one static switch, which
 * starts on, so every line logged through this class can be silenced at once with disableLogging
 * and restored with enableLogging.
 */
package cn.com.cylalix.DovilaSDKLib;

import android.util.Log;

/**
 * DovilaSDK's log, switched by DovilaSDK.setLogEnabled.
 */
public class DebugLog {
  private static boolean enabled = true;

  public static void enableLogging() {
    enabled = true;
  }

  public static void disableLogging() {
    enabled = false;
  }

  public static void logDebug(String tag, String msg) {
    if (enabled) Log.d(tag, msg);
  }

  public static void logError(String tag, String msg) {
    if (enabled) Log.e(tag, msg);
  }

  public static void logVerbose(String tag, String msg) {
    if (enabled) Log.v(tag, msg);
  }
}
