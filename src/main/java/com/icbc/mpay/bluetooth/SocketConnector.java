/*
 * Opens an RFCOMM connection to one device on the Serial Port Profile UUID and returns the
 * connected socket, or null on failure. It is a Callable, so the blocking connect can be handed to
 * an executor and awaited with a timeout.
 */
package com.icbc.mpay.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;

//This class is responsible for establishing Rfcomm connection and returning a socket
public final class SocketConnector implements Callable {
    // Serial Port Profile UUID
	private static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket = null;
	private BluetoothDevice device = null;
    private BluetoothAdapter adapter;

    public SocketConnector(BluetoothDevice device) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.device = device;
    }
    private BluetoothSocket connect() {
        // Stops any device discovery first, since a running discovery slows connection attempts.
        adapter.cancelDiscovery();
        try
 		{
            // From API level 10 an insecure socket is used, which does not need an authenticated
            // link.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
                this.socket  = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
 			else
 			      this.socket  = device.createRfcommSocketToServiceRecord(SPP_UUID);
 		} 
 		catch (IOException e1) {
 		};
 		if(this.socket != null)
 		{ 
 			// A failed connect closes the socket and leaves null, so callers get null whether
 			// creation or connection failed.
 			try {
                this.socket.connect();
 			} catch (IOException e2) {
 				 try {
                     this.socket.close();
 					} catch (IOException e3){}
 				this.socket = null;
 			}
 		}
        return this.socket;
    }
    public final Object call() {
    	return connect();
    }
}
