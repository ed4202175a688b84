/*
 * Keeps at most five web views as a ring inside a container: opening a page adds a view or reuses
 * the next slot, and goBack steps the index backward. currentIndex marks the shown view, and
 * backSteps, capped at four, limits how far back the user may go. Each switch hands views to the
 * UI handler and registers the shown one with CoolPadState. init must run before any open, since
 * it sets the context, container, clients and layout params.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebSettings.RenderPriority;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.icbc.coolpad.CoolpadChromeClient;
import com.icbc.coolpad.CoolpadWebViewClient;
import com.icbc.coolpad.MainActivity;
import com.icbc.coolpad.MainActivity.AndroidInterface;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.json.JsonConfig;

import java.util.ArrayList;

public class ICBCWebViewList{
	private int currentIndex = -1;
	/**
	 * Allowed back steps; each open adds one, up to 4, and goBack refuses at 0.
	 */
	private int backSteps = 0;
	public boolean alwaysAccelerate = false;
	public FrameLayout container;
	public ArrayList<ICBCWebView> views = new ArrayList<ICBCWebView>();
	public static AndroidInterface androidInterface;
	public static CoolpadWebViewClient webViewClient;
	public static CoolpadChromeClient webChromeClient;
	Context context;
	public static LayoutParams containerParams;
	int mode;
	boolean pendingLoad;

	/**
	 * Sends the current view to the UI handler with what=1, then creates or reuses the next view
	 * and makes it the shown one.
	 */
	private ICBCWebView obtainNextView() {

		ICBCWebView view;
		boolean enabledAC = false;
		try {
			view = getCurrentView();
			if (view!=null) {
				Message msg = MainActivity.uiHandler.obtainMessage();
				msg.obj = view;
				msg.what = 1;
				MainActivity.uiHandler.sendMessage(msg);
			}
		} catch (Exception e) {			
			CoolPadState.log("ICBCWebViewList.getNextViewIndex",e.getMessage());
		}
		// A new view is built only when the index is on the last view; e.g. with three views and
		// currentIndex 1, the existing view at index 2 is reused.
		if (views.size() < 5 && currentIndex == views.size() - 1) {
			view = new ICBCWebView(context);
			view.setWebViewClient(webViewClient);
			view.setWebChromeClient(webChromeClient);
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setRenderPriority(RenderPriority.HIGH);
			view.setVisibility(View.INVISIBLE);
			view.requestFocusFromTouch();	

			try {
				// Acceleration is enabled unless secondId, wrapped in semicolons, appears in
				// ignoredCodes; a failed check also enables it.
				if (alwaysAccelerate
						|| CoolPadState.ignoredCodes.indexOf(";"
								+ CoolPadState.getParam("secondId") + ";") == -1)
					enabledAC = true;
			} catch (Exception e) {
				CoolPadState.log("set activeHardwareAccelerate error:",
						e.toString());
				enabledAC = true;
			}

			// devices listed in ignoredCodes (or forced acceleration) get no layer type set
			if (alwaysAccelerate || !enabledAC) {
				 view.setLayerType(View.LAYER_TYPE_NONE, null);
			}

			views.add(view);

			currentIndex++;

			if (mode == 2)	
				{container.addView(view);
				view.bringToFront();}
			else
			container.addView(view, views.size() - 1, containerParams);

			CoolPadState.setWebView(view);
		} else {
			// currentIndex 4 implies five views, so it wraps to 0.
			if (currentIndex == 4)
				currentIndex = 0;
			else
				currentIndex++;

			view = getCurrentView();
			view.setLoadFlag(true);

			CoolPadState.setWebView(view);
		}

		if (backSteps >= 4)
			backSteps = 4;
		else
			backSteps++;

		return view;
	}



	public ICBCWebView getCurrentView() {
		if (currentIndex >= 0)
			return views.get(currentIndex);
		else
			return null;
	}

	/**
	 * A missing url or postData falls back to an empty string, and the url is resolved through
	 * CoolPadState before loading.
	 */
	public ICBCWebView openFromJson(String json) {
		JsonConfig js = new JsonConfig(json);
		ICBCWebView newView;
		String url = "", postData = "";
		try {
			url = js.getString("url");
		} catch (Exception e) {
		}
		try {
			postData = js.getString("postData");
		} catch (Exception e) {
		}
		String tempUrl = CoolPadState.resolveUrl(url);

		newView = this.openNewView();
		newView.loadInBackground(tempUrl, postData);

		return newView;
	}





	public void setMode(int m) {
		mode = m;

	}

	/**
	 * The clients and containerParams are static, so every instance shares them; currentIndex and
	 * backSteps are not reset here.
	 */
	public void init(Context context, FrameLayout container,
			AndroidInterface androidInterface) {
		this.context = context;
		this.container = container;
		this.androidInterface = androidInterface;
		webViewClient = new CoolpadWebViewClient();
		webChromeClient = new CoolpadChromeClient(this.context);

		mode = 1;
		views.clear();

		MarginLayoutParams tmp_params = new MarginLayoutParams(
				CoolPadState.screenWidth, CoolPadState.screenHeight);
		tmp_params.setMargins(0, 0, 0, 0);
		this.containerParams = new LayoutParams(tmp_params);
	}

	/**
	 * With backSteps 0 it only queues a what=7 message and returns null; with one view or fewer it
	 * returns null and changes nothing.
	 */
	public ICBCWebView goBack(int step) {
		ICBCWebView view = null;

		Message msg;
		if (backSteps == 0) {
			msg =MainActivity.uiHandler.obtainMessage();			
			msg.obj="\u60a8\u6700\u591a\u53ef\u8fde\u7eed\u8fd4\u56de4\u6b65\uff0c\u7ee7\u7eed\u8fd4\u56de\u8bf7\u901a\u8fc7\u83dc\u5355\u64cd\u4f5c\u3002";
			msg.what = 7;
			MainActivity.uiHandler.sendMessage(msg);
			return view;

		}

		if (views.size() > 1) {
			// While the ring is not full, stepping past the first view is refused and returns
			// null, leaving the current view shown.
			if (views.size() < 5 && currentIndex - step < 0) {
				return null;
			}
			view = getCurrentView();
			if (view!=null) {
				try {
					msg =MainActivity.uiHandler.obtainMessage();
					msg.obj = view;
					msg.what = 1;
					MainActivity.uiHandler.sendMessage(msg);
				} catch (Exception e) {			
					CoolPadState.log("ICBCWebViewList.goBack",e.getMessage());
				}
			}
			

			

			// e.g. with five views, currentIndex 1 and step 2, the index becomes -1 and then wraps
			// to 4.
			currentIndex -= step;
			backSteps -= step;

			

			if (backSteps <= 0)
				backSteps = 0;

			while (currentIndex < 0) {
				currentIndex += views.size();
			}


			view = getCurrentView();
			
			if (view!=null) {
				try {
					msg =MainActivity.uiHandler.obtainMessage();
					msg.obj = view;
					msg.what = 0;
					MainActivity.uiHandler.sendMessage(msg);
				} catch (Exception e) {			
					CoolPadState.log("ICBCWebViewList.goBack",e.getMessage());
				}
			}
			
			CoolPadState.setWebView(view);	
			MainActivity.mainHandler.post(new BackLoadTask(this));

		}

		return view;
	}
	
	

	/**
	 * Views go to the UI handler with what=3, last first; resetting both counters makes the next
	 * open create a fresh view at index 0.
	 */
	public void clearViews() {

		for (int i = views.size() - 1; i >= 0; i--) {
			if (views.get(i) != null) {
				ICBCWebView view = views.get(i);
				Message msg = MainActivity.uiHandler.obtainMessage();
				msg.obj = view;
				msg.what = 3;
				MainActivity.uiHandler.sendMessage(msg);
			}
		}

		views.clear();

		container.refreshDrawableState();

		currentIndex = -1;
		backSteps = 0;

	}

	public void readUrl(String json) {
		JsonConfig js = new JsonConfig(json);
		js.getString("url");

	}

	/**
	 * Clears pendingLoad and returns the next slot's view.
	 */
	public ICBCWebView openNewView() {
		ICBCWebView view = this.obtainNextView();
		pendingLoad = false;
		
		CoolPadState.setWebView(view);

	
		return view;
	}

	



}
