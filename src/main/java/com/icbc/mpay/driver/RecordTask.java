package com.icbc.mpay.driver;

/**
 * Reads the microphone while recording is on and queues each buffer for the decoder.
 */
final class RecordTask implements Runnable {
	private final AudioRecorder a;

	RecordTask(AudioRecorder a) {
		this.a = a;
	}

	@Override
	public void run() {
		while (!a.releasing) {
			android.media.AudioRecord rec = a.audioRecord;
			if (a.stopRequested || rec == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			short[] samples = new short[a.minBufferSize];
			int n = rec.read(samples, 0, samples.length);
			if (n > 0)
				a.protocol.enqueue(n == samples.length ? samples : java.util.Arrays.copyOf(samples, n));
		}
	}
}
