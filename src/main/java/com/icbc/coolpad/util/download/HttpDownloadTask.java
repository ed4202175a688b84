/*
 * Downloads a URL over a plain URLConnection into a file under external storage and reports its
 * stages through notifyProgress and its failures through notifyError. The file name joins fileName
 * and fileSuffix. downloadType "2" also records the path as installPath, and types "1" and "2"
 * hand the finished file to install. Progress calls come in the order 3 after the file is ready, 0
 * before copying, 1 after each chunk and 2 at the end.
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
import java.net.URLConnection;

/**
 * desc.
 * 下载处理 HTTP
 */
public class HttpDownloadTask extends DownloadTask {

	public HttpDownloadTask(Activity activity, String fileName, String fileSuffix, String downloadType, String url, AndroidInterface androidInterface) {
		super(activity, fileName, fileSuffix, downloadType, url, androidInterface);
	}

	public void run() {
		try {
			URL url = new URL(this.url);
			URLConnection conn = url.openConnection();
			conn.connect();
			this.totalLength = conn.getContentLength();
			// getContentLength returns -1 when the server sends no length, which ends the download
			// here with an error whose message says the size is unknown.
			if (this.totalLength <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}
			CoolPadState.log("DOWNLOAD", String.valueOf(totalLength));

			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("null stream");
			}

			// mkdir creates only this one folder, so external storage itself must already exist.
			File dir = new File(Environment.getExternalStorageDirectory(), "icbc/");
			if (!dir.exists()) {
				dir.mkdir();
			}

			// An existing file with the same name is reused, and FileOutputStream then truncates
			// it to zero length.
			File file = new File(dir, fileName + fileSuffix);
			if (!file.exists()) {
				file.createNewFile();
			}
			filePath = file.getPath();

			notifyProgress(3);

			CoolPadState.log("FILE PATH:", filePath);

			if ("2".equals(downloadType)) {
				installPath = filePath;
			}

			FileOutputStream fos = new FileOutputStream(file);

			// Each read moves at most 128 bytes and sends one progress notice, so a 1 MB file
			// causes at least 8192 progress calls.
			byte[] buf = new byte[128];

			downloadedLength = 0;

			notifyProgress(0);

			while (true) {

				int numread = is.read(buf);
				// read returns -1 at end of stream, which ends the loop.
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
		} catch (RuntimeException e) {
			notifyError(e);
			CoolPadState.log("Exception", e.toString());
		}
	}
}
