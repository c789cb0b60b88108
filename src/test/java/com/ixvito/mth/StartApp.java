package com.ixvito.mth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: `mvn -q test -Dtest=StartApp`. Starts the manifest's launcher activity as
 * Android would, with the real MTHApplication, follows it to the first screen the user sees, prints
 * that screen's texts and saves a screenshot to start-screen.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(MTHApplication.class, app.getClass());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, launchers.size());
		Intent intent = new Intent(main).setClassName(app, launchers.get(0).activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TabBarTest.allowEmbeddedActivities();
		Activity screen = null;
		// Each screen that finishes at once hands on to the one it started.
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			intent = screen.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
		}
		assertFalse(screen.isFinishing());
		System.out.println("Screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView().getRootView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println(texts.length() == 0 ? "(no texts on this screen)" : texts);

		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(buildDir(), "start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The build directory the test configuration names (the one holding resources.ap_). */
	private static File buildDir() throws Exception {
		Properties config = new Properties();
		try (InputStream in = StartApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			config.load(in);
		}
		return new File(config.getProperty("android_resource_apk")).getParentFile();
	}
}
