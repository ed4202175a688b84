/*
 * Watches headset plug broadcasts while the object lives. On unplug it posts code 1 to the given
 * handler and releases the TY adapter's audio. The receiver is registered in the constructor and
 * unregistered by unRegisteReceiver, which pairs with the constructor and should be called once on
 * the same context; that call also releases audio on both adapters.
 */
package com.icbc.mpay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.icbc.mpay.seadpater.extreader.IExtReaderAdpter;
import com.icbc.mpay.seadpater.extreader.impl.ExtReaderAdapter;
import com.icbc.mpay.seadpater.extreader.impl.VeReaderAdapter;

public class InitUtils {

	private static final int MSG_HEADSET_ON = 0;

	private static final int MSG_HEADSET_OFF = 1;

	private static final int MSG_DOVILA_READY = 2;

	private static final int MSG_DOVILA_MISSING = 3;
	Handler handler;
	private final static String ACTION_HEADSET_RECEIVER = "android.intent.action.HEADSET_PLUG";

	private Context activity;

	public InitUtils(Context activity, Handler handler) {
		super();

		this.activity = activity;
		this.handler = handler;

		IntentFilter inFiter = new IntentFilter();

		inFiter.addAction(ACTION_HEADSET_RECEIVER);
		activity.registerReceiver(receiver, inFiter);
	}

	public BroadcastReceiver getReceiver() {
		return receiver;
	}
	public void unRegisteReceiver(){
		// Each release has its own try block, so a failure in one adapter does not stop the other
		// release or the unregister call.
		try {
			VeReaderAdapter.getInstance().uninitAudio();
		} catch (Exception e) {
		}
		try {
			ExtReaderAdapter.getInstance().uninitAudio();
		} catch (Exception e) {
		}
		activity.unregisterReceiver(receiver);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a state extra are ignored, and plug-in (state 1) posts nothing;
			// only removal is acted on.
			boolean hasHeadset = intent.hasExtra("state");
			if (hasHeadset) {
				int headSetState = intent.getIntExtra("state", 0);// 0:未插入。1：插入
				if (headSetState == 0) {
					// Code 1 equals MSG_HEADSET_OFF in InitHandler, so an InitHandler used here
					// receives onPlugOff.
					handler.obtainMessage(MSG_HEADSET_OFF).sendToTarget();
					try {
						System.out.println("whty off");
						IExtReaderAdpter reader = ExtReaderAdapter.getInstance();
						reader.uninitAudio();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

}
