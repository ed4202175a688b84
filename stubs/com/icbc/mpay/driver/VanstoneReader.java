// Stand-in for the Vanstone audio-jack card reader and the card in it, at the far end of the jack (a
// device outside this program). When the run puts it in the jack (inJack; DovilaReader is there
// otherwise), ShadowAudioTrack hands it what the phone plays, paced as real audio while the phone
// plays silence, and it says its answers into the microphone of ShadowAudioRecord. It demodulates the
// phone's FSK frames with the phone's own demodulator (JNIDecodeFilter: the two ends speak the same
// FSK and frame), answers the command in the first data byte (09 handshake, 03 open, 04 close: 00;
// 00 transfer: a reader command after FF 70 25 7B and its length, or an APDU for its simulated PBOC
// card, com.sd.driver.PbocCard) and plays the answer back in a frame with the same sequence number and
// the reply code 30 + command before the data. Its answer is whole in the microphone before the phone
// records, so while a recording runs and it has nothing left to say, Robolectric's clock moves on at
// four times the real pace (ShadowAudioRecord).
package com.icbc.mpay.driver;

import cn.com.cylalix.DovilaSDKLib.ShadowAudioRecord;

import com.sd.driver.PbocCard;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class VanstoneReader implements IReceiveDataCallBack {
  /** True while this reader is in the jack, chosen by the run. */
  public static volatile boolean inJack = false;
  /** False leaves the reader silent, as one without power. */
  public static volatile boolean answering = true;
  /** The card in the reader; null when none is. */
  public static volatile PbocCard card;

  private static final VanstoneReader reader = new VanstoneReader();

  private final JNIDecodeFilter ear = new JNIDecodeFilter(this);
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();
  private int sequence;
  private int command;

  private VanstoneReader() {
    ear.setDiffVal(2000);
    ear.setAnalysis();
  }

  /** What the phone plays; silence takes its real time. */
  public static void hear(short[] samples, int off, int size, int sampleRate) {
    reader.ear.decode(Arrays.copyOfRange(samples, off, off + size), size);
    for (int i = off; i < off + size; i++) {
      if (samples[i] != 0) {
        return;
      }
    }
    try {
      Thread.sleep(size * 1000L / sampleRate);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void onDataReceived(int value, ReceiveStatus status) {
    if (status == ReceiveStatus.NUMBER) {
      sequence = value;
      data.reset();
    } else if (status == ReceiveStatus.CMD) {
      command = value;
    } else if (status == ReceiveStatus.Idle) {
      data.write(value);
    } else if (status == ReceiveStatus.Success && answering) {
      String answer = command == 0x09 || command == 0x03 || command == 0x04 ? "00"
          : command == 0x00 ? answer(card, PbocCard.hex(data.toByteArray())) : "01";
      short[] samples = modulate(sequence, PbocCard.bytes(PbocCard.hex(new byte[] {(byte) (0x30 + command)}) + answer));
      ShadowAudioRecord.say(samples);
    }
  }

  /** The reader's answer to a transfer (hex): its own command after FF 70 25 7B and the length, or an APDU for the card. */
  public static String answer(PbocCard card, String transfer) {
    String command = transfer.replaceFirst("^FF70257B..", "");
    return command.equals("FE62000200") ? (card == null ? "6A82" : PbocCard.ATR + "9000")
        : command.equals("FE63000200") ? "9000"
        : command.equals("FE01000200") ? (card == null ? "01" : "02") + "9000"
        : card == null ? "6A82" : card.apdu(command);
  }

  /**
   * The frame as the phone sends its own: 3 zero bytes, 02 DD, length, check bytes, sequence, data,
   * CRC, 03, a zero byte; each bit 16 samples, a whole cycle when it repeats the bit before, else
   * a half cycle, in the level the bit before left.
   */
  private static short[] modulate(int sequence, byte[] payload) {
    int n = payload.length + 1;
    int[] body = new int[4 + n];
    body[0] = n & 0xFF;
    body[1] = n >> 8;
    body[2] = body[0] ^ 0x02;
    body[3] = body[1] ^ 0xDD;
    body[4] = sequence;
    for (int i = 0; i < payload.length; i++) {
      body[5 + i] = payload[i] & 0xFF;
    }
    int crc = ProtocolUtils.crc16(body);
    int[] frame = new int[body.length + 9];
    frame[3] = 0x02;
    frame[4] = 0xDD;
    System.arraycopy(body, 0, frame, 5, body.length);
    frame[5 + body.length] = crc & 0xFF;
    frame[6 + body.length] = crc >> 8;
    frame[7 + body.length] = 0x03;
    short[] samples = new short[frame.length * 8 * 16];
    int lastBit = 0;
    int k = 0;
    for (int b : frame) {
      for (int i = 7; i >= 0; i--) {
        int bit = b >> i & 1;
        for (int j = 0; j < 16; j++) {
          samples[k++] = (short) ((lastBit == 0 ? 32767 : -32767) * Math.sin((bit == lastBit ? 2 : 1) * Math.PI * j / 16));
        }
        lastBit = bit;
      }
    }
    return samples;
  }
}
