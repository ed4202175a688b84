/*
 * WebView used across the app. Each constructor ends in initSettings, which sets a transparent
 * background, JavaScript, GBK text, software rendering and no cache, and attaches touch and
 * download listeners built with this view. Alongside it sit helpers that keep a single loading
 * dialog, open a downloaded file by its extension, save a stream under perbank on external
 * storage, and start a LoginTask on its own thread. loadFlag is a plain flag that other code sets
 * and reads.
 */
package com.icbc.coolpad.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.icbc.coolpad.util.CoolPadState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ICBCWebView extends WebView {

	ProgressDialog loadingDialog;
	Context context;
	Boolean loadFlag = true; 
	
	public ICBCWebView(Context context) {		
		super(context);
		// isInEditMode is true in a layout preview, where the settings are skipped.
		if(!this.isInEditMode()) initSettings();
	}
	public ICBCWebView(Context context, ViewFlipper vf) {
		// The ViewFlipper argument is not used.
		this(context);
	}	
	public ICBCWebView(Context context, AttributeSet attrs) {
		// The layout's attributes (id and the rest) go to WebView; context stays null on these paths.
		super(context, attrs);
		initSettings();
	}	
	public ICBCWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSettings();
	}	
	public ICBCWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		this.context = context;
		if(!this.isInEditMode()) initSettings();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.invalidate();
		// A redraw is requested on every measure pass, before measuring.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void initSettings(){
		this.setBackgroundColor(Color.TRANSPARENT); 		
		getSettings().setJavaScriptEnabled(true);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		getSettings().setDefaultTextEncodingName("GBK");
		requestFocusFromTouch();
		//使用软件绘图
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);		
		this.setOnTouchListener(new WebViewTouchListener(this));	
		setDownloadListener(new WebDownloadListener(this));
	}	
	
	final void showLoadingDialog(){
		// The null check keeps at most one dialog; dismissLoadingDialog clears the field so the
		// next call builds a new one.
		if(loadingDialog == null){
			// A dialog window needs an activity, so the main activity owns it.
			loadingDialog = new ProgressDialog(CoolPadState.mainActivity);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setMessage("\u6b63\u5728\u52a0\u8f7d \uff0c\u8bf7\u7b49\u5f85...");
			loadingDialog.setIndeterminate(false);      
			// Back can cancel it, but a touch outside cannot.
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);  
			
			loadingDialog.setOnDismissListener(new LoadingDismissListener(this));			
			loadingDialog.show();	
		}
	}
	final void dismissLoadingDialog(){	
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	//根据文件名返回Mime类型
	private String getMimeType(File file){
		
		String type = "*/*";
		
		String fName = file.getName();
		//获取后缀名
		String end = fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();
		if(end.equals("pdf")){
			type = "application/pdf";
		}
		else if(	  end.equals("m4a")
				||    end.equals("mp3")
				||    end.equals("mid")
				||    end.equals("xmf")
				||    end.equals("ogg")
				||    end.equals("wav")
		         )
			type = "audio/*";
		else if(end.equals("3gp")||end.equals("mp4")){
			type = "video/*";
		}
		else if(    end.equals("jpg")
				 || end.equals("gif")
			     || end.equals("png")
			     || end.equals("jpeg")
			     || end.equals("bmp")
				){
			type = "image/*";
		}		 
		else if (end.equals("apk")){ 
			type = "application/vnd.android.package-archive"; 
		}
		
		return type;
	}
	/**
	 * 生成打开文件的Intent
	 * @param filePath
	 * @return
	 */
	public Intent createOpenFileIntent(File filePath){
		Uri url = Uri.fromFile(filePath);
		String type = getMimeType(filePath);
		CoolPadState.log("tag","type="+type);
		Intent open = new Intent(Intent.ACTION_VIEW);
		open.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent start from a context that is not an activity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.setDataAndType(url, type);
		
		return open;
	}
	
	/** 
     * 把数据流保存到sdcard上的perbank目录下,目录不存在或者已存在同名文件都将新建文件覆盖掉.
     * 
     * @param fileName 
     * @param is 
     */ 
    public void saveStreamToSdCard(String fileName,InputStream is) {  
        File fileSdcardDir;  
        //判断是否插入SDCard，并可读写  
        if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){  
        	//获取SDCard目录  
            fileSdcardDir = new File(Environment.getExternalStorageDirectory()+"/perbank/");  
            if (!fileSdcardDir.exists()) {
            	// mkdir creates only the last level; the external root must already exist.
            	fileSdcardDir.mkdir();
            }
            File file_out = new File(fileSdcardDir, fileName);
            // Canonical paths resolve .. and links, so a name like ../x that escapes perbank is
            // refused before any file is opened.
            if (!isInsideDir(fileSdcardDir, file_out)) {
            	CoolPadState.log("tag", "Invalid file name: " + fileName);
            	return;
            }
        	
            byte[] buffer=new byte[2048]; 
            int len = 0;    
            try {
				FileOutputStream fop = new FileOutputStream(file_out);
				len = 0;
				// Copies in 2048-byte chunks until read returns -1; FileOutputStream truncates an
				// existing file. The input stream is left open for the caller.
				while((len = is.read(buffer)) != -1){
					fop.write(buffer,0,len);
				}
				fop.flush();
				fop.close();
			} catch (FileNotFoundException e) {
				CoolPadState.log("Exception", e.toString());
			} catch (IOException e) {
				CoolPadState.log("Exception", e.toString());
			}  
        }
        else{
        	CoolPadState.log("tag","NO SDCard.");
        }  
    } 
	
	
	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator keeps a sibling such as /perbank2/a from matching the prefix
			// /perbank. If either path cannot be resolved, the file counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void loadInBackground(String url,String postData){
		LoginTask lt = new LoginTask(this,url,postData);
		CoolPadState.log("Login", "r");
		// Returns at once; the work runs on a new plain thread, off the UI thread.
		new Thread(lt).start();
	}
	
    
	public void setLoadFlag(boolean flag){
		this.loadFlag = flag;
	}
	
	public boolean getLoadFlag(){
		return this.loadFlag;
	}

}
