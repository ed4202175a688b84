package cn.com.cylalix.DovilaSDKLib;

import android.media.AudioTrack;

import com.icbc.mpay.driver.VanstoneReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the headphone side of the audio jack (native AudioTrack output): 16-bit samples that
 * the phone plays go to the reader at the far end, DovilaReader or, when the run put it in the jack,
 * VanstoneReader.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrack extends org.robolectric.shadows.ShadowAudioTrack {
  @RealObject private AudioTrack track;

  @Implementation
  protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
    // Format and blocking are ignored. AudioTrack's blocking write waits for buffer room.
    if (VanstoneReader.inJack) {
      VanstoneReader.hear(data, offset, size, track.getSampleRate());
    } else {
      DovilaReader.hear(data, offset, size, track.getSampleRate());
    }
    return size;
  }
}
