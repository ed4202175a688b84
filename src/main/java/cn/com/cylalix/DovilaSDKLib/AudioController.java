package cn.com.cylalix.DovilaSDKLib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.SystemClock;

/**
 * The phone's end of the audio jack: the microphone (AudioRecord) that hears the reader and the
 * headphone (AudioTrack) that plays to it, both mono 16 bit at the SDK's sample rate; and the
 * times that the exchange timeouts count from.
 */
public class AudioController {
  /**
   * Written when a frame is queued and when the reader asks to wait; DecodeManager compares it
   * with elapsedRealtime against Config.timeOut, so both must use the same clock.
   */
  public static long lastSendTime;
  public static long stopTime;
  /**
   * Held by configure, start, stop and DecodeManager's audio restart, so a restart never overlaps
   * a reconfigure.
   */
  public static final Object audioLock = new Object();
  static AudioRecord record;
  static AudioTrack track;

  /** Makes and starts both devices at sampleRate; 1 when both are ready. */
  public static int configure(int sampleRate) {
    synchronized (audioLock) {
      // The old pair is stopped and released before new ones are made, so only one pair holds the
      // devices.
      if (record != null) {
        stopAudio();
        record.release();
        track.release();
      }
      // Buffer sizes are the platform minimum times the Config multipliers; with the defaults of 2
      // each buffer is twice the minimum.
      int recordSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT) * Config.initBufferArgs;
      record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT, recordSize);
      int trackSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
          AudioFormat.ENCODING_PCM_16BIT) * Config.initTrackBufferArgs;
      track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
          AudioFormat.ENCODING_PCM_16BIT, trackSize, AudioTrack.MODE_STREAM);
      // On -1 both new objects stay assigned but neither is started.
      if (record.getState() != AudioRecord.STATE_INITIALIZED || track.getState() != AudioTrack.STATE_INITIALIZED) {
        return -1;
      }
      startAudio();
      return 1;
    }
  }

  public static void start() {
    synchronized (audioLock) {
      startAudio();
    }
  }

  public static void stop() {
    synchronized (audioLock) {
      stopAudio();
    }
  }

  /**
   * Callers hold audioLock, and configure must have run first so both devices exist.
   */
  public static void startAudio() {
    record.startRecording();
    track.play();
  }

  public static void stopAudio() {
    record.stop();
    track.stop();
  }

  /** The reader asked for more time: the answer's timeout counts from now. */
  public static void onWaitFrame() {
    lastSendTime = SystemClock.elapsedRealtime();
  }
}
