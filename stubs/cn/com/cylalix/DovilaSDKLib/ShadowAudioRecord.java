package cn.com.cylalix.DovilaSDKLib;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the microphone side of the audio jack (native AudioRecord input): it hears what the
 * reader at the far end, DovilaReader, plays back, and silence otherwise, at the pace of real audio.
 */
@Implements(AudioRecord.class)
public class ShadowAudioRecord {
  @RealObject private AudioRecord record;

  /** A quarter second of 16-bit samples. */
  @Implementation
  protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
    return sampleRate * channelCount / 2;
  }

  @Implementation
  protected int native_start(int syncEvent, int sessionId) {
    return AudioRecord.SUCCESS;
  }

  @Implementation
  protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
    DovilaReader.speak(data, offset, size, record.getSampleRate());
    return size;
  }
}
