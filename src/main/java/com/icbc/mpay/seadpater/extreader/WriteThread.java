/*
 * While the reader is ready, holds the pendingList lock and empties the list, adding the two-byte
 * CRC to each queued array before writing it. It then sleeps 1 ms.
 */
package com.icbc.mpay.seadpater.extreader;

class WriteThread extends Thread
{
	final BluetoothCommThread reader;
	WriteThread(BluetoothCommThread reader)
	{
		this.reader = reader;
	}
	@Override
	public void run()
	{
		while(reader.ready)
		{
			synchronized (reader.pendingList) {
				if (reader.pendingList != null)
				{
					while (reader.pendingList.size() > 0)
					{
						byte[] data = (byte[]) reader.pendingList.poll();
						if (data != null)
						{
							int len = data.length;
							// Queued arrays need at least one byte, because appendCrc returns null
							// for length 0.
							byte[] crcsend = ByteUtils.appendCrc(data, len);
							reader.writeBytes(crcsend, 0, crcsend.length);
						}
					}
				}
			}
			try {
				this.sleep(1);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
	}
}
