package cn.com.cylalix.DovilaSDKLib;

import android.content.pm.PackageManager;

/**
 * Waveform files of each exchange, kept only when Config.fileSaveMode asks for them; the save mode
 * the demo sets (Config.DovilaFileSaveMode) keeps none, and no other mode is used.
 */
public class SampleSink {
  /**
   * Both methods are empty, so calling them has no effect and needs no particular order.
   */
  public static void init(PackageManager pm) {}

  public static void prepare(int cmdLen, int rateIndex) {}
}
