/*
 * Chooses an ISeAdapter from the SeType code in a SeCommInfo. NFC uses the stored Tag, and code 1
 * (shared by sdCard and PBCSDCARD) uses the SD path. dovila and BLUETOOTH use the util helpers,
 * and simCard builds a SimCardFactory from the Context. Any other code tries the external reader
 * for the current ExtReaderFactory state, then the SD card, then the SIM. Every exception is
 * swallowed, so the result is null when no branch produced an adapter.
 */
package com.icbc.mpay.seadpater;

import com.icbc.mpay.seadpater.extreader.ExtReaderFactory;
import com.icbc.mpay.seadpater.sd.SdCardFactory;
import com.icbc.mpay.seadpater.simcard.SimCardFactory;
import com.icbc.mpay.util.BlueToothUtil;
import com.icbc.mpay.util.ExtReaderUtils;

public class SeFactory {
	
	public static ISeAdapter getSeAdapter(SeCommInfo commInfo) {
		
		ISeAdapter adapter = null;
		if (commInfo.getSeType() == SeType.NFC) {
			try
			{
				adapter = ExtReaderFactory.getNFCAdapter(commInfo.getM_tag());
				if (adapter != null) {
					return adapter;
				}
			} catch (Exception ex) {}
		}  else if (commInfo.getSeType() == SeType.PBCSDCARD) {
			try
			{
				adapter = SdCardFactory.getSdCardAdapter(commInfo.getSDPath());
				if ( adapter != null )
					return adapter;
			} catch(Exception ex) {}
		} else if (commInfo.getSeType() == SeType.dovila) {  
			try
			{
				adapter = ExtReaderUtils.getExtReaderAdapter();
				if (adapter != null) {
					return adapter;
				}
			} catch(Exception ex){}
		} else if (commInfo.getSeType() == SeType.BLUETOOTH) {
			try
			{
					adapter = BlueToothUtil.getBlueToothAdapter();
		
				if ( adapter != null ) {
					return adapter;
				}
			} catch(Exception ex){}
		} else if (commInfo.getSeType() == SeType.simCard) {
			try
			{
				adapter = new SimCardFactory(commInfo.getContext());
			} catch(Exception ex){}
		}
		else {
			try {
				// This returns null unless ExtReaderFactory.extReaderCount already names a reader
				// branch.
				adapter = ExtReaderFactory.getExtReaderAdapter();
				if (adapter != null) {
					return adapter;
				}
			} catch (Exception ex) {}
			try {
				adapter = SdCardFactory.getSdCardAdapter(commInfo.getSDPath());
					if ( adapter != null )
						return adapter;
			} catch (Exception ex) {}
			try {
				adapter = new SimCardFactory(commInfo.getContext());
				if ( adapter != null ) 
					return adapter;
			} catch(Exception ex) {}
		} 
		return adapter;
	}
}
