/*
 * Routes each value from the driver into the adapter's shared fields: the status is always stored,
 * a CMD status also stores the value as hex in pendingCode, and Success and NUMBER store nothing
 * more.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import com.icbc.mpay.driver.IReceiveDataCallBack;
import com.icbc.mpay.driver.ProtocolUtils;
import com.icbc.mpay.driver.ReceiveStatus;

final class ReceiveDataCallback implements IReceiveDataCallBack {
	private VeReaderAdapter adapter;
    ReceiveDataCallback(VeReaderAdapter adapter) {
    	this.adapter = adapter;
    }
	@Override
	public final void onDataReceived(int data, ReceiveStatus status) {
		adapter.state = status;
        if (adapter.state == ReceiveStatus.Success || adapter.state == ReceiveStatus.CMD
                || adapter.state == ReceiveStatus.NUMBER) {
            if (adapter.state == ReceiveStatus.CMD) {
            	adapter.pendingCode = ProtocolUtils.toHex(data);
            }
        } else {
        	// Any other status is treated as payload, so each value is appended to the adapter's
        	// response buffer as hex.
        	adapter.response.append(ProtocolUtils.toHex(data));
        }
    }
}
