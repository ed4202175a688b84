package cn.com.cylalix.DovilaSDKLib;

import android.media.AudioTrack;
import android.os.SystemClock;

/**
 * Plays each frame that DecodeManager hands over, then wakes the ReceiveThread to listen for the
 * answer.
 */
class SendThread extends Thread {
  private final DecodeManager manager;
  private AudioTrack track;
  private short[] pending;

  SendThread(DecodeManager manager) {
    this.manager = manager;
  }

  /** Takes the track that AudioController made last. */
  void refreshTrack() {
    track = AudioController.track;
  }

  synchronized void setPendingFrame(short[] samples) {
    pending = samples;
    notify();
  }

  @Override
  public void run() {
    while (true) {
      short[] samples;
      synchronized (this) {
        try {
          while (pending == null) {
            wait(100);
          }
        } catch (InterruptedException e) {
          return;
        }
        samples = pending;
        pending = null;
      }
      track.write(samples, 0, samples.length);
      AudioController.lastSendTime = SystemClock.elapsedRealtime();
      synchronized (manager.lock) {
        manager.lock.notifyAll();
      }
    }
  }
}
