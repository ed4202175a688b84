/*
 * Keeps assembling frames while owner.running holds. Each positive readResponse result is trimmed
 * with copyRange and put on frameQueue for pollFrame; any exception stops the loop by clearing
 * running.
 */
package com.icbc.mpay.seadpater.extreader;

class ReceiveThread extends Thread {

	ReceiveThread(BluetoothCommThread com) {
		this.owner = com;
	}

	final BluetoothCommThread owner;

	public void run() {
		while (owner.running) {
			try {
				byte[] buf = new byte[1024];
				int rs;
				// Results of 0 or less (timeout, overflow, or an empty frame) are dropped.
				if ((rs = owner.readResponse(buf)) <= 0) {

				} else {
					owner.frameQueue.add(BluetoothCommThread.copyRange(buf, 0, rs));
				}
				try {
					sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
				owner.running = false;
			}
		}
	}

}
