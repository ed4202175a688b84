/*
 * Handles card-reader initialization and plug events for an ICBCSpecailCardService, running on the
 * Looper given to the constructor. Both check results clear the interruptHideWait session
 * parameter and, in mode 1, send CI00026Handler actType 2; success sets the service's pendingFlag
 * and failure clears it. Plugging in marks the service busy, and unplugging clears busy and resets
 * ExtReaderFactory.extReaderCount to 0.
 */
package com.icbc.coolpad.specailcard;

import android.os.Looper;
import android.widget.Toast;

import com.icbc.coolpad.util.CoolPadState;
import com.icbc.mpay.seadpater.extreader.ExtReaderFactory;
import com.icbc.mpay.util.InitHandler;

/**
 * 读卡器初始化回调函数
 */
class DovilaHandler extends InitHandler {
	
	final ICBCSpecailCardService service;
	
	public DovilaHandler(ICBCSpecailCardService serv, Looper looper) {
		super(looper);
		service = serv;
	}

	@Override
	public void onCheckDovilaFailed() {
		CoolPadState.putParam("interruptHideWait", "false");
		if(CoolPadState.mode == 1) {
		  CoolPadState.androidInterface.CI00026Handler("{'actType':'2'}");
		}
		Toast.makeText(service.activity,"读卡器初始化失败", Toast.LENGTH_SHORT).show();
		CoolPadState.log("Dovila","DovilaFailed");
		service.pendingFlag = false;
	}

	@Override
	public void onCheckDovilaSuccess(String message) {
		CoolPadState.putParam("interruptHideWait", "false");
		if(CoolPadState.mode == 1){
		  CoolPadState.androidInterface.CI00026Handler("{'actType':'2'}");
		}
		CoolPadState.log("Dovila","DovilaSuccess");
		Toast.makeText(service.activity,"读卡器初始化成功", Toast.LENGTH_SHORT).show();
		service.pendingFlag = true;
	}

	@Override
	public void onPlugOff() {
		service.busy = false ;
		ExtReaderFactory.extReaderCount = 0;
		CoolPadState.log("Dovila","DovilaPlugOff");
	}

	@Override
	public void onPlugOn() {
		// Plug-in reacts by mode: mode 1 sets interruptHideWait to true, mode 0 calls
		// CI00026Handler with actType 1, and any other mode does neither.
		if(CoolPadState.mode == 1){
		  CoolPadState.putParam("interruptHideWait", "true");
		}
		if(CoolPadState.mode == 0){
		  CoolPadState.androidInterface.CI00026Handler("{'actType':'1'}");
		}
		service.busy = true ;
		CoolPadState.log("Dovila","DovilaPlugOn");
	}

}
