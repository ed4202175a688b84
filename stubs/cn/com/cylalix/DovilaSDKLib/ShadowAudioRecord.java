package cn.com.cylalix.DovilaSDKLib;

import android.media.AudioRecord;
import android.os.SystemClock;

import com.icbc.mpay.driver.VanstoneReader;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the microphone side of the audio jack (native AudioRecord input): it hears what the
 * reader at the far end, DovilaReader or VanstoneReader, plays back, and silence otherwise, at the
 * pace of real audio. While a recording runs and the reader has nothing left to say, time runs: Robolectric's clock
 * moves on at half the real pace, so the SDK's timeouts expire, with room for a slow machine.
 */
@Implements(AudioRecord.class)
public class ShadowAudioRecord {
  private static final Set<ShadowAudioRecord> recording = ConcurrentHashMap.newKeySet();
  private static Thread clock;
  @RealObject private AudioRecord record;

  /** A quarter second of 16-bit samples. */
  @Implementation
  protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
    return sampleRate * channelCount / 2;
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

  @Implementation
  protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
    if (VanstoneReader.inJack) {
      VanstoneReader.speak(data, offset, size, record.getSampleRate());
    } else {
      DovilaReader.speak(data, offset, size, record.getSampleRate());
    }
    return size;
  }

  private static void keepTime() {
    while (true) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        return;
      }
      if (!recording.isEmpty() && (VanstoneReader.inJack ? VanstoneReader.quiet() : DovilaReader.quiet())) {
        SystemClock.sleep(VanstoneReader.inJack ? 40 : 5);
      }
    }
  }
}
