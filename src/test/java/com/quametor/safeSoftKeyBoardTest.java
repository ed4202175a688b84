/*
 * Holds the helpers the keyboard tests share, and a test of the keyboard alone. startService
 * builds the catchInfo last asked for, shownKeyBoard finds its newest window, and tap finds keys
 * by label in the keyboard's key list, read by reflection, then touches their centres, idling the
 * main looper after each so messages arrive in order. The test shows the keyboard through
 * serviceUtils and checks the messages its handler gets: one per effective key, each encrypted,
 * within a length limit.
 */
package com.quametor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.microsoft.Encrypt;
import com.milerex.catchInfo;
import com.utils.KeyData;
import com.utils.TransferData;
import com.utils.serviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class safeSoftKeyBoardTest {
	/** Starts the catchInfo that was last asked for, as the system would. */
	public static ServiceController<catchInfo> startService(Context context) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(catchInfo.class.getName(), intent.getComponent().getClassName());
		// startCommand with flags 0 and start id 1 runs the service's start, as the system would
		// after create.
		return Robolectric.buildService(catchInfo.class, intent).create().startCommand(0, 1);
	}

	/** The newest keyboard window (Robolectric records a stopService but doesn't destroy). */
	public static safeSoftKeyBoard shownKeyBoard(Context context) {
		ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(WindowManager.class));
		safeSoftKeyBoard newest = null;
		// Earlier keyboard windows stay listed, so the last match is the newest; with none, the
		// result is null.
		for (View view : windows.getViews())
			if (view instanceof safeSoftKeyBoard)
				newest = (safeSoftKeyBoard) view;
		return newest;
	}

	@SuppressWarnings("unchecked")
	static Vector<KeyData> keys(safeSoftKeyBoard keyBoard) throws Exception {
		java.lang.reflect.Field field = safeSoftKeyBoard.class.getDeclaredField("m_vKeyDataVector");
		field.setAccessible(true);
		return (Vector<KeyData>) field.get(keyBoard);
	}

	static String labels(safeSoftKeyBoard keyBoard) throws Exception {
		StringBuilder labels = new StringBuilder();
		for (KeyData key : keys(keyBoard))
			if (key.m_sContent.length() == 1)
				labels.append(key.m_sContent);
		return labels.toString();
	}

	public static void tap(safeSoftKeyBoard keyBoard, String... labels) throws Exception {
		for (String label : labels) {
			KeyData found = null;
			for (KeyData key : keys(keyBoard))
				if (key.m_sContent.equals(label))
					found = key;
			// The label is the failure message, so a missing key is named.
			assertNotNull(label, found);
			touch(keyBoard, found.m_oRange.centerX(), found.m_oRange.centerY());
		}
	}

	static void touch(safeSoftKeyBoard keyBoard, float x, float y) {
		keyBoard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling runs what the touch posted, so the handler has the key's message before the next
		// tap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keysGoToTheHandlerMappedAndLimited() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// data.ini in the files dir, as MainActivity copies it, lets the library start
		try (InputStream in = app.getAssets().open("data.ini");
				FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/data.ini")) {
			out.write(in.readAllBytes());
		}
		List<Message> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once it is handled, so a copy is kept.
				got.add(Message.obtain(msg));
			}
		};
		serviceUtils.setBindActivity(true);
		// Per the checks below, the key 123456 decrypts the pieces, 3 returns as every arg1 and 2
		// limits the length.
		serviceUtils.showSoftKeyBoard(app, handler, "123456", 3, 2, null, new boolean[] {false, true, false});
		startService(app);
		safeSoftKeyBoard keyBoard = shownKeyBoard(app);

		String numbers = labels(keyBoard);
		assertEquals(10, numbers.length());
		// Ten digits in other than plain order: the digit keys are shuffled.
		assertNotEquals("1234567890", numbers);
		tap(keyBoard, "1", "2", "3", "退格", "字母");
		assertTrue(labels(keyBoard).startsWith("qwertyuiopasdfghjklzxcvbnm"));
		tap(keyBoard, "切换", "Q", "符号");
		assertNotEquals("~`!@#$%^&*()_-+={[}]|\\:;\"'<,>.?/", labels(keyBoard));
		// A touch above the keyboard's top edge sends 退出, the fifth message.
		touch(keyBoard, 5, -3);

		List<String> contents = new ArrayList<>();
		for (Message msg : got) {
			assertEquals(1, msg.what);
			assertEquals(3, msg.arg1);
			contents.add(((TransferData) msg.obj).m_sContent);
		}
		// "3" is past the length limit of 2; backspace frees the second place for "Q"
		assertEquals(5, contents.size());
		assertEquals("12", Encrypt.safe_Decrypt(contents.get(0) + contents.get(1), "123456", 2));
		assertEquals("退格", contents.get(2));
		assertEquals(4, (int) ((TransferData) got.get(2).obj).m_iX);
		// Joining the pieces of 1 and Q, without the piece of 2 that 退格 removed, decrypts to 1Q.
		assertEquals("1Q", Encrypt.safe_Decrypt(contents.get(0) + contents.get(3), "123456", 2));
		assertEquals("退出", contents.get(4));
	}
}
