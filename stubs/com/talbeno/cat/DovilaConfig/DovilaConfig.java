package com.talbeno.cat.DovilaConfig;

import android.content.Context;

/**
 * Stand-in for the reader maker's per-model tuning store (outside code): it holds tunings only for
 * phone models the maker measured, and this host (Build.MODEL "robolectric") is none of them, so
 * there is never a stored tuning and the SDK keeps its own settings.
 */
public class DovilaConfig {
  /** The stored tuning for this phone model at that baud code, or null. */
  public static ModelConfig loadConfig(int baudrate, Context context) {
    return null;
  }

  /** Applies the stored tuning for that baud code; with none stored nothing changes. */
  public static void autoConfig(int baudrate, Context context) {
  }
}
