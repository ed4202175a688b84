/*
 * Does the same as the HTTP download but through an HttpsURLConnection whose socket factory comes
 * from an SSLContext set up with default key and trust managers. The file goes to the same
 * external folder under the same naming rule, with the same progress sequence 3, 0, 1 per chunk
 * and 2. install is called for downloadType "1" or "2", and every checked or runtime failure is
 * routed to notifyError and logged.
 */
package com.icbc.coolpad.util.download;

import android.app.Activity;
import android.os.Environment;

import com.icbc.coolpad.MainActivity.AndroidInterface;
import com.icbc.coolpad.util.CoolPadState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * desc.
 * 下载处理 HTTPS
 */

public class HttpsDownloadTask extends DownloadTask {

	/**
	 * desc.
	 * 构造函数
	 * @param activity Activity
	 * @param fileName String
	 * @param fileSuffix String
	 * @param downloadType String
	 * @param url String
	 * @param androidInterface AndroidInterface
	 */
	public HttpsDownloadTask(Activity activity, String fileName, String fileSuffix, String downloadType, String url, AndroidInterface androidInterface) {
		super(activity, fileName, fileSuffix, downloadType, url, androidInterface);
	}

	public void run() {
		
		try {
			SSLContext sslcontext = null;
			// getInstance can throw NoSuchAlgorithmException, and init can throw
			// KeyManagementException; both are caught below.
			sslcontext = SSLContext.getInstance("SSL");
			// 使用系统默认的证书校验
			sslcontext.init(null, null, new SecureRandom());


			URL url = new URL(this.url);
			// A URL that does not use https yields a connection of another type, so this cast
			// throws ClassCastException, which ends in the RuntimeException handler.
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

			// Must be set before connect for the handshake to use this context.
			conn.setSSLSocketFactory(sslcontext.getSocketFactory());
			conn.connect();
			// Unlike the HTTP task, the length is not logged here.
			CoolPadState.log("DOWNLOAD", "DOWNLOAD");

			this.totalLength = conn.getContentLength();
			// A length of -1 for an unknown size stops the download with an error.
			if (this.totalLength <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}

			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("null stream");
			}

			File dir = new File(Environment.getExternalStorageDirectory(), "icbc/");
			if (!dir.exists()) {
				dir.mkdir();
			}

			File file = new File(dir, fileName + fileSuffix);
			if (!file.exists()) {
				file.createNewFile();
			}
			filePath = file.getPath();

			notifyProgress(3);

			CoolPadState.log("FILE PATH:", filePath);
			
			// installPath is recorded only for type "2", while install below also runs for type
			// "1".
			if ("2".equals(downloadType)) {
				installPath = filePath;
				
			}

			// Truncates any earlier file with the same name.
			FileOutputStream fos = new FileOutputStream(file);

			// At most 128 bytes per read, each followed by one progress notice.
			byte[] buf = new byte[128];

			downloadedLength = 0;

			notifyProgress(0);

			while (true) {

				int numread = is.read(buf);
				if (numread <= 0) {
					break;
				} else {
					fos.write(buf, 0, numread);
					downloadedLength += numread;
					notifyProgress(1);
				}
			}

			notifyProgress(2);

			if ("1".equals(downloadType) || "2".equals(downloadType)) {
				install(appName, file);
				
				try {
					is.close();
				}catch (Exception e) {
					CoolPadState.log("Install", e.getMessage());
				}
				
			}
			
		} catch (MalformedURLException e1) {
			notifyError(e1);
			CoolPadState.log("Exception", e1.toString());
		} catch (FileNotFoundException e) {
			notifyError(e);
			CoolPadState.log("Exception", e.toString());
		} catch (IOException e) {
			notifyError(e);
			CoolPadState.log("Exception", e.toString());
		} catch (NoSuchAlgorithmException nse) {
			notifyError(nse);
			CoolPadState.log("Exception", nse.toString());
		} catch (KeyManagementException kme) {
			notifyError(kme);
			CoolPadState.log("Exception", kme.toString());
		} catch (RuntimeException e) {
			notifyError(e);
			CoolPadState.log("Exception", e.toString());
		}
	}
}
