// Stand-in for the Vanstone audio reader's native FSK decoder (a vendor JNI library outside this
// program). It demodulates the reader's FSK from the samples it is given: a carrier starts where two
// samples differ by more than the set difference, and each bit is then one symbol of 16 samples, a
// whole cycle or a half cycle, whose last quarter is above zero for a 1 and below for a 0; a symbol
// that stays within the difference ends the carrier. In the bits it finds the frame 02 DD, length
// (low byte first) and its check bytes (XOR 02 and DD), sequence number, data, CRC-16 (low byte
// first), and reports each byte through the callback as it comes: the sequence number (NUMBER), the
// first data byte, the reply code (CMD), the others (Idle); then the end of the frame: Success when
// the CRC holds, Error when it doesn't, LENGTHERROR when the check bytes don't.
package com.icbc.mpay.driver;

import java.util.Arrays;

public class JNIDecodeFilter {
  private final IReceiveDataCallBack callback;
  private int diffVal = 0;
  private boolean analysing = false;
  private boolean firstData = true;
  private int last;
  private int pos;
  private int peak;
  private boolean one;
  private boolean synced;
  private int shift;
  private int bits;
  private int count;
  private int[] frame;

  public JNIDecodeFilter(IReceiveDataCallBack callback) {
    this.callback = callback;
  }

  public synchronized void setInit() {
    analysing = false;
    initIsFirstData();
  }

  /** Waits for the carrier of a new frame. */
  public synchronized void initIsFirstData() {
    firstData = true;
    synced = false;
    shift = 0;
  }

  public synchronized void setAnalysis() {
    analysing = true;
  }

  public synchronized void setDiffVal(int diffVal) {
    this.diffVal = diffVal;
  }

  /** Takes one buffer of samples. */
  public synchronized void decode(short[] samples, int len) {
    if (!analysing) {
      return;
    }
    for (int i = 0; i < len; i++) {
      int s = samples[i];
      if (firstData) {
        if (Math.abs(s - last) <= diffVal) {
          last = s;
          continue;
        }
        // a symbol starts at zero: this is its second sample
        firstData = false;
        pos = 1;
        peak = 0;
      }
      last = s;
      peak = Math.max(peak, Math.abs(s));
      if (pos == 12) {
        one = s > 0;
      }
      if (++pos == 16) {
        pos = 0;
        if (peak <= diffVal) {
          initIsFirstData();
        } else {
          bit(one ? 1 : 0);
        }
        peak = 0;
      }
    }
  }

  private void bit(int b) {
    shift = shift << 1 | b;
    if (!synced) {
      if ((shift & 0xFFFF) == 0x02DD) {
        synced = true;
        bits = 0;
        count = 0;
        frame = new int[4];
      }
    } else if (++bits == 8) {
      bits = 0;
      onByte(shift & 0xFF);
    }
  }

  private void onByte(int b) {
    frame[count++] = b;
    if (count == 2) {
      frame = Arrays.copyOf(frame, 6 + (frame[0] | frame[1] << 8));
    } else if (count == 4 && ((frame[0] ^ 0x02) != frame[2] || (frame[1] ^ 0xDD) != frame[3])) {
      end(ReceiveStatus.LENGTHERROR);
    } else if (count == 5) {
      callback.onDataReceived(b, ReceiveStatus.NUMBER);
    } else if (count > 5 && count <= frame.length - 2) {
      callback.onDataReceived(b, count == 6 ? ReceiveStatus.CMD : ReceiveStatus.Idle);
    } else if (count == frame.length) {
      int crc = ProtocolUtils.crc16(Arrays.copyOf(frame, count - 2));
      end(crc == (frame[count - 2] | frame[count - 1] << 8) ? ReceiveStatus.Success : ReceiveStatus.Error);
    }
  }

  private void end(ReceiveStatus status) {
    synced = false;
    shift = 0;
    callback.onDataReceived(0, status);
  }
}
