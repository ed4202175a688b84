/*
 * Opens an RFCOMM socket to one Bluetooth device using the Serial Port Profile UUID. It is wrapped
 * as a Callable so that an executor can run the blocking connect and hand back the socket through
 * a Future.
 */
package com.icbc.mpay.seadpater.extreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

public class ConnectCallable implements Callable
{
	private static final String TAG = "ConnectCallable";
    private BluetoothDevice device = null;
    private BluetoothSocket socket = null;
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    public ConnectCallable(BluetoothDevice btDevice)
    {
        this.device = btDevice;
    }
    
    public BluetoothSocket connect()
    {
        // Discovery is stopped first because an ongoing scan slows down connection attempts.
        adapter.cancelDiscovery();
        try
        {
            socket = device.createRfcommSocketToServiceRecord(
                    SPP_UUID);
        } catch (IOException e)
        {
            Log.d(TAG, "create socket to " + device + "failed"); 
        }
        if (socket == null)
        {
        	Log.e(TAG, "Bluetooth Socket is null!");
        	return null;
        }
        try
        {
            socket.connect();
        } catch (IOException e)
        {
            Log.d(TAG, "connect to " + device + "failed"); 
            // After a failed connect the socket is closed but still returned. A null result
            // therefore means only that socket creation failed, so callers must check isConnected
            // as well.
            try
            {
                socket.close();
            } catch (IOException e2)
            {
                Log.d(TAG, 
                        "unable close socket during connect failed, " + e2);   
            }
        }
        return socket;
    }

	@Override
	public Object call()
	{
		return this.connect();
	}
}
