/*
 * Holds app-wide state in static fields shared by activities, views and handlers: session
 * parameters and views keyed by name, the current web view, skin resource ids, card-reader mode,
 * server and login URLs, and a history list. It also offers helpers that hash the app's signing
 * certificate, find the status-bar height, turn a path into a full URL and build an Apache
 * HttpClient. initSkins must run before getSkinResId or reset, because both use skinResIds, which
 * starts as null. reset puts most fields back to their first values.
 */
package com.icbc.coolpad.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.icbc.android.R;
import com.icbc.coolpad.MainActivity;
import com.icbc.coolpad.MainActivity.AndroidInterface;
import com.icbc.coolpad.view.ICBCWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class CoolPadState {

	private static boolean debugEnabled = false;
	
	private static String server_url = "https://myipad.bank.example";

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int loadStatus = 0;
	private static ICBCWebView webView;
	/******************皮肤********************/
	private	static int skinType = 1;
	private static ArrayList<Integer> skinResIds = null;
	/******************读卡器********************/
	public static int plugState = 0;
	public static int mode = 0;
	public static int [] sortOrder = new int[]{1, 7, 6, 5, 4, 10,8,3,2,9};
	private static String hostTag = "";
	public static  String pendingText=null;
	private static Map<String,Object> sessionParams = new HashMap<String,Object>();
	private static Map<String,Object> viewMap = new HashMap<String,Object>();
	public static AndroidInterface androidInterface;//保存AndroidInterface实例方便外界调用AndroidInterface里的方法  
	public static MainActivity mainActivity;//保存MainActivity实例
	public static ArrayList<View> viewStack = new ArrayList<View>();
	public static String settingListKey = "SettingList";
	public static String localFileName = settingListKey;
	public static boolean isUpdating = false;
	public static boolean useLoginUrl = false;
    public static String userName ;
    public static String loginBaseUrl;
	public static String whitelistDomains = "mybank.staging.example;mybank2.staging.example;mybank3.staging.example;" +
			"vip.staging.example;b2c.staging.example;myipad.staging.example;mybank.bank.example;vip.bank.example;b2c.bank.example;" +
			"vipb2c.bank.example;mybank1.bank.example;vip1.bank.example;b2c1.bank.example;vipb2c1.bank.example;" +
			"203.0.113.1;203.0.113.2;203.0.113.3;203.0.113.4;203.0.113.5;203.0.113.6;203.0.113.7;203.0.113.8;"+
			"203.0.113.9;203.0.113.10;203.0.113.11;203.0.113.12;203.0.113.13;203.0.113.14" +
			"203.0.113.15;203.0.113.16;203.0.113.10;203.0.113.17;203.0.113.18;";
	public static String ignoredCodes = ";2505;";
	
	/*历史记录*/
	public static ArrayList<String> history = new ArrayList<String>();
	/**
	 * Both names refer to one list object, so adding through viewTypeList also changes history.
	 */
	public static ArrayList<String> viewTypeList = history;
	
	
	/**
     * 获得状态栏的高度
     * @param activity
     * @return
     */
    public static int getStatusBarHeight(Activity activity){
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
        int statusBarHeight = frame.top;

        // frame.top can be 0, for example before the window is laid out; in that case the height
        // is read from the platform's internal status_bar_height dimension by reflection, and any
        // caught failure leaves 0 as the result.
        if(statusBarHeight == 0){
	        Class<?> c = null;
	        Object obj = null;
	        Field field = null;
	        int x = 0;
	        try {
	          c = Class.forName("com.android.internal.R$dimen");
	          obj = c.newInstance();
	          field = c.getField("status_bar_height");
	          // The internal field holds a resource id, not a pixel size; getDimensionPixelSize
	          // converts that id to pixels for this device.
	          x = Integer.parseInt(field.get(obj).toString());
	          statusBarHeight = activity.getResources().getDimensionPixelSize(x);
	        } catch (ClassNotFoundException e) {
	        	log("Exception", e.toString());
	        } catch (IllegalAccessException e) {
	        	log("Exception", e.toString());
	        } catch (InstantiationException e) {
	        	log("Exception", e.toString());
	        } catch(NumberFormatException e) {
	        	log("Exception", e.toString());
	        } catch(IllegalArgumentException e) {
	        	log("Exception", e.toString());
	        } catch(SecurityException e) {
	        	log("Exception", e.toString());
	        } catch (NoSuchFieldException e) {
	        	log("Exception", e.toString());
	        }
        }
        
        return statusBarHeight;
    }
	
	public static String getSignatureHash(Context ctx) {
		String result = "";
		PackageManager pm = ctx.getPackageManager();
		
		try {
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is hashed; a failed package lookup leaves result
			// empty, so the method returns an empty string.
			result = md5Hex(info.signatures[0].toByteArray());
		} catch (Exception e) {}
		
		return result.toUpperCase();
	}
	
  public final static String md5Hex (byte[] bytes){
		String result = null;
		
		char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' };
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
	    md.update(bytes);
	    byte tmp[] = md.digest();
	    char str[] = new char[16*2];
	    int k=0;
	    for (int i=0; i<16; i++) {
	    	byte byte0 = tmp[i];
	   		// byte0 is sign-extended to int before the shift, and the mask keeps only the high
	   		// nibble: for byte 0xAB (-85), 0xFFFFFFAB >>> 4 is 0x0FFFFFFA, which masks to 0xA and
	   		// gives "a"; the low nibble then gives "b".
	   		str[k++] = hexDigits[byte0>>>4 & 0xf];
	   		str[k++] = hexDigits[byte0 & 0xf];
	    }
	    // The result is 32 lowercase hex characters; if MD5 is unavailable, the method returns
	    // null instead.
	    result = new String(str);
		} catch (Exception e) {
		}
	    return result;
	}
	
	
	
	
	/**
	 * Clears session parameters, views and the view stack and restores first values, but leaves
	 * server_url, history, pendingText and isUpdating unchanged and keeps the emptied skin id list
	 * object.
	 */
	public static void reset(){
		sessionParams.clear();
		viewMap.clear();
		webView = null;
		screenWidth = 0;
		screenHeight = 0;
		loadStatus = 0;
		skinType = 1;
		plugState = 0;
		mode = 0;
		skinResIds.clear();
		androidInterface = null;
		mainActivity = null;
		viewStack.clear();
		useLoginUrl = false;
		userName = null;
		loginBaseUrl = null ;
	}
	
	public static void setSkinType(int type){
		skinType = type;
	}
	
	public static void setWebView(ICBCWebView icbcWebView){
		webView = icbcWebView;
		 // requestFocus runs inside a try, so passing null stores null without throwing.
		 try {
			  webView.requestFocus();
		  } catch (Exception e) {}
	}
	
	public static void setServerUrl(String url) {
		server_url = url;
	}
	
	public static void putView(String key,View value){
		// A null key clears every view, a null value removes that key, and otherwise the view is
		// stored or replaced; putParam follows the same rules for session parameters.
		if(key==null){
			viewMap.clear();
		}else if(value==null){
			viewMap.remove(key);
		}else{
			viewMap.put(key, value);
		}
	}
	
	
	public static void log(String str,String msg){
		// Nothing is written unless debugEnabled is true; the tag gets a fixed prefix, so
		// log("ssl", m) uses the tag "CoolPad_LOG--->ssl".
		if(isDebugEnabled()){
			Log.d("CoolPad_LOG--->"+str, msg);
		}
	}
	
	public static int getSkinResId(int i){
		// After initSkins, index 0 and index 1 both hold skin_big_1, so indexes 1 to 10 map to
		// skin_big_1 to skin_big_10; a larger index throws IndexOutOfBoundsException.
		return skinResIds.get(i).intValue();
	}
	
	public static ICBCWebView getWebView(){
		return webView;
	}
	
	public static void setSessionId(String sessionId){
		sessionParams.put("dse_sessionId", sessionId);
	}
	
	public static void putParam(String key,String value){
		if(key==null){
			sessionParams.clear();
		}else if(value==null){
			sessionParams.remove(key);
		}else{
			sessionParams.put(key, value);
		}
	}
	
	public static String getServerUrl() {
		return server_url;
	}
	
	public static String getParam(String key){
		// A missing key gives an empty string rather than null, and stored values are returned
		// through toString.
		return sessionParams.get(key)==null?"":sessionParams.get(key).toString();
	}
	
	public static String getLoginBaseUrl(){
		return loginBaseUrl;	
	}
	
	public static View getView(String key){
		return viewMap.get(key)==null?null:(View)viewMap.get(key);
	}
	
	public static String getLoginPagePath(){
		return "/icbc/coolpad/main/login_cpad.jsp";
	}
	
	public static String resolveUrl(String url){
		if(url.startsWith("/")){
			if(useLoginUrl){
				url = CoolPadState.getLoginBaseUrl() + url;
			}else{
				url = CoolPadState.getServerUrl() + url;
			}
		}
		return url;
	}
	
	
	
	public static String getSessionId(){		
		return sessionParams.get("dse_sessionId")==null?"":sessionParams.get("dse_sessionId").toString();
	}
	
	public static int getSkinType(){
		return skinType;
	}
	
	public static boolean isDebugEnabled(){		
		return debugEnabled;
	}
	
	public static void initSkins(){
		skinResIds = new ArrayList<Integer>();
		skinResIds.add(R.drawable.skin_big_1);
		skinResIds.add(R.drawable.skin_big_1);
		skinResIds.add(R.drawable.skin_big_2);
		skinResIds.add(R.drawable.skin_big_3);
		skinResIds.add(R.drawable.skin_big_4);
		skinResIds.add(R.drawable.skin_big_5);
		skinResIds.add(R.drawable.skin_big_6);
		skinResIds.add(R.drawable.skin_big_7);
		skinResIds.add(R.drawable.skin_big_8);
		skinResIds.add(R.drawable.skin_big_9);
		skinResIds.add(R.drawable.skin_big_10);
	}
	
	public static HttpClient createHttpClient() {
		DefaultHttpClient client;
			
		try {
			BasicHttpParams params = new BasicHttpParams();
			  HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			  HttpProtocolParams.setContentCharset(params, "UTF-8");
			  
			  SchemeRegistry schemeRegistry = new SchemeRegistry();
			  
			  // With debugging on, https uses TrustAllSocketFactory, whose sockets check
			  // certificates through the platform default trust manager; otherwise the library's
			  // default SSLSocketFactory is used. In both cases http is registered on port 80 the
			  // same way.
			  if (CoolPadState.isDebugEnabled()) {
				  schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		      schemeRegistry.register(new Scheme("https", TrustAllSocketFactory.getInstance(), 443));
			  } else {
				  schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		      schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			  }
			  
			  // The thread-safe connection manager lets one client serve requests from several
			  // threads.
			  ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			  client = new DefaultHttpClient(cm, params);
		} catch (IOException e) {
			CoolPadState.log("ssl", "Couldnt set up SSL properly");
			// TrustAllSocketFactory.getInstance wraps its setup failures in IOException; this
			// falls back to a client with library defaults.
			client = new DefaultHttpClient();
		}
		
	  return client;
	}
	
	public static String getAppVersion() throws PackageManager.NameNotFoundException {
		// Needs mainActivity to be set; reset sets it to null.
		return mainActivity.getPackageManager().getPackageInfo(
		            mainActivity.getPackageName(), 0).versionName;
	}	
}
