/*
 * Background check that fetches the given URL and reports the outcome to the preload activity
 * through sendWhat. Code 0 means the reply has an empty or unparsable stopMessage. Code 2 means
 * the server sent a stop message. Code 1 covers a non-200 status or any protocol or I/O failure.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.json.JsonConfig;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class ServerInitThread extends Thread {
	final PreloadActivity activity;
	private final String url;

	ServerInitThread(PreloadActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		HttpGet get = new HttpGet(url);
		HttpClient client = CoolPadState.createHttpClient();
		HttpParams params = client.getParams();
        // Connecting may take up to 3 seconds and each socket read up to 5 seconds; a timeout
        // surfaces as an IOException and leads to code 1.
        HttpConnectionParams.setConnectionTimeout(params, 3000);
        HttpConnectionParams.setSoTimeout(params, 5000);
		try {
			HttpResponse res = client.execute(get);
			CoolPadState.log("HTTPRES", String.valueOf(res.getStatusLine()
					.getStatusCode()));
			if (res.getStatusLine().getStatusCode() == 200) {
				String retval = EntityUtils.toString(res.getEntity());
				CoolPadState.log(
						"init servlet-----" + ">", retval);
				// Only the first successful reply is kept in CoolPadState.pendingText. Later runs
				// parse that cached text, not their own response.
				if (CoolPadState.pendingText==null) {
					CoolPadState.pendingText = new String(retval);
				}
				JsonConfig config = new JsonConfig(CoolPadState.pendingText);
				try {
					activity.stopMessage = config
							.getString("stopMessage");
				} catch (Exception e) {
					activity.stopMessage = "";// 如果解析失败 将串置空
				}
				if (activity.stopMessage.equals("")) {
					activity.sendWhat(0);
					return;
				}
				
				activity.sendWhat(2);
			} else {//网络连接失败
				activity.sendWhat(1);
			}
		} catch (ClientProtocolException e) {
			CoolPadState.log("Exception", e.toString());
			activity.sendWhat(1);//协议错误同网络错误
		} catch (IOException e) {
			CoolPadState.log("Exception", e.toString());
			activity.sendWhat(1);//网络连接抛出异常
		}
	}
}
