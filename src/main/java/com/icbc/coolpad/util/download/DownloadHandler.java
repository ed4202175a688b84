/*
 * Runs download-related messages on the thread of the Looper it was built on. It shows an error
 * toast, logs, or forwards a completion notice to the task's script interface according to
 * msg.what.
 */
package com.icbc.coolpad.util.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.icbc.coolpad.util.CoolPadState;

/**
 * desc.
 * 消息处理
 */

class DownloadHandler extends Handler {

	private final Activity mActivity;
	/**
	 * Used only to reach the task's androidInterface when code 2 arrives.
	 */
	final DownloadTask task;
	/**
	 * desc.构造函数
	 * @param task DownloadTask
	 * @param activity Activity
	 */
	DownloadHandler(DownloadTask task, Activity activity) {
		this.task = task;
		mActivity = activity;
	}
	/**
	 * desc.处理消息
	 * @param msg msg
	 */
	public void handleMessage(Message msg) {

		// Skips all handling while the current thread is flagged as interrupted; the message still
		// goes to the superclass.
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case -1:
				// Expects the message text under the "error" key of the message's Bundle.
				CharSequence errMsg = msg.getData().getString("error");
				Toast.makeText(mActivity, errMsg, Toast.LENGTH_LONG).show();
				break;
			case 3:
				CoolPadState.log("msg", "3");
				break;
			case 2:
				// Passes the JSON text {"actType":"2"} to the script interface.
				task.androidInterface.CI00026Handler("{\"actType\":\"2\"}");
				break;
			default:
				break;

			}
		}
		super.handleMessage(msg);
	}
}
