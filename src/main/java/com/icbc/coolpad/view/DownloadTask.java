/*
 * Downloads a file from a URL into a perbank folder on external storage on a background thread,
 * then opens it. onPreExecute shows the web view's loading dialog. doInBackground takes the file
 * name from the URL's last path segment, skips the request when that file already exists, and
 * streams the body through the web view's saveStreamToSdCard. onPostExecute dismisses the dialog.
 * It then either shows an error toast when the result is null, or shows a saved toast and starts
 * the intent that createOpenFileIntent builds for the file.
 */
package com.icbc.coolpad.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.icbc.coolpad.util.CoolPadState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DownloadTask extends AsyncTask<String, Void, String> {

final ICBCWebView webView;
	
	public DownloadTask(ICBCWebView webView) {
		this.webView = webView;
	}

	@Override  
    protected String doInBackground(String... urls) {  
		// Only the first URL is used.
		String url = urls[0];
		// The name is the URL-decoded text after the last slash, so ".../docs/a%20b.pdf" gives "a
		// b.pdf"; decoding can produce a slash or "..", which the path check below must catch.
		String fileName = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1));
		CoolPadState.log("tag", "fileName=" + fileName);
		HttpClient client = null;
		
		File saveDir = new File(Environment.getExternalStorageDirectory() + "/perbank/");
		if(!saveDir.exists()){
			// mkdir creates only this one directory level.
			saveDir.mkdir();
		}
		File targetFile = new File(saveDir, fileName);
		// Names that resolve outside saveDir are refused; "../x" canonicalizes to a path that does
		// not start with the directory and a separator, and the null result makes onPostExecute
		// show the error toast.
		if(!isInsideDir(saveDir, targetFile)){
			CoolPadState.log("tag", "Invalid file name.");
			return null;
		}
		if(targetFile.exists()){
			CoolPadState.log("tag", "The file has already exists.");
			// An existing file is returned without a new download, so the saved toast and the open
			// intent still follow.
			return fileName;
		}
		else{
			try{
				client = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(url);
				HttpResponse httpResponse = client.execute(getRequest);
				if(HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()){
					HttpEntity httpEntity = httpResponse.getEntity(); 
					InputStream inputStream = httpEntity.getContent();
					webView.saveStreamToSdCard(fileName, inputStream);
					inputStream.close();
				}else{
					// Null, whether from a non-200 status or from an exception, is the one failure
					// signal that onPostExecute reads.
					fileName = null;
				}
			}catch(Exception exception){
				CoolPadState.log("Exception",exception.toString() );
				fileName = null;
			}
		}
        return fileName;
    }

    @Override  
    protected void onPreExecute() {  
        super.onPreExecute();
        webView.showLoadingDialog();
    }  
  
    @Override  
    protected void onProgressUpdate(Void... values) {  
        super.onProgressUpdate(values);  
    }  
  
    @Override  
    protected void onPostExecute(String result) { 
        super.onPostExecute(result);
		  // The dialog is dismissed before either branch, so it closes on both success and
		  // failure.
		  webView.dismissLoadingDialog();
		if(result == null){
			Toast toast = Toast.makeText(CoolPadState.mainActivity, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}else{
			Toast toast = Toast.makeText(CoolPadState.mainActivity, "已保存", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			// The same directory as in doInBackground is rebuilt to find the file from the
			// returned name.
			File saveDir = new File(Environment.getExternalStorageDirectory() + "/perbank/");
			if(!saveDir.exists()){
				saveDir.mkdir();
			}
			File targetFile = new File(saveDir, result);
			CoolPadState.log("tag", "Path=" + targetFile.getAbsolutePath());
			Intent target = webView.createOpenFileIntent(targetFile);
			CoolPadState.mainActivity.startActivity(target);
		}
    }  
  
    @Override  
    protected void onCancelled() {  
        super.onCancelled();  
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Appending the separator stops a sibling such as "perbank2" from passing the prefix
            // test.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If a canonical path cannot be resolved, the file counts as outside the directory.
            return false;
        }
    }
}
