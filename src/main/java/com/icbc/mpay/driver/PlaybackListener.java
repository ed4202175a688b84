package com.icbc.mpay.driver;

/** Told when FskModulator has written a whole batch of frames to the track. */
public interface PlaybackListener {
	/**
	 * Runs on the playback thread, after the batch is written and the queue cleared.
	 */
	void onBatchSent();
}
