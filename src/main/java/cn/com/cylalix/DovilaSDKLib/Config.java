package cn.com.cylalix.DovilaSDKLib;

/**
 * Settings shared by the SDK's audio, decoding and exchange code.
 */
public class Config {
  /** Log2 writes only while true. */
  public static boolean debugMode = false;
  /** Whether commands carry the F0 header (addF0Prefix). */
  public static boolean cmdPrefix = true;
  /** The save mode the demo sets: 0, no waveform files. */
  public static final int DovilaFileSaveMode = 0;
  public static int fileSaveMode = DovilaFileSaveMode;
  public static int playbackMode = 0;
  /** Multipliers of the minimal AudioRecord and AudioTrack buffer sizes. */
  public static int initBufferArgs = 2;
  public static int initTrackBufferArgs = 2;
  /** Recorded samples below this magnitude are taken as silence. */
  public static int minAvailableAmplitude = 1000;
  /** Samples above this magnitude quantize to 1 or -1. */
  public static int threshold = 2000;
  /** Milliseconds to wait for an answer after a frame is sent. */
  public static int timeOut = 3000;
  /** Sequence ids in every frame, and resends on timeout or a bad frame. */
  public static boolean sequenceEnabled = true;
}
