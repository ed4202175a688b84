/*
 * Holds one process-wide Bluetooth link in static state. connectDevice opens a socket on a
 * single-thread executor and waits for it. It closes any existing link and wraps the new socket in
 * a BluetoothClient. sendCommand and disconnectDevice both act on that shared link.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.icbc.mpay.bluetooth.BluetoothClient;
import com.icbc.mpay.bluetooth.SocketConnector;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VeReaderAPI {
	/**
	 * One worker thread, so socket connection attempts never run concurrently.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	
	private static BluetoothClient link = null;
	
	public static boolean connectDevice(BluetoothDevice mDevice){
		// A shut-down pool cannot accept tasks, so a fresh one is made before submitting.
		if(executor.isShutdown()){
			executor = Executors.newFixedThreadPool(1);
		}
		Future<BluetoothSocket> task = executor.submit(new SocketConnector(mDevice));
		try {
			// Blocks the caller until SocketConnector finishes; interruption or a failure inside
			// it yields false.
			BluetoothSocket socket = task.get();
			if(socket!=null) {
				// The previous link is closed only after a new socket exists, so a failed attempt
				// keeps the old link open.
				disconnectDevice();
				link = new BluetoothClient(socket);
			} else
				return false;
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void disconnectDevice(){
		if(link!=null){
			link.close();
		}
		link = null;
		return;
	}
	public static String sendCommand(String cmd){
		// Returns null when nothing is connected.
		return link!=null?link.exchange(cmd):null;
	}
}
