package cn.com.cylalix.DovilaSDKLib;

/**
 * Frame helpers: the two sequence-id bytes in front, the CRC-16 behind, hex for the log, and the
 * silence floor of recorded samples.
 */
public class DataUtil {
  /** Puts id and its complement in front of the first len bytes of cmd. */
  public static byte[] addSendId(byte[] cmd, int len, byte id) {
    byte[] out = new byte[len + 2];
    out[0] = id;
    // The complement lets the receiver check the id: id 0x05 goes out as 05 FA.
    out[1] = (byte) ~id;
    System.arraycopy(cmd, 0, out, 2, len);
    return out;
  }

  public static boolean checkSendId(byte id, byte[] frame) {
    // Reads frame[0] and frame[1], so frame needs at least two bytes.
    return frame[0] == id && frame[1] == (byte) ~id;
  }

  /** CRC-16/CCITT (polynomial 1021, start FFFF) of the first len bytes. */
  public static int crc(byte[] data, int len) {
    int crc = 0xFFFF;
    for (int i = 0; i < len; i++) {
      // Each byte enters at the top of the 16-bit register, most significant bit first.
      crc ^= (data[i] & 0xFF) << 8;
      for (int n = 0; n < 8; n++) {
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
      }
    }
    // Bits above 15 pile up from the shifts but never feed back into the low 16, so masking once
    // at the end gives the same value.
    return crc & 0xFFFF;
  }

  /** The first len bytes and their CRC, low byte first. */
  public static byte[] appendCrc(byte[] data, int len) {
    byte[] out = new byte[len + 2];
    System.arraycopy(data, 0, out, 0, len);
    int crc = crc(data, len);
    // Low byte first: a CRC of 0x29B1 is appended as B1 29.
    out[len] = (byte) crc;
    out[len + 1] = (byte) (crc >> 8);
    return out;
  }

  public static boolean checkCrc(byte[] data, int len) {
    // len must exceed 2 so at least one byte lies under the CRC; the last two bytes are the stored
    // CRC, low byte first.
    return len > 2 && crc(data, len - 2) == ((data[len - 2] & 0xFF) | (data[len - 1] & 0xFF) << 8);
  }

  /** Upper-case hex of the first len bytes; "" when len is not positive, as for an error code. */
  public static String toHexString(byte[] data, int len) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < len; i++) {
      sb.append(String.format("%02X", data[i]));
    }
    return sb.toString();
  }

  public static String bytesToHexString(byte[] data, int len) {
    return toHexString(data, len);
  }

  /** Silences the samples of frame[off, off+len) under Config.minAvailableAmplitude. */
  public static void formatSamples(short[] frame, int off, int len) {
    for (int i = off; i < off + len; i++) {
      if (Math.abs(frame[i]) < Config.minAvailableAmplitude) frame[i] = 0;
    }
  }
}
