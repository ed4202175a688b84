/*
 * Watches headset broadcasts for the shared reader adapter. A plug-in event with state 1 raises
 * the music stream to its maximum and marks the adapter running. An audio-becoming-noisy event
 * tears the session down on that same adapter.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

final class HeadsetReceiver extends BroadcastReceiver {
	
	private VeReaderAdapter adapter;
    private HeadsetReceiver(VeReaderAdapter adapter) {
        this.adapter = adapter;
    }
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (action.equals("android.intent.action.HEADSET_PLUG")) {
		    if (intent.hasExtra("state")) {
		        // A state extra of 1 is the platform's plugged-in value; an unplug (0) or a
		        // missing extra changes nothing here.
		        if (intent.getIntExtra("state", 0) == 1) {
		            final AudioManager audioManager = (AudioManager)context.getSystemService("audio");
		            // The music stream is set to its own maximum volume.
		            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		            adapter.running = true;
		        }
		    }
		} else if (action.equals("android.media.AUDIO_BECOMING_NOISY")) {
			// Teardown order: reset received data, clear running, report security entry and power
			// off, unregister this receiver, mark the driver stopped, stop it, then release the
			// transport.
			adapter.onDataReceived(0);
	        adapter.running = false;
		    adapter.onSecurityEntryChanged(false);
		    adapter.onPowerChanged(false);
		    adapter.unregisterHeadsetReceiver(context);
	        adapter.readerDriver.setStopped(true);
			adapter.readerDriver.stop();
 			adapter.transport.release();
		}
	}
	/**
	 * Package-visible entry point; the byte argument is ignored and construction goes to the
	 * private constructor.
	 */
	HeadsetReceiver(VeReaderAdapter adapter, byte v) {
		this(adapter);
	}
}
