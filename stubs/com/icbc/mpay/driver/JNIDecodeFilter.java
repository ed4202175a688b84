// Stand-in for the Vanstone audio reader's native FSK decoder (a vendor JNI library outside this
// program). It tracks the decoder's settings and looks for a carrier above the amplitude
// threshold; demodulating the reader's reply is not simulated, so no byte is ever reported and
// the Vanstone audio reader finds no answer.
package com.icbc.mpay.driver;

public class JNIDecodeFilter {
  private final IReceiveDataCallBack callback;
  private int diffVal = 0;
  private boolean analysing = false;
  private boolean firstData = true;

  public JNIDecodeFilter(IReceiveDataCallBack callback) {
    this.callback = callback;
  }

  public void setInit() {
    analysing = false;
    firstData = true;
  }

  public void initIsFirstData() {
    firstData = true;
  }

  public void setAnalysis() {
    analysing = true;
  }

  public void setDiffVal(int diffVal) {
    this.diffVal = diffVal;
  }

  /** Takes one buffer of samples; a buffer with a carrier ends the leading silence. */
  public void decode(short[] samples, int len) {
    if (!analysing) {
      return;
    }
    for (int i = 1; i < len && firstData; i++) {
      if (Math.abs(samples[i] - samples[i - 1]) > diffVal) {
        firstData = false;
      }
    }
  }
}
