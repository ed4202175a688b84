package com.cylalix.dovila.sdk;

import android.widget.EditText;

import cn.com.cylalix.DovilaSDKLib.DataUtil;
import cn.com.cylalix.DovilaSDKLib.Log2;

class SendThread extends Thread {

  final SendClickListener listener;
  private final EditText input;

  SendThread(SendClickListener listener, EditText input) {
    this.listener = listener;
    this.input = input;
  }
  
@Override
public void run() {
     byte[] resBuf = new byte[260];
	  int time=1;
	  String str=input.getText().toString();
	  System.out.println(str);
	  int count;
	  try {
		  count = Integer.valueOf(str);
	  } catch (NumberFormatException e) {
		  count = -1;
	  }
	  // Text that is no count is shown and sends nothing; an exception here would end the app.
	  if (count < 0) {
		  listener.activity.handler.obtainMessage(0, "bad count:" + str).sendToTarget();
		  return;
	  }
	  byte[] cmd = listener.activity.buildCommand(count);
	    // time=1 runs the exchange once. retLen may be negative, which is a DovilaApi status such
	    // as -5.
	    while(time>0){
	    	 System.out.println("start transcommand!");
		     /**
			  * 发送命令、收接收命令数据
			  *@param cmd发送命令数据
			  *@param cmdLen cmd的真实长度
			  *@param resBuf 接收命令数据
			  *@return 接收命令的长度
			  */
	    	int retLen=DovilaApi.transceive(cmd, cmd.length, resBuf);
		    System.out.println("retLen:" + retLen + " bytes:" + DataUtil.bytesToHexString(resBuf, retLen));
		    listener.activity.handler.obtainMessage(0, "retLen:" + retLen + " bytes:" + DataUtil.bytesToHexString(resBuf, retLen)).sendToTarget();
		    Log2.log("tag", "send:"+(--time));
	    }
}
}
