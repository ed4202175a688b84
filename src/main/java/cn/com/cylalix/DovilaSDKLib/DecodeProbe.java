package cn.com.cylalix.DovilaSDKLib;

/**
 * Marks where the decoder begins and ends its steps; nothing in this build measures them.
 */
public class DecodeProbe {
  public static void markStart() {}
  public static void markEnd() {}
  public static void beginSwap() {}
  public static void endSwap() {}
  public static void beginSyncScan() {}
  public static void endSyncScan() {}
  public static void beginRefill() {}
  public static void endRefill() {}
}
