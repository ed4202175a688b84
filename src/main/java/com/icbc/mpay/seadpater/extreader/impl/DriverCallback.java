package com.icbc.mpay.seadpater.extreader.impl;

import com.icbc.mpay.driver.PlaybackListener;

/**
 * Starts recording the reader's reply once the command frame has been played.
 */
final class DriverCallback implements PlaybackListener {
	private final VeReaderAdapter adapter;

	/**
	 * Built during the field setup of VeReaderAdapter, before transport is assigned, so transport
	 * is read only when onBatchSent runs.
	 */
	DriverCallback(VeReaderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onBatchSent() {
		adapter.transport.startRecording();
	}
}
