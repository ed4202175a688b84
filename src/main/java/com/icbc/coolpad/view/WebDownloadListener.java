/*
 * Handles web view download requests. Without mounted external storage it shows a toast asking for
 * an SD card and stops; otherwise it starts a DownloadTask for the URL. The user agent, content
 * disposition, MIME type and length go unused.
 */
package com.icbc.coolpad.view;

import android.os.Environment;
import android.view.Gravity;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.icbc.coolpad.util.CoolPadState;

class WebDownloadListener implements DownloadListener{
	final ICBCWebView webView;
	
	WebDownloadListener(ICBCWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast toast = Toast.makeText(CoolPadState.mainActivity, "需要SD卡。", Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		    return ;
		}else{
			new DownloadTask(webView).execute(new String[]{url});
			return ;
		}

	}

}
