/*
 * Splits a URL and extra parameters into a base URL and a GBK-encoded form body, then posts a
 * WebViewPostRunnable to the main handler, which submits that body through the web view's postUrl.
 */
package com.icbc.coolpad.view;

import com.icbc.coolpad.MainActivity;

import java.net.URLEncoder;

/**
 * 拆分URL中的参数，按GBK编码后在主线程中通过WebView提交
 */
class LoginTask implements Runnable {
final ICBCWebView webView;
private final String url;
private final String params;
	
	LoginTask(ICBCWebView webView,String url,String params) {
		this.webView = webView;
		this.url = url;
		this.params = params;
	}

	@Override
	public void run() {
	    try{
		      String _url = this.url;
		      //参数格式为：a=xxxx&b=xxxxx&c=xxxxx
		      String _params = this.params;
		      // A query in the URL is moved into the parameters after any given ones; "a.do?x=1"
		      // with params "y=2" gives url "a.do" and params "y=2&x=1".
		      int index = _url.indexOf("?");
		      if(index != -1){
		        if(_params == null || _params.equals("")){
		          _params = _url.substring(index + 1);
		        }else{
		          _params += ("&" + _url.substring(index+1));
		        }
		        _url = _url.substring(0,index);
		      }
		      
		      if(_params!=null && !_params.equals("")){
		        String[] _paramsArray = _params.split("&");
		        _params = "";
		        int paramsArrayLength = _paramsArray.length;
		        for(int i = 0;i < paramsArrayLength; ++i){
		          try{
		            index = _paramsArray[i].indexOf("=");
		            // Pieces without an '=' are dropped.
		            if(index > -1){
		              // The key keeps its trailing '=', so the key plus the encoded value rebuilds
		              // "k=v".
		              String key = _paramsArray[i].substring(0, index + 1);
		              // %26, %3D and %20 are turned back into characters first, so encoding yields
		              // %26, %3D and + rather than %2526 and the like.
		              String value = _paramsArray[i].substring(index + 1).replaceAll("%26", "&").replaceAll("%3D", "=").replaceAll("%20"," ");
		              if(i == paramsArrayLength - 1){
		                _params += key + URLEncoder.encode(value, "GBK");
		              }else{
		                _params += key + URLEncoder.encode(value, "GBK") + "&";
		              }
		            }
		          }catch(Exception exception){
		            // A failure stops the loop and keeps only the pairs built so far.
		            break;
		          }
		        }
		      }
		      // The post puts submission on the main thread; any exception in this method is
		      // swallowed, and then nothing is posted.
		      MainActivity.mainHandler.post(new WebViewPostRunnable(this,_url,_params));
		    }catch(Exception exception){
		    }
	}

}
