/*
 * Runs the start screen. On creation it tears down any earlier main activity and shared state, and
 * it reads login and caller parameters from the launching URI into CoolPadState. It then shows a
 * full-screen logo and starts preloading resources. In debug mode a dialog first lets the tester
 * edit the server address. sendWhat posts numbered messages to a PreloadHandler bound to this
 * activity. launchMainActivity stores the chosen URL and replaces this screen with MainActivity.
 */
package com.icbc.coolpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.view.TitleMenuBar;

public class PreloadActivity extends Activity {
	private Handler handler;

	private Uri intentUri;
	/**
	 * Sends a bare message, carrying only the what code, to the PreloadHandler made in the
	 * constructor.
	 */
	void sendWhat(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	String savedText = "";
	String stopMessage = "";

	public PreloadActivity() {
		this.handler = new PreloadHandler(this);
	}

	/**
	 * Records the URL as the server address before MainActivity starts in a new task, then
	 * finishes this screen so it leaves the back stack.
	 */
	void launchMainActivity(final String url) {
		CoolPadState.setServerUrl( url);
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(PreloadActivity.this, MainActivity.class);
		PreloadActivity.this.startActivity(i);

		PreloadActivity.this.finish();
	}

	/**
	 * 测试IP提示
	 */
	private void showTestIpDialog() {
		// Outside debug mode, preloading starts at once. In debug mode only the dialog is shown
		// here, and its button listener receives the edit field, the stored value and the
		// preferences.
		if (CoolPadState.isDebugEnabled()) {
			
			// The text "null" marks a missing TestIp entry, and the field then falls back to the
			// current server URL.
			String valueTestIp = "null";
			SharedPreferences settings = super.getSharedPreferences(CoolPadState.localFileName, Context.MODE_PRIVATE);
			final EditText ipText=new EditText(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			try {
				valueTestIp = settings.getString("TestIp", "null");
			} catch (Exception e) {
				CoolPadState.log("getAppSettingData error", e.toString());
			}
			if(valueTestIp.equals("null"))
			{
				ipText.setText(CoolPadState.getServerUrl());
			}
			else
			{
				ipText.setText(valueTestIp);
			}
			builder.setTitle(Build.VERSION.RELEASE).setIcon(android.R.drawable.ic_dialog_info)
			.setView(ipText).setPositiveButton("GO----->", new SaveIpListener(this,ipText,valueTestIp,settings));
			builder.show();
		}
		else
		{
			startResourcePreload();
		}
	}
	public void startResourcePreload(){
		// The preload URL is the server URL plus the resource servlet path: base X gives
		// X/servlet/StaticResourceServlet?newFlag=1.
		String localUrl = CoolPadState.getServerUrl() +"/servlet/StaticResourceServlet?newFlag=1";
		new ServerInitThread(this, localUrl).start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.preload);

		// Destroys any earlier main activity and resets shared state. A failure here, such as when
		// there is no earlier activity, is printed and skipped.
		try {
			CoolPadState.log("PRELOADACTIVITY", "CALL_DESTROY");
			CoolPadState.mainActivity.onDestroy();
			TitleMenuBar.popupWindow = null;
			CoolPadState.reset();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		try {
			while (CoolPadState.mainActivity != null) {
			}
			// Reads dse_sessionId and serverURL from the launch URI. Login URL mode is turned on
			// only when both values are non-empty.
			intentUri = getIntent().getData();
			CoolPadState.userName = intentUri.getQueryParameter("dse_sessionId");
			CoolPadState.loginBaseUrl = intentUri.getQueryParameter("serverURL");
			if(CoolPadState.userName!=null&&!CoolPadState.userName.equals("")&&CoolPadState.loginBaseUrl!=null&&!CoolPadState.loginBaseUrl.equals(""))
			{
				CoolPadState.useLoginUrl = true;
				CoolPadState.log("uri", intentUri.toString());
				CoolPadState.log("dse_sessionId", CoolPadState.userName);
				CoolPadState.log("serverURL", CoolPadState.loginBaseUrl);
			}
			String callerId = intentUri.getQueryParameter("callerId");	
			// With a callerId present, requestParams is Base64-decoded into requestParamsIn. A
			// missing or undecodable value leaves it empty.
			if (callerId != null) {
				String encodedStr = intentUri.getQueryParameter("requestParams");
				String requestParamsIn = "";
				try {
					byte[] result = Base64.decode(encodedStr, Base64.DEFAULT);
					requestParamsIn = new String(result);	
				} catch (Exception e) {
				}
				CoolPadState.putParam("requestParamsIn", requestParamsIn);
				CoolPadState.log("requestParamsIn_r is", requestParamsIn);
			}
		} catch (Exception e) {
			// Any failure above, such as a null URI, clears both login fields and turns login URL
			// mode off.
			CoolPadState.userName = "";
			CoolPadState.loginBaseUrl = "";
			CoolPadState.useLoginUrl = false;
			e.printStackTrace();
		}

		try {
			// A null intentUri throws here, and the error is only printed.
			CoolPadState.log("uri", intentUri.toString());
			CoolPadState.log("dse_sessionId", CoolPadState.userName);
			CoolPadState.log("serverURL", CoolPadState.loginBaseUrl);
		}  catch (Exception e) {
			e.printStackTrace();
		}
		// 直接插入首屏图片信息
		ImageView img = new ImageView(this);
		// Debug mode shows a different logo image.
		if (CoolPadState.isDebugEnabled()) {
			img.setImageResource(R.drawable.defaultlogodemo);
		} else {
			img.setImageResource(R.drawable.defaultlogo);
		}
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout preLayout = (LinearLayout) this.findViewById(R.id.prelayout);
		
		// The logo is sized to the full display width and height with zero margins.
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		marginParams.setMargins(0, 0, 0, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(marginParams);
		img.setLayoutParams(params);
		preLayout.addView(img, params);
		// Runs last, so the logo is in place before the dialog or the preload begins.
		showTestIpDialog();
	}


}
