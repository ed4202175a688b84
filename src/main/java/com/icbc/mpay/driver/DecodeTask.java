package com.icbc.mpay.driver;

import java.util.concurrent.TimeUnit;

/**
 * Feeds the queued sample buffers to the decoder, which reports bytes through its callback.
 */
final class DecodeTask implements Runnable {
	private final AudioRecorder a;

	DecodeTask(AudioRecorder a) {
		this.a = a;
	}

	@Override
	public void run() {
		while (!a.decodeFinished) {
			try {
				short[] samples = (short[]) a.sampleQueue.poll(100, TimeUnit.MILLISECONDS);
				if (samples != null)
					a.decodeFilter.decode(samples, samples.length);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
