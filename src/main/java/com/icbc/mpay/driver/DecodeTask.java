package com.icbc.mpay.driver;

import java.util.concurrent.TimeUnit;

/**
 * Feeds the queued sample buffers to the decoder, which reports bytes through its callback.
 */
final class DecodeTask implements Runnable {
	private final AudioRecorder recorder;

	DecodeTask(AudioRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		while (!recorder.decodeFinished) {
			try {
				// The 100 ms timeout bounds how long the loop takes to notice decodeFinished.
				short[] samples = (short[]) recorder.sampleQueue.poll(100, TimeUnit.MILLISECONDS);
				if (samples != null)
					recorder.decodeFilter.decode(samples, samples.length);
			} catch (InterruptedException e) {
				// An interrupt also ends the task.
				return;
			}
		}
	}
}
