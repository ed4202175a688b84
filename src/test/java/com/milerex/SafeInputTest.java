/*
 * Drives the SafeInput and SafeInput1 screens under Robolectric, typing on the custom keyboard
 * through the helpers of safeSoftKeyBoardTest. Each field's keyboard comes from a catchInfo
 * service that the screen asks for, so every focus or touch is followed by startService before
 * shownKeyBoard can find the window. The tests check what the fields show, the layout shift and
 * system keyboard on switching input, the start of SafeInput1, its decrypted code, and that
 * exiting or pausing stops the service.
 */
package com.milerex;

import static com.quametor.safeSoftKeyBoardTest.shownKeyBoard;
import static com.quametor.safeSoftKeyBoardTest.startService;
import static com.quametor.safeSoftKeyBoardTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quametor.safeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SafeInputTest {
	@Test
	public void typesANameInClearAndAPasswordAsStars() throws Exception {
		SafeInput activity = Robolectric.buildActivity(SafeInput.class).setup().get();
		safeEditText name = activity.findViewById(R.id.usernameedit);
		safeEditText pass = activity.findViewById(R.id.passwordedit);
		// Touching the name field is what asks for the service here; without it startService has
		// no started intent and fails.
		name.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		startService(activity);
		// The keyboard opens on digits, so 字母 switches to letters first; 退格 then removes the w,
		// leaving qe.
		tap(shownKeyBoard(activity), "字母", "q", "w", "退格", "e");
		assertEquals("qe", name.getText().toString());

		pass.requestFocus();
		startService(activity);
		tap(shownKeyBoard(activity), "1", "2", "3");
		assertEquals("***", pass.getText().toString());

		LinearLayout layout = activity.findViewById(R.id.passlayout);
		int top = ((RelativeLayout.LayoutParams) layout.getLayoutParams()).topMargin;
		tap(shownKeyBoard(activity), "切换系统输入法");
		// Switching to the system input method pushes the password row down by 350 in its top
		// margin.
		assertEquals(top + 350, ((RelativeLayout.LayoutParams) layout.getLayoutParams()).topMargin);
		InputMethodManager ime = activity.getSystemService(InputMethodManager.class);
		// Polls up to 100 times at 20 ms, two seconds in all, as the system keyboard may show
		// after the tap returns.
		for (int i = 0; i < 100 && !shadowOf(ime).isSoftInputVisible(); i++)
			Thread.sleep(20);
		assertTrue(shadowOf(ime).isSoftInputVisible());

		activity.findViewById(R.id.nextpage).performClick();
		assertEquals(SafeInput1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getCodeShowsThePasswordDecrypted() throws Exception {
		SafeInput1 activity = Robolectric.buildActivity(SafeInput1.class).setup().get();
		assertEquals("非调试运行", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		safeEditText pass = activity.findViewById(R.id.passwordedit);
		pass.requestFocus();
		startService(activity);
		// Keys come from three layouts; 符号 and 字母 switch layout and add no character, so five taps
		// give three stars.
		tap(shownKeyBoard(activity), "7", "符号", "@", "字母", "k");
		assertEquals("***", pass.getText().toString());
		// The field keeps ciphertext beside the stars: three characters give 12.
		assertEquals(12, pass.getEncryptStr().length());

		Button code = activity.findViewById(R.id.getcode);
		code.performClick();
		assertEquals("7@k", code.getText().toString());
	}

	@Test
	public void theKeyboardLeavesWithItsService() throws Exception {
		ActivityController<SafeInput> controller = Robolectric.buildActivity(SafeInput.class).setup();
		Activity activity = controller.get();
		activity.findViewById(R.id.passwordedit).requestFocus();
		ServiceController<catchInfo> service = startService(activity);
		tap(shownKeyBoard(activity), "退出");
		Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
		assertEquals(catchInfo.class.getName(), stopped.getComponent().getClassName());

		controller.pause();
		assertEquals(catchInfo.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Robolectric records the stop without destroying the service, so destroy and an idle
		// looper are needed before the keyboard window is gone.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownKeyBoard(activity));
	}
}
