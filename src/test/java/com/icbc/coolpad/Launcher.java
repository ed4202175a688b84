/*
 * Runs the program's startup inside Robolectric as one JUnit test and reports the screen it ends
 * on. start launches the chosen activity against a newly built bank server and follows
 * PreloadActivity's next intent into MainActivity. run advances the paused main looper in step
 * with real time, and MainScreenViewsTest calls it too. print and walk dump the final views as
 * text and as a PNG.
 */
package com.icbc.coolpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import bankserver.BankServer;

import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.view.RotaryMenuView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The program's start under Robolectric, its host: starts the stand-in bank server, points the
 * program at it (CoolPadState.setServerUrl), builds the launcher activity (-Dactivity, default
 * PreloadActivity) from an Intent whose data is -Ddata, runs the looper until MainActivity shows,
 * prints what the screen holds and writes target/screen.png.
 * Run: mvn -B -q test -Dtest=Launcher [-Ddata=URI] [-Dactivity=CLASS]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ShadowPageWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		File dir = new File("stubs/bankserver/data");
		BankServer.trust(dir);
		BankServer server = new BankServer(dir, true);
		// Set before any activity is built below, so requests made during setup already have this
		// server's address.
		CoolPadState.setServerUrl(server.url());
		String data = System.getProperty("data");
		// With no -Ddata the launch is a plain ACTION_MAIN with no data; otherwise it is an
		// ACTION_VIEW carrying the parsed URI.
		Intent intent = data == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		// A -Dactivity that names no class fails with ClassNotFoundException, and one that is not
		// an Activity fails in asSubclass with ClassCastException.
		Class<? extends Activity> type = Class.forName(System.getProperty("activity", PreloadActivity.class.getName())).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// At most 100 rounds of about 100 ms each. The loop also stops once the activity is no
		// longer a PreloadActivity, so any other -Dactivity skips it entirely, or once any alert
		// dialog has been created.
		for (int i = 0; i < 100 && activity instanceof PreloadActivity && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			run(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				// Whatever component the started intent names, it is rebuilt as MainActivity,
				// which ends the loop on the next check.
				activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			}
		}
		run(Duration.ofSeconds(5));
		print(activity);
		server.stop();
	}

	/** Runs the main looper for the given time, letting the program's threads work meanwhile. */
	static void run(Duration time) throws InterruptedException {
		// Each 100 ms slice first sleeps in real time so background threads can progress, then
		// runs main-looper tasks due within the next 100 ms of clock. The count rounds up, so 250
		// ms gives three slices and 0 ms gives none.
		for (long t = 0; t < time.toMillis(); t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static void print(Activity activity) throws Exception {
		System.out.println("activity: " + activity.getClass().getName());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		View root = activity.getWindow().getDecorView();
		walk(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screen.png");
	}

	/**
	 * Depth-first, parent before children. A view that is not shown is skipped along with its
	 * whole subtree. Each shown view prints at most one line, checked as WebView, then
	 * RotaryMenuView, then non-empty TextView.
	 */
	static void walk(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof WebView) {
			// The cast depends on @Config installing ShadowPageWebView as the shadow of every
			// WebView.
			String posted = ((ShadowPageWebView) shadowOf((WebView) view)).postData;
			System.out.println("page: " + shadowOf((WebView) view).getLastLoadedUrl() + (posted == null ? "" : " posted " + posted));
		} else if (view instanceof RotaryMenuView) {
			System.out.println("menu: " + ((RotaryMenuView) view).menuLoader.getMenuNames());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				walk(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
