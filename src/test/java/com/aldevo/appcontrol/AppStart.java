/*
 * Walks the app from the splash screen to the main screen and its Control and Setting tabs under
 * Robolectric, saving each screen as a PNG under target/screens. Phone.setUp runs first, so the
 * emulated phone has its android_id, an accelerometer and Bluetooth before any activity starts.
 * MainActivity is built from the intent the splash started. The tab activities come from open,
 * using their tags tab1 and tab2.
 */
package com.aldevo.appcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: plays the host's part and nothing more. Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Phone.setUp(true);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		save(splash, "splash");
		// Runs two seconds of the main looper's delayed work, so the splash's pending tasks run
		// before its started intent is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		// A device's TabHost puts each tab's label into its TabWidget; Robolectric's adds it to
		// the host itself, over the screen.
		TabHost host = main.tabHost;
		// Moves every child after index 0 into the TabWidget. Each gets width 0 and weight 1, so
		// the labels share the width equally.
		while (host.getChildCount() > 1) {
			View tab = host.getChildAt(1);
			host.removeViewAt(1);
			host.getTabWidget().addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		save(main, "main");
		save(open(main, "tab1", ControlActivity.class), "control");
		save(open(main, "tab2", SettingActivity.class), "setting");
	}

	/** Robolectric hosts no tab content: the tab's activity starts from the tab's own intent. */
	private static Activity open(MainActivity main, String tag, Class<? extends Activity> clazz) {
		Intent intent = shadowOf(shadowOf(main.tabHost).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	private static void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Measures with EXACTLY specs at the decor's current size and lays it out again. This
		// places the views moved above before drawing.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens when absent; the path is relative to the directory the test runs
		// in.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
