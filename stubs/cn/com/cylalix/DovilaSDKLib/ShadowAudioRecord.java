package cn.com.cylalix.DovilaSDKLib;

import android.media.AudioRecord;
import android.os.SystemClock;

import com.icbc.mpay.driver.VanstoneReader;

import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the microphone side of the audio jack (native AudioRecord input): it hears what the
 * reader at the far end, DovilaReader or VanstoneReader, says, and silence otherwise, at the pace
 * of real audio. While a recording runs and the reader has nothing left to say, or the phone has
 * stopped reading what it says, time runs: Robolectric's clock moves on at half the real pace, so
 * the SDK's timeouts expire, with room for a slow machine (at four times the real pace for
 * VanstoneReader, whose answers are whole before the phone records).
 */
@Implements(AudioRecord.class)
public class ShadowAudioRecord {
  private static final Set<ShadowAudioRecord> recording = ConcurrentHashMap.newKeySet();
  private static final LinkedList<short[]> microphone = new LinkedList<short[]>();
  private static int played;
  private static volatile boolean speaking;
  private static volatile long lastRead;
  private static Thread clock;
  @RealObject private AudioRecord record;

  /** A twentieth of a second of 16-bit samples. */
  @Implementation
  protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
    return sampleRate * channelCount / 10;
  }

  @Implementation
  protected int native_start(int syncEvent, int sessionId) {
    recording.add(this);
    synchronized (ShadowAudioRecord.class) {
      if (clock == null) {
        clock = new Thread(ShadowAudioRecord::keepTime, "audio clock");
        clock.setDaemon(true);
        clock.start();
      }
    }
    return AudioRecord.SUCCESS;
  }

  @Implementation
  protected void native_stop() {
    recording.remove(this);
  }

  /** What the reader at the far end says, heard after what it said before. */
  public static void say(short[] samples) {
    synchronized (microphone) {
      microphone.add(samples);
    }
  }

  /** Fills data[offset, offset+size) from the microphone, taking as long as the samples last. */
  @Implementation
  protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
    // Blocking is ignored. AudioRecord's non-blocking read returns at once with what is ready, but
    // this always fills size samples and sleeps for their length.
    synchronized (microphone) {
      speaking = !microphone.isEmpty();
      for (int i = offset; i < offset + size; i++) {
        short[] answer = microphone.peek();
        data[i] = answer == null ? 0 : answer[played++];
        if (answer != null && played == answer.length) {
          microphone.poll();
          played = 0;
        }
      }
    }
    try {
      Thread.sleep(size * 1000L / record.getSampleRate());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    speaking = false;
    lastRead = System.nanoTime();
    return size;
  }

  /**
   * True when no answer waits in the microphone or is on its way to the phone, or when the phone
   * has read nothing for a tenth of a second.
   */
  private static boolean quiet() {
    synchronized (microphone) {
      return !speaking && (microphone.isEmpty() || System.nanoTime() - lastRead > 100_000_000L);
    }
  }

  private static void keepTime() {
    while (true) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        return;
      }
      if (!recording.isEmpty() && quiet()) {
        SystemClock.sleep(VanstoneReader.inJack ? 40 : 5);
      }
    }
  }
}
