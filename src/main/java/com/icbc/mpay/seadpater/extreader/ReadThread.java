/*
 * Reads from the shared reader while its running flag is set, and adds each read of up to 512
 * bytes to rawQueue under that queue's lock.
 */
package com.icbc.mpay.seadpater.extreader;

class ReadThread extends Thread
{
	
	final BluetoothCommThread reader;
	ReadThread(BluetoothCommThread reader)
	{
		this.reader = reader;
	}
	@Override
	public void run()
	{
		while(reader.running)
		{
		    try {
		    	byte[] readed = new byte[512];
				int readcnt = reader.readBytes(readed);
				synchronized (reader.rawQueue) {
					reader.rawQueue.add(BluetoothCommThread.copyRange(readed, 0, readcnt));
				}
			
				try
				{
					this.sleep(1);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any read error clears running, which ends this loop.
				reader.running = false;
			}
		}
	}
}
