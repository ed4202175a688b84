/*
 * Controls page loading in the WebView. It hides the view when a load it did not start itself
 * begins, and shows the view when any load finishes. Every link except the custom scheme is
 * reloaded inside the same view. Plain HTTP links are first checked with a HEAD request, so a 404
 * shows a toast instead of loading. The loadingFromUrl flag ties these steps together.
 */
package com.icbc.coolpad;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.icbc.coolpad.util.CoolPadState;

import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class CoolpadWebViewClient extends WebViewClient {
	/**
	 * True from a load started in shouldOverrideUrlLoading until the next onPageFinished, which
	 * keeps the view visible during such loads.
	 */
	private boolean loadingFromUrl = false;

	/**
	 * Sends a HEAD request on the calling thread and returns the status code, or -1 if an
	 * IOException occurs.
	 */
	private int getHttpStatus(String url)
	{
		HttpHead request;
        int code=-1;  
		try {
			request = new HttpHead(url);
		
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        
            response = client.execute(request);
        
           
            code = response.getStatusLine().getStatusCode();
            client.getConnectionManager().shutdown();
        
		} catch (IOException e) {
		}
        
        return code;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		view.setVisibility(View.VISIBLE);
		// When plugState is 1, the CI00026 handler is called with actType 2 after every finished
		// page.
		if(1 == CoolPadState.plugState){
			CoolPadState.log("CI00026", "CI00026 autoclose");
				CoolPadState.androidInterface.CI00026Handler("{\"actType\":\"2\"}");	
		}
		// Cleared so the next load that this client did not start will hide the view again.
		loadingFromUrl = false;
		super.onPageFinished(view, url); 
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!loadingFromUrl) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 调试模式下忽略ssl错误，否则取消加载
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if (CoolPadState.isDebugEnabled()) {
			handler.proceed();
		} else {
			handler.cancel();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		CoolPadState.log("loadURL", url);
			// Links containing the custom scheme are neither loaded nor passed on, because true is
			// returned for every URL.
			if(!url.contains("icbcwjbsheme://")){
				try {
						// Only URLs containing formString are URL-decoded, so %20 becomes a space.
						if(url.indexOf("formString") != -1){
							url = URLDecoder.decode(url);
						}
					} catch (Exception e) {
					}
					//http地址返回404时提示页面载入失败
					if(url.startsWith("http://")&&getHttpStatus(url)==404)
					{
						view.stopLoading();
						Toast toast= Toast.makeText(CoolPadState.mainActivity,"页面载入失败",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						loadingFromUrl = true;
						view.loadUrl(url);
					}
			}
		return true;
	}
	@Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    	return super.shouldInterceptRequest(view, url);
    }

}
