package cn.com.cylalix.DovilaSDKLib;

/**
 * One pulse of the quantized signal: where it starts and ends, its polarity and the symbols it holds.
 */
public class SampleFrame {
  /**
   * Indices point into PulseDecoderThread.samples and are shifted when that buffer is compacted.
   */
  public int startIndex, endIndex, baseIndex, baseValue, pulseCount, bitCount;
  public boolean positive, valid;
}
