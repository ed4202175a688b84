package cn.com.cylalix.DovilaSDKLib;

/**
 * Turns a frame's bytes into the line code that PulseDecoderThread reads back: a two-level square
 * wave, differential Manchester (a mid-bit edge always, an edge at the start of a 0 bit), least
 * significant bit first. A frame is a preamble of 0 bits, the sync marker, the bytes with a marker
 * after every fourth one, the stop marker and a postamble of 0 bits.
 */
public class ToneGenerator {
  /** Preamble and postamble in ms, and in bit periods at the current baud (DovilaApi sets both). */
  public static int preLength = 10;
  public static int endLength = 10;
  public static int preBufferLength = 18;
  public static int endBufferLength = 18;
  private static short maxAmplitude = 20000;
  private static short minAmplitude = -20000;

  private byte[] lastData;
  private int[] symbols;
  private int count;
  private int last;

  public static void setMaxAmplitude(short amplitude) {
    maxAmplitude = amplitude;
  }

  public static void setMinAmplitude(short amplitude) {
    minAmplitude = amplitude;
  }

  /** Samples of data at sampleRate, 3675 symbols a second for rateIndex 0, 14700 for 3. */
  public synchronized short[] encode(byte[] data, int sampleRate, int rateIndex) {
    lastData = data;
    // Two symbols a bit: 16 a byte, and 20 a byte leaves room for a block marker after every
    // fourth byte. The 8 extra are the sync and stop markers. For 4 bytes and 18 plus 18 buffer
    // bits: 72 + 80 + 8 = 160.
    symbols = new int[2 * (preBufferLength + endBufferLength) + 20 * data.length + 8];
    count = 0;
    // Starts from a high level, so the first preamble symbol is low.
    last = 1;
    zeros(preBufferLength);
    marker();
    for (int i = 0; i < data.length; i++) {
      if (i > 0 && i % 4 == 0) {
        marker();
      }
      for (int b = 0; b < 8; b++) {
        // A 1 bit keeps the level at the start of the bit and a 0 bit flips it. The second half
        // always flips.
        int x = ((data[i] >> b) & 1) == 1 ? last : -last;
        put(x);
        put(-x);
      }
    }
    int l = last;
    put(-l);
    put(-l);
    put(-l);
    put(l); // stop: three symbols against the last one, then one with it
    zeros(endBufferLength);
    // Integer division: 44100 gives 12 samples a symbol at 3675 and 3 at 14700; 11025 gives 3 at
    // 3675.
    int perSymbol = sampleRate / (rateIndex == 3 ? 14700 : 3675);
    short[] samples = new short[count * perSymbol];
    for (int i = 0; i < samples.length; i++) {
      // Only the sign of a symbol counts, so the output has two levels.
      samples[i] = symbols[i / perSymbol] > 0 ? maxAmplitude : minAmplitude;
    }
    return samples;
  }

  /** The last frame encoded again, for a resend. */
  public short[] generate(int rateIndex, int sampleRate) {
    return encode(lastData, sampleRate, rateIndex);
  }

  private void put(int symbol) {
    symbols[count++] = symbol;
    last = symbol;
  }

  private void zeros(int bits) {
    int l = last;
    for (int i = 0; i < bits; i++) {
      put(-l);
      put(l);
    }
  }

  /** Sync marker, and the marker between blocks: two symbols against the last one, one with it, one against. */
  private void marker() {
    int l = last;
    put(-l);
    put(-l);
    put(l);
    put(-l);
  }
}
