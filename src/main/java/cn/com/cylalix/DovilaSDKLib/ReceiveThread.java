package cn.com.cylalix.DovilaSDKLib;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;

/**
 * Listens for the answer after each frame sent: reads 300-sample frames from the microphone into
 * the decoder's queue until DecodeManager has an answer (state 1) or Config.timeOut has passed
 * since the last send, then waits for the next send with result -1.
 */
class ReceiveThread extends Thread {
  private final DecodeManager manager;
  private volatile int result = -1;
  /** What was recorded since the last send, as 16-bit little-endian samples. */
  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  ReceiveThread(DecodeManager manager) {
    this.manager = manager;
  }

  int getResult() {
    return result;
  }

  ByteArrayOutputStream getBuffer() {
    return buffer;
  }

  @Override
  public void run() {
    // The lock is held for the whole run and released only inside wait. One listen starts each
    // time a sender notifies manager.lock.
    synchronized (manager.lock) {
      while (true) {
        result = -1;
        try {
          manager.lock.wait();
        } catch (InterruptedException e) {
          // Interrupting the thread is the only way out of the loop.
          return;
        }
        // 0 while listening. It goes back to -1 before the next wait.
        result = 0;
        buffer.reset();
        while (manager.state != 1
            && SystemClock.elapsedRealtime() - AudioController.lastSendTime <= Config.timeOut) {
          short[] frame = new short[300];
          // The whole 300-sample array is queued even when read returns fewer samples.
          int n = AudioController.record.read(frame, 0, frame.length);
          for (int i = 0; i < n; i++) {
            // ByteArrayOutputStream.write keeps the low 8 bits, so the low byte is written first,
            // then the high byte.
            buffer.write(frame[i]);
            buffer.write(frame[i] >> 8);
          }
          synchronized (manager.sampleQueue) {
            manager.sampleQueue.add(frame);
            // Wakes the decoder, which waits on the same queue object.
            manager.sampleQueue.notify();
          }
        }
      }
    }
  }
}
