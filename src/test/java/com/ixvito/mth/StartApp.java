/*
 * Starts the app's launcher activity under Robolectric and follows each screen that finishes to
 * the intent it started, until one screen stays. It then prints that screen's shown texts and
 * writes a PNG of it next to the build's resource apk. Native graphics mode is what lets root.draw
 * produce real pixels for the screenshot.
 */
package com.ixvito.mth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, `mvn -q test -Dtest=StartApp`: starts the manifest's MAIN/LAUNCHER activity
 * with the real MTHApplication, follows it to the first screen that stays, prints that screen's
 * texts and saves its screenshot as start-screen.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MTHApplication app = (MTHApplication) RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first MAIN/LAUNCHER match declared for the package is taken; if none is declared,
		// get(0) throws.
		String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Intent intent = new Intent(main).setClassName(app, launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The tab shell hosts its tabs as embedded activities, which fail under Robolectric
		// without this flag change.
		StartTest.allowEmbeddedActivities();
		Activity screen = null;
		// If a screen is finishing, the next started intent becomes the next screen; if it stays,
		// the intent becomes null and the loop ends. If a finishing screen started nothing,
		// getNextStartedActivity also returns null, and the loop ends on that finishing screen.
		for (; intent != null; intent = screen.isFinishing() ? shadowOf(app).getNextStartedActivity() : null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// Runs the tasks already posted on the main looper, so any finish() or startActivity
			// they make is seen before the loop checks.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		View root = screen.getWindow().getDecorView().getRootView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen: " + screen.getClass().getName() + "\n" + (texts.length() == 0 ? "(no texts)\n" : texts));

		// createBitmap rejects a zero width or height, so this relies on setup() having laid out
		// the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		Properties config = new Properties(); // names the build directory: the one holding resources.ap_
		config.load(StartApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		// The PNG lands in the parent directory of the resource apk path, which is the build
		// directory.
		File png = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth-first, in child order. Because isShown is false for a hidden view and
	 * for anything under a hidden ancestor, the children of a hidden group are never visited.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(((TextView) view).getText()).append('\n');
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
