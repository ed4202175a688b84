/*
 * Picks the external card reader to talk to and keeps the choice in the static extReaderCount: 1
 * for ExtReaderAdapter, 2 for VeReaderAdapter, 3 for an NFC tag, 4 for a Bluetooth reader, and 0
 * or -1 for none. getExtReaderAdapter dispatches on that value and may rewrite it. getInstance
 * probes the readers in turn with a Context. getNFCAdapter and getExtReaderAdapter(Tag) store a
 * Tag in the static tag before dispatching. All state is static, so every caller sees the result
 * of the last probe.
 */
package com.icbc.mpay.seadpater.extreader;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Environment;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.extreader.impl.BlueToothReaderAdpter;
import com.icbc.mpay.seadpater.extreader.impl.ExtReaderAdapter;
import com.icbc.mpay.seadpater.extreader.impl.VeBluetoothReaderAdapter;
import com.icbc.mpay.seadpater.extreader.impl.VeReaderAdapter;
import com.icbc.mpay.util.MPayLog;

 /**
 *
 * @category   负责统一调度外接读卡器资源
 *
 */
public class ExtReaderFactory {
	
	/**
	 * Both dispatchers read and write this, and so does the VeReaderAdapter init thread in
	 * getInstance.
	 */
	public static int extReaderCount = 0;
	public static IsoDep isoDep = null;
	public static Tag tag = null;
	
	static String logTag = "ExtReaderFactory";
	static MPayLog log; //MPay 日志类
	
	/**
	 * Forces the Bluetooth branch (4) of getExtReaderAdapter.
	 */
	public static ISeAdapter getBlueToothAdapter() //获取蓝牙读卡器
	{
		extReaderCount = 4;
		return getExtReaderAdapter();
		
	}
	/**
	 * Type 1 probes BlueToothReaderAdpter.initReader and stores 4 on success. Type 2 accepts
	 * VeBluetoothReaderAdapter when its ATR ends in the 9000 status word, leaving the count at 1.
	 * Any other type, or a failed probe, returns null.
	 */
	public static ISeAdapter getBlueToothAdapter(int BluToothType)
	{
		System.out.println("bluetool Reader");
		extReaderCount = 1;
		ISeAdapter apapter = null;
		IBlueToothReaderAdpter bluetoothAdapter = null;
		switch(BluToothType)
		{
		case 1:
			bluetoothAdapter = BlueToothReaderAdpter.getInstance();
			try {
				boolean rest = bluetoothAdapter.initReader();
				if (rest) {
					extReaderCount = 4;
					return bluetoothAdapter;
				}
			} catch (Exception ex) {}
			break;
			case 2:
				bluetoothAdapter = VeBluetoothReaderAdapter.getInstance();
				try {
					String atr = bluetoothAdapter.cardATR();
					System.out.println("vanstoneBluetooth atr:"+atr);
					if(atr != null)
					{
						// substring throws for an ATR shorter than four characters, and the catch
						// turns that into a failed probe.
						if ("9000".equals(atr.substring(atr.length()-4, atr.length()))) {
							return bluetoothAdapter;
						}   				
					}
				}catch (Exception ex) {}
				break;
			default:break;
		
		}
		return apapter;	
	}
	/**
	 * Builds an adapter for the reader recorded in extReaderCount; 0, -1 and any unlisted value
	 * return null.
	 */
	public static ISeAdapter getExtReaderAdapter() {
		
		System.out.println("log-extReaderCount:"+extReaderCount);
		ISeAdapter apapter = null;
		switch (extReaderCount) {
			//dovila reader		
			case 1:
				System.out.println("TY Dovila");
				IExtReaderAdpter extReaderAdapter = ExtReaderAdapter.getInstance();
				apapter = extReaderAdapter;
				boolean rest = extReaderAdapter.initReader();
				if(rest){
					System.out.println("TY Dovila initreader success");
					return apapter;
				}
				// With no break here, a failed ExtReaderAdapter init falls through to trying
				// VeReaderAdapter.
				extReaderAdapter.uninitAudio();
			case 2: {	
				System.out.println("Vanstone Reader");
		    	IExtReaderAdpter extReaderAdapter1 = VeReaderAdapter.getInstance();
		    	apapter = extReaderAdapter1;
		    	boolean rest1 = extReaderAdapter1.initReader();
		    	if(rest1)
		    	{
		    		return apapter;
		    	} else{
		    		extReaderAdapter1.uninitAudio();
		    	}
		    	}
				break;
			case 3:
			//NFC作为外部读卡器
				System.out.println("NFC Reader");
				System.out.println("tag:"+tag);
				// closeCard followed by cardATR reconnects IsoDep, dropping any earlier session.
				// The adapter is returned whether or not that reset succeeds. The count goes back
				// to 1, so the next call without a tag takes the ExtReaderAdapter branch.
				ISeAdapter nfcAdapter =  new NfcReaderAdapter(tag);
				nfcAdapter.closeCard();
				nfcAdapter.cardATR();
				extReaderCount =1;
				return nfcAdapter;
			case 4:
			//蓝牙读卡器
				System.out.println("bluetool Reader");
				// Only a BlueToothReaderAdpter success restores 4; a VeBluetoothReaderAdapter
				// success or a total failure leaves the count at 1.
				extReaderCount = 1;
				IBlueToothReaderAdpter bluetoothAdapter = BlueToothReaderAdpter.getInstance();
				apapter = bluetoothAdapter;
				IBlueToothReaderAdpter vanstoneBluetoothAdapter = VeBluetoothReaderAdapter.getInstance();
				try {
					boolean rest_s = bluetoothAdapter.initReader();
					if (rest_s) {
						extReaderCount = 4;
						return apapter;
					}
				} catch (Exception ex) {}
				try {
					String atr = vanstoneBluetoothAdapter.cardATR();
					System.out.println("vanstoneBluetooth atr:"+atr);
					if(atr != null)
					{
						if ("9000".equals(atr.substring(atr.length()-4, atr.length()))) {
							return vanstoneBluetoothAdapter;
						}   				
					}
					// A VeBluetoothReaderAdapter that gave no valid ATR is powered off before null
					// is returned.
					if (vanstoneBluetoothAdapter != null) {
						vanstoneBluetoothAdapter.closeCard();
						vanstoneBluetoothAdapter = null;
					}
				}catch (Exception ex) {}
				break;
			default:
				break;
		}
		return null;
	}
	
	/**
	 * Probes readers and records the winner in extReaderCount. With 1 or 2 already set, it returns
	 * that instance with no initialisation; after a Bluetooth reader (4) or a failed probe (-1) it
	 * probes again.
	 */
	public static IExtReaderAdpter getInstance(final Context context) {
		IExtReaderAdpter post = null;		
		// A new log writer is made on each call from the SD path, which is empty when external
		// storage is not mounted.
		log = new MPayLog(getSDPath());
		
		System.out.println("==================getInstance====================");
		log.d(logTag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u046d:\ufffd\ufffd"+System.currentTimeMillis());
		
		switch (extReaderCount) {
		 
			//dovila reader		
			case 1:
				System.out.println("TY Dovila");
				 post = ExtReaderAdapter.getInstance();
				break;
			case 2:
				System.out.println("Vanstone Reader");
				post = VeReaderAdapter.getInstance();
				break;
			
			case -1:
			case 4:
			case 0:
			//蓝牙读卡器
			{
				// Probing runs in this order. BlueToothReaderAdpter.initReader and a
				// VeBluetoothReaderAdapter ATR ending in 9000 each store 4;
				// ExtReaderAdapter.initAudio stores 1. Last, VeReaderAdapter.initAudio runs on its
				// own thread and stores 2 or -1. The reset to 0 is required because the wait loop
				// below treats 0 as still pending.
				extReaderCount = 0;
				System.out.println("bluetool Reader");
				IBlueToothReaderAdpter bluetoothAdapter = null;
				IBlueToothReaderAdpter vanstoneBluetoothAdapter = null;
				try {
					bluetoothAdapter = BlueToothReaderAdpter.getInstance();
					vanstoneBluetoothAdapter = VeBluetoothReaderAdapter.getInstance();
					
					if (bluetoothAdapter.initReader()) {
						extReaderCount = 4;
						return bluetoothAdapter;
					}
				} catch (Exception ex) {}
				try {
					String atr = vanstoneBluetoothAdapter.cardATR();
					System.out.println("vanstoneBluetooth atr:"+atr);
					if(atr != null)
					{
						if ("9000".equals(atr.substring(atr.length()-4, atr.length()))) {
							extReaderCount = 4;
							return vanstoneBluetoothAdapter;
						}   				
					}
					if (vanstoneBluetoothAdapter != null) {
						vanstoneBluetoothAdapter.closeCard();
						vanstoneBluetoothAdapter = null;
					}
				}catch (Exception ex) {}
			    
				log.d(logTag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:\ufffd\ufffd"+System.currentTimeMillis());
			    
				try {
					System.out.println("TY Dovila");
					IExtReaderAdpter extReaderAdapter = ExtReaderAdapter.getInstance();
					post = extReaderAdapter;
					if(extReaderAdapter.initAudio(context)) {
						System.out.println("initAudio TY Dovila");
						 extReaderCount = 1;
						 log.d(logTag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd-\ufffd\u0279\ufffd:\ufffd\ufffd"+System.currentTimeMillis());
						 return post;
					  }
					  extReaderAdapter.uninitAudio();
			    	} catch (Exception ex) {
			    		System.err.println(ex.getMessage());
			    		
			    		post.uninitAudio();
			    	}
				 
			    	log.d(logTag, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd--\u02a7\ufffd\ufffd:\ufffd\ufffd"+System.currentTimeMillis());
				log.d(logTag,"\ufffd\ufffd\ufffd\ufffditware:\ufffd\ufffd"+System.currentTimeMillis());
				//Vanstone
				try {
					System.out.println("Vanstone Reader");
					// getInstance continues only after this thread has stored 2 or -1, checking
					// every 100 ms.
					Thread initThread = new Thread() {
						
						public void run() {
							if(VeReaderAdapter.getInstance().initAudio(context))
							 {
								extReaderCount = 2; 
								System.out.println("\ufffd\ufffd\ufffd\ufffditware-\ufffd\u0279\ufffd-"+extReaderCount);
								log.d(logTag, "\ufffd\ufffd\ufffd\ufffditware-\ufffd\u0279\ufffd:\ufffd\ufffd"+System.currentTimeMillis());
								
							  }else {
								  extReaderCount = -1;
								  VeReaderAdapter.getInstance().uninitAudio();
								  System.out.println("\ufffd\ufffd\ufffd\ufffditware-\u02a7\ufffd\ufffd-"+extReaderCount);
								  log.d(logTag, "\ufffd\ufffd\ufffd\ufffditware-\u02a7\ufffd\ufffd:\ufffd\ufffd"+System.currentTimeMillis());
							  }
						}
					};
					
					initThread.start();
					while(true) {						
						if(extReaderCount == 0) {
							Thread.sleep(100);
						} else {
							break;
					    }
					} 
					// Only 2 returns the adapter; -1 leads to the null result below.
					if(extReaderCount == 2) {
			    		return VeReaderAdapter.getInstance();
					}
			    	
			    	} catch (Exception ex) {
			    		System.err.println(ex.getMessage());
			    		VeReaderAdapter.getInstance().uninitAudio();
			    	}
			    	post = null;
				
		        break;  		
			}	
			default:
				break;
		}		
		return post;
	}
	/**
	 * A null tag returns null and leaves the count unchanged; otherwise the NFC branch runs, and
	 * it resets the count to 1.
	 */
	public static ISeAdapter getNFCAdapter(Tag t){
		ISeAdapter apapter = null;
			ExtReaderFactory.tag = t;
			if(tag != null)
			{
				extReaderCount = 3;
				apapter = getExtReaderAdapter();
				return apapter;
			}
			return apapter;
	}
	/**
	 * Tries the current branch, then Bluetooth, then NFC when a tag is set. Starting from count 0
	 * with a tag: the first call returns null, the Bluetooth branch sets 1 and fails, and count 3
	 * then yields the NFC adapter, leaving 1.
	 */
	public static ISeAdapter getExtReaderAdapter(Tag t) {
		ExtReaderFactory.tag = t;	
		ISeAdapter instance = getExtReaderAdapter();		
		if(instance == null)
			{
			extReaderCount = 4;
			instance = getExtReaderAdapter();
				if(instance == null && tag != null)
				{
					extReaderCount = 3;
					instance = getExtReaderAdapter();
				}
				return instance;
			}						
		 return instance;
	}
	 
	/**
	 * Returns the external storage root when its state is MEDIA_MOUNTED, and an empty string
	 * otherwise.
	 */
	public static String getSDPath() {
	 	String sdDir = "";
	 	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//判断sd卡是否存在
	 		sdDir= (Environment.getExternalStorageDirectory().toString());//获取跟目录
	 	} 
	 	return sdDir;
	 	}

	
}
