package cn.com.cylalix.DovilaSDKLib;

/**
 * Trace of the last pulse widths the decoder measured, logged when a frame ends or fails.
 */
public class DebugInfo {
  private static final StringBuffer trace = new StringBuffer();

  public static synchronized void record(String info) {
    // Caps the trace near 2000 characters by dropping the oldest 1000, so only recent widths
    // remain.
    if (trace.length() > 2000) trace.delete(0, 1000);
    trace.append(info).append(' ');
  }

  /** Returns the trace and starts a new one. */
  public static synchronized String summary() {
    String s = trace.toString();
    trace.setLength(0);
    return s;
  }
}
