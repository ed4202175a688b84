/*
 * Loops until the recorder's releasing flag is set. Each pass reads up to minBufferSize samples
 * from the recorder's current AudioRecord and passes them to the protocol's enqueue, trimming any
 * short read. While a stop is requested or there is no record, it sleeps 10 ms a pass instead of
 * reading.
 */
package com.icbc.mpay.driver;

/**
 * Reads the microphone while recording is on and queues each buffer for the decoder.
 */
final class RecordTask implements Runnable {
	private final AudioRecorder recorder;

	RecordTask(AudioRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		while (!recorder.releasing) {
			// The record is read into a local variable on each pass, so a record that another
			// thread replaces or clears is picked up on the next pass.
			android.media.AudioRecord rec = recorder.audioRecord;
			if (recorder.stopRequested || rec == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			short[] samples = new short[recorder.minBufferSize];
			int n = rec.read(samples, 0, samples.length);
			// Zero and negative read results queue nothing. A short read, such as 100 of 256
			// samples, queues a copy of just those 100 samples.
			if (n > 0)
				recorder.protocol.enqueue(n == samples.length ? samples : java.util.Arrays.copyOf(samples, n));
		}
	}
}
