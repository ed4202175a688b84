/*
 * Picks a working SD-card adapter for a path by trying the EP, GD and TY implementations in that
 * order. It returns the first whose initcard succeeds, or null if none does.
 */
package com.icbc.mpay.seadpater.sd;

import com.icbc.mpay.seadpater.sd.impl.EPSdCardAdapter;
import com.icbc.mpay.seadpater.sd.impl.GDSdCardAdapter;
import com.icbc.mpay.seadpater.sd.impl.TYSdCardAdapter;

public class SdCardFactory {

	public static ISdCardAdapter getSdCardAdapter(String path) {
		ISdCardAdapter res;
		try {
			// LinkageError is caught as well, so a missing native library for one implementation
			// moves on to the next instead of aborting.
			res = EPSdCardAdapter.getInstance();
			boolean result = res.initcard(path);
			if(result){
				System.out.println("EPSdCardAdapter");
				return res;
			}
		} catch (Exception | LinkageError e) {
			System.out.println("EPSdCardAdapter");
			System.err.println(e.getMessage());
		}
		
		try {
			res = GDSdCardAdapter.getInstance();
			boolean result = res.initcard(path);
			if(result){
				System.out.println("GDSdCardAdapter");
				return res;
			}
		} catch (Exception | LinkageError e) {
			
		}
		
		try {
			res = TYSdCardAdapter.getInstance();
			boolean result = res.initcard(path);
			if(result){
				System.out.println("TYSdCardAdapter");
				return res;
			}
		} catch (Exception | LinkageError e) {
		}
		
		return null;
	}
}
