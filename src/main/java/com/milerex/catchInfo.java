/*
 * A service that owns at most one secure keyboard at a time. Each start command discards the
 * previous keyboard, then builds a new one from the extras that serviceUtils.showSoftKeyBoard put
 * in the intent and shows it. Stopping the service frees the keyboard.
 */
package com.milerex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quametor.safeSoftKeyBoard;

/**
 * Hosts the secure keyboard that serviceUtils.showSoftKeyBoard asks for; the keyboard's window
 * leaves when the service stops.
 */
public class catchInfo extends Service {
	private safeSoftKeyBoard keyBoard = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while a keyboard is up replaces it instead of stacking another window.
		closeKeyBoard();
		boolean[] ordereds = intent.getBooleanArrayExtra("ordereds");
		keyBoard = new safeSoftKeyBoard(this);
		keyBoard.setKey(intent.getStringExtra("key"));
		keyBoard.setSendId(intent.getIntExtra("sendId", 0));
		// Missing extras fall back to three unordered modes, send id 0 and a maximum length of 0.
		keyBoard.setIsOrdered(ordereds != null ? ordereds : new boolean[3]);
		keyBoard.setSighArray(intent.getStringArrayExtra("signs"));
		keyBoard.setTextMaxLen(intent.getIntExtra("maxLen", 0));
		keyBoard.initSoftKeyBoard();
		keyBoard.show();
		// The system doesn't restart the service after killing it, so a keyboard is only ever
		// built from a caller's intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		closeKeyBoard();
		super.onDestroy();
	}

	private void closeKeyBoard() {
		if (keyBoard != null) {
			keyBoard.cleanMemory();
			keyBoard = null;
		}
	}
}
