package com.ixvito.mth;

import static com.ixvito.mth.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.ixvito.mth.activity.GroupDetailActivity;
import com.ixvito.mth.activity.PropDetailActivity;
import com.ixvito.mth.activity.PushWebView;
import com.ixvito.mth.activity.SHRentActivity;
import com.ixvito.mth.activity.TabBarActivity;
import com.ixvito.mth.util.Config;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: a tap on a push notification, with the app in front or not, and the PUSHNUM slip. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static final String URL = "http://m.home-site.example:3800/news.html";

	/** What the launcher's task list says is on top: the app, or the home screen. */
	static void inFront(boolean front) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = front ? new ComponentName("com.ixvito.mth", TabBarActivity.class.getName())
				: new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	static void click(String method, String paramhdr, String paramdt) {
		Context app = RuntimeEnvironment.getApplication();
		Intent click = new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName());
		click.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, paramhdr == null ? method
				: "{\"method\":\"" + method + "\",\"paramhdr\":\"" + paramhdr + "\",\"paramdt\":" + paramdt + "}");
		app.sendBroadcast(click);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dt(String... keyValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keyValues.length; i += 2)
			json.append(i == 0 ? "" : ",").append('"').append(keyValues[i]).append("\":\"").append(keyValues[i + 1]).append('"');
		return org.json.JSONObject.quote(json.append('}').toString());
	}

	@Test
	public void inFrontEachKindOpensItsScreenDirectly() {
		inFront(true);
		click("openurl", URL, "\"\"");
		Intent web = next(PushWebView.class);
		assertEquals(URL, web.getStringExtra("paramhdr"));
		PushWebView page = Robolectric.buildActivity(PushWebView.class, web).setup().get();
		assertEquals(URL, shadowOf((android.webkit.WebView) page.findViewById(R.id.puth_webview)).getLastLoadedUrl());

		click("", "prop_detail", dt("propId", "S101", "mapType", "2", "appType", "MTHAOS-S"));
		assertEquals("S101", next(PropDetailActivity.class).getStringExtra("propId"));
		click("", "ps", dt("cid", "20", "aid", "1", "st", "S", "at", "MTHAOS-S", "pt", "1", "sp", "200-300", "ba", "-1", "bc", "3"));
		Intent list = next(SHRentActivity.class);
		assertEquals("200-300", list.getStringExtra("promoteSalePrice"));
		assertEquals(1, list.getIntExtra("HousesPush", 0));
		click("", "linkage", dt("linkageId", "L1", "appType", "MTHAOS"));
		assertEquals("L1", next(GroupDetailActivity.class).getStringExtra("linkageId"));
	}

	@Test
	public void inTheBackgroundItGoesThroughWelcomeAndTheTabsOnce() {
		RuntimeEnvironment.getApplication().getSharedPreferences("KEY_PREFERENCE_NAME", Context.MODE_PRIVATE)
				.edit().putBoolean("KEY_PER_GUIDE_SHOWEN", true).commit();
		inFront(false);
		click("", "pr", dt("cid", "20", "aid", "1", "st", "R", "at", "MTHAOS-R", "pt", "1", "rp", "3000-5000"));
		Robolectric.buildActivity(WelcomActivity.class, next(WelcomActivity.class)).setup();
		TabBarTest.tabs(next(TabBarActivity.class));
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent list = next(SHRentActivity.class);
		assertEquals(0, list.getIntExtra("saleType", -1));
		assertEquals("3000-5000", list.getStringExtra("promoteRentPrice"));

		// a later start of the tabs (after a login, say) opens no old push target
		TabBarTest.tabs(null);
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void badContentOpensWelcome() {
		inFront(true);
		for (String content : new String[] { null, "{\"method\":\"\",\"paramhdr\":\"unknown\"}", "not json" }) {
			click(content, null, null);
			next(WelcomActivity.class);
		}
	}
}
