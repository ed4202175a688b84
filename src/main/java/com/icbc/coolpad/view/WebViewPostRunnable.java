/*
 * Runs through the main handler to submit postData to url through the owning LoginTask's web view,
 * encoded as GBK bytes; an unsupported encoding is only logged.
 */
package com.icbc.coolpad.view;

import com.icbc.coolpad.util.CoolPadState;

import java.io.UnsupportedEncodingException;

class WebViewPostRunnable implements Runnable{
final LoginTask owner;
private final String url;
private final String postData;
	
	WebViewPostRunnable(LoginTask task,String url,String postData)
	{
		this.owner = task;
		this.url = url;
		this.postData = postData;
	}

	@Override
	public void run() 
    {		
    	try{
    		owner.webView.postUrl(url,postData.getBytes("GBK"));
    	}catch(UnsupportedEncodingException exception){
			CoolPadState.log("Exception",exception.toString() );
    	}
    }
}
