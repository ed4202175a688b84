package cn.com.cylalix.DovilaSDKLib;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the outside device at the far end of the audio jack: the Dovila audio-jack reader
 * and the smart card in it. ShadowAudioTrack hands it what the phone plays; it takes the baud from
 * the shortest pulse, decodes the frame with the SDK's own decoder, answers from the reader's
 * command table or passes an APDU to the card, and puts the answer, encoded by the SDK's own
 * ToneGenerator, into the microphone that ShadowAudioRecord reads. Answers longer than one part
 * come in parts that end in the remaining length and 88 81; F0 80 fetches the next part.
 */
public class DovilaReader extends DecodeManager {
  /** The card in the reader: command APDU in, response APDU out. */
  public static UnaryOperator<byte[]> card = DovilaReader::challengeCard;
  /** False leaves the reader silent, as one without power. */
  public static volatile boolean answering = true;

  private static final int PART = 128;
  private static final byte[] ATR = {0x3B, 0x62, 0x00, 0x00, 0x44, 0x56};
  private static DovilaReader listening;
  private static boolean powered;
  private static byte[] rest;
  private static byte[] lastFrame;
  private static short[] lastAnswer;

  private final int sampleRate;
  private final int code;
  private final LinkedList<short[]> heard = new LinkedList<short[]>();
  private final ToneGenerator toneGen = new ToneGenerator();

  private DovilaReader(int sampleRate, int code) {
    super(sampleRate);
    this.sampleRate = sampleRate;
    this.code = code;
    DecodeFactory.create(sampleRate, code, heard, this).start();
  }

  /** What the phone plays: at 14700 symbols a second when its shortest pulse is short, else 3675. */
  static synchronized void hear(short[] data, int off, int size, int sampleRate) {
    int shortest = size;
    int run = 1;
    for (int i = off + 1; i < off + size; i++) {
      if ((data[i] > 0) == (data[i - 1] > 0)) {
        run++;
      } else {
        shortest = Math.min(shortest, run);
        run = 1;
      }
    }
    int code = sampleRate / shortest > 7350 ? 3 : 0;
    if (listening == null || listening.sampleRate != sampleRate || listening.code != code) {
      if (listening != null) {
        listening.ready = false;
        listening.feed(new short[0], 0, 0);
      }
      listening = new DovilaReader(sampleRate, code);
    }
    listening.feed(data, off, size);
  }

  /** Queues the samples for the decoder in 300-sample frames, with silence after for it to finish. */
  private void feed(short[] data, int off, int size) {
    synchronized (heard) {
      for (int i = off; i < off + size; i += 300) {
        heard.add(Arrays.copyOfRange(data, i, Math.min(i + 300, off + size)));
      }
      for (int i = 0; i < 4; i++) {
        heard.add(new short[300]);
      }
      heard.notify();
    }
  }

  /** A frame the decoder found: sequence id, command, CRC. The answer keeps the id. */
  @Override
  public synchronized int onDataReceived(byte[] frame, int len) {
    if (!answering || !DataUtil.checkCrc(frame, len)) {
      return 0;
    }
    byte[] received = Arrays.copyOf(frame, len);
    // A frame sent again with the same sequence id, after the phone's timeout, gets the same answer
    if (!Config.sequenceEnabled || !Arrays.equals(received, lastFrame)) {
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      reply.write(frame, 0, 2);
      byte[] answer = answer(Arrays.copyOfRange(frame, 2, len - 2));
      reply.write(answer, 0, answer.length);
      lastFrame = received;
      lastAnswer = toneGen.encode(DataUtil.appendCrc(reply.toByteArray(), reply.size()), sampleRate, code);
    }
    ShadowAudioRecord.say(lastAnswer);
    return 0;
  }

  private static byte[] answer(byte[] c) {
    byte[] pending = rest;
    rest = null;
    if (c.length >= 5 && c[0] == (byte) 0xFE && c[1] == 0x01 && c[2] == 0x01 && (c[3] == 0x03 || c[3] == 0x04)) {
      byte[] info = (c[3] == 0x03 ? "DOVILA AUDIO READER" : "V1.0").getBytes();
      return join(new byte[] {c[3], (byte) info.length}, info, (byte) 0x90, (byte) 0x00);
    }
    if (c.length < 5 || c[0] != (byte) 0xF0) {
      return parts(card.apply(c), false);
    }
    switch (c[1]) {
      case (byte) 0xC3: // echo
        return parts(join(Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF)), new byte[0], (byte) 0x90, (byte) 0x00), false);
      case (byte) 0xC2: // power the card on: its ATR
        powered = true;
        return join(ATR, new byte[0], (byte) 0x90, (byte) 0x00);
      case 0x02: // card state: 1 powered, 0 not
        return new byte[] {(byte) (powered ? 1 : 0), (byte) 0x90, 0x00};
      case 0x06: // power the card off
        powered = false;
        return new byte[] {(byte) 0x90, 0x00};
      case (byte) 0xF0: // reader mode
        return new byte[] {(byte) 0x90, 0x00};
      case (byte) 0x80: // next part of a long answer
        return pending == null ? new byte[] {0x69, (byte) 0x85} : parts(pending, true);
      default:
        return new byte[] {0x6D, 0x00};
    }
  }

  /** The answer whole when it fits one part; else (and in a chain) a part, the remaining length and 88 81. */
  private static byte[] parts(byte[] answer, boolean chained) {
    if (answer.length <= PART && !chained) {
      return answer;
    }
    int n = Math.min(PART, answer.length);
    int left = answer.length - n;
    rest = left == 0 ? null : Arrays.copyOfRange(answer, n, answer.length);
    return join(Arrays.copyOf(answer, n), new byte[] {(byte) (left >> 8), (byte) left}, (byte) 0x88, (byte) 0x81);
  }

  private static byte[] join(byte[] a, byte[] b, byte sw1, byte sw2) {
    byte[] out = Arrays.copyOf(a, a.length + b.length + 2);
    System.arraycopy(b, 0, out, a.length, b.length);
    out[out.length - 2] = sw1;
    out[out.length - 1] = sw2;
    return out;
  }

  /** A card that knows GET CHALLENGE (Le random bytes, 00 for 256) and no other instruction. */
  private static byte[] challengeCard(byte[] apdu) {
    if (apdu.length < 5 || apdu[1] != (byte) 0x84) {
      return new byte[] {0x6D, 0x00};
    }
    byte[] challenge = new byte[apdu[4] == 0 ? 256 : apdu[4] & 0xFF];
    new Random().nextBytes(challenge);
    return join(challenge, new byte[0], (byte) 0x90, (byte) 0x00);
  }
}
