package com.icbc.mpay.seadpater;

import com.icbc.mpay.seadpater.extreader.ExtReaderFactory;
import com.icbc.mpay.seadpater.sd.SdCardFactory;
import com.icbc.mpay.seadpater.simcard.SimCardFactory;
import com.icbc.mpay.util.BlueToothUtil;
import com.icbc.mpay.util.ExtReaderUtils;

public class SeFactory {
	
	/**
	 * Picks the adapter for commInfo's element type and swallows every exception, so a failure
	 * always comes back as null.
	 */
	public static ISeAdapter getSeAdapter(SeCommInfo commInfo) {
		
		ISeAdapter apdu = null;
		if (commInfo.getSeType() == SeType.NFC) {
			try
			{
				apdu = ExtReaderFactory.getNFCAdapter(commInfo.getM_tag());
				if (apdu != null) {
					return apdu;
				}
			} catch (Exception ex) {}
		}  else if (commInfo.getSeType() == SeType.PBCSDCARD) {
			try
			{
				apdu = SdCardFactory.getSdCardAdapter(commInfo.getSDPath());
				if ( apdu != null )
					return apdu;
			} catch(Exception ex) {}
		} else if (commInfo.getSeType() == SeType.dovila) {  
			try
			{
				apdu = ExtReaderUtils.getExtReaderAdapter();
				if (apdu != null) {
					return apdu;
				}
			} catch(Exception ex){}
		} else if (commInfo.getSeType() == SeType.BLUETOOTH) {
			try
			{
					apdu = BlueToothUtil.getBlueToothAdapter();
		
				if ( apdu != null ) {
					return apdu;
				}
			} catch(Exception ex){}
		} else if (commInfo.getSeType() == SeType.simCard) {
			try
			{
				// The SIM path returns whatever was built, with no null check.
				apdu = new SimCardFactory(commInfo.getContext());
			} catch(Exception ex){}
		}
		else {
			// Unknown types try an external reader, then the SD card, then the SIM, and stop at
			// the first non-null adapter.
			try {
				apdu = ExtReaderFactory.getExtReaderAdapter();
				if (apdu != null) {
					return apdu;
				}
			} catch (Exception ex) {}
			try {
				apdu = SdCardFactory.getSdCardAdapter(commInfo.getSDPath());
					if ( apdu != null )
						return apdu;
			} catch (Exception ex) {}
			try {
				apdu = new SimCardFactory(commInfo.getContext());
				if ( apdu != null ) 
					return apdu;
			} catch(Exception ex) {}
		} 
		return apdu;
	}
}
