/*
 * Handler that turns message codes 0 to 3 into the headset and reader callbacks of InitInterface,
 * which subclasses implement. Its codes match those InitUtils posts, so an InitHandler passed to
 * InitUtils gets onPlugOff on unplug. Unknown codes are ignored.
 */
package com.icbc.mpay.util;

import android.os.Looper;
import android.os.Message;

public abstract class InitHandler extends android.os.Handler implements
		InitInterface {

	private static final int MSG_HEADSET_ON = 0;
	private static final int MSG_HEADSET_OFF = 1;
	private static final int MSG_DOVILA_READY = 2;
	private static final int MSG_DOVILA_MISSING = 3;
	@Override
	public abstract void onPlugOn();

	@Override
	public abstract void onPlugOff();

	@Override
	public abstract void onCheckDovilaSuccess(String sn);

	@Override
	public abstract void onCheckDovilaFailed();

	public InitHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case MSG_DOVILA_READY:
			// String.valueOf turns a missing obj into the text "null".
			onCheckDovilaSuccess(String.valueOf(msg.obj));
			break;
		case MSG_DOVILA_MISSING:
			onCheckDovilaFailed();
			break;
		case MSG_HEADSET_ON:
			onPlugOn();
			break;
		case MSG_HEADSET_OFF:
			onPlugOff();
			break;
		}
	}
}
