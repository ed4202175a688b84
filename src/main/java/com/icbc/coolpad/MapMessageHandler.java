/*
 * Handles message 0 only. When netCount is non-zero it asks the map page to draw the results; when
 * it is zero it shows a message. In both cases it then centres the map on the first entry's
 * coordinates.
 */
package com.icbc.coolpad;

import android.os.Handler;
import android.os.Message;

class MapMessageHandler extends Handler {
	final ICBCMapActivity activity;

	MapMessageHandler(ICBCMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (activity.netCount != 0) {
				activity.mapWebView
						.loadUrl("javascript:createAndShowNets()");
			} else {
				activity.showMessage("对不起，没有找到符合条件的网点");
			}
			activity.mapWebView.loadUrl("javascript:setMapCenter("
					+ activity.getNetLatAt(0) + ","
					+ activity.getNetLongAt(0) + ")");
		}
	}
}
