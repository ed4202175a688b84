/*
 * Base class for a download run as a Runnable. Subclasses fetch the file, fill in the length
 * counters and report each stage through notifyProgress or notifyError, which post messages to a
 * DownloadHandler made for this task. When the download is done, a subclass can call install to
 * hand the file to the system viewer or package installer. The fields hold the request (url, name,
 * suffix, type) and the progress counts.
 */
package com.icbc.coolpad.util.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.MimeTypeMap;

import com.icbc.coolpad.MainActivity.AndroidInterface;

import java.io.File;

/**
 * desc.
 * 下载任务：保存文件，通过DownloadHandler报告进度，下载后打开或安装
 */
public abstract class DownloadTask implements Runnable {

	protected final Activity activity;
	protected String url, fileName, fileSuffix, filePath, downloadType, installPath, appName;
	protected int totalLength, downloadedLength;
	protected ProgressDialog progressDialog;
	final AndroidInterface androidInterface;
	private final DownloadHandler handler;

	/**
	 * desc.构造函数
	 * @param downloadType "1"下载后打开，"2"下载后安装
	 */
	public DownloadTask(Activity activity, String fileName, String fileSuffix, String downloadType, String url, AndroidInterface androidInterface) {
		this.activity = activity;
		this.fileName = fileName;
		// appName starts out as the same text as fileName.
		this.appName = fileName;
		this.fileSuffix = fileSuffix;
		this.downloadType = downloadType;
		this.url = url;
		this.androidInterface = androidInterface;
		progressDialog = new ProgressDialog(activity);
		handler = new DownloadHandler(this, activity);
	}

	// 3 文件已创建，0 开始，1 下载中，2 完成，-1 出错
	protected void notifyProgress(int what) {
		handler.sendEmptyMessage(what);
	}

	// 出错：关闭进度框，以 -1 报告错误
	protected void notifyError(Exception e) {
		progressDialog.dismiss();
		// The exception text goes into the message's data bundle under the key "error". If
		// getMessage returns null, the bundle stores null.
		Message msg = handler.obtainMessage(-1);
		msg.getData().putString("error", e.getMessage());
		handler.sendMessage(msg);
	}

	// 按扩展名打开或安装文件
	protected void install(String appName, File file) {
		String name = file.getName();
		// The extension is the text after the last dot, in lower case. With no dot, lastIndexOf
		// gives -1 and the whole name is used, so "readme" gives "readme". "App.APK" gives "apk"
		// and the package-archive type; any other extension is looked up in MimeTypeMap, which may
		// return null.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		activity.startActivity(intent);
	}
}
