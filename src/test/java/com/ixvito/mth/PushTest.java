/*
 * Sends notification-click broadcasts to the app's push receiver and checks which screen each tap
 * starts. inFront sets the ActivityManager task list so the receiver sees either the app or the
 * launcher on top. click builds the custom-content JSON, delivers it to the app's own package and
 * idles the main looper, so StartTest.next can then pop the started intent. Config.PUSHNUM is a
 * static shared by every test and read by a tab shell a second after it starts, which is why each
 * test begins by sleeping. The cases cover the app in front, the app in the background, an empty
 * task list, a first start through the guide, and content that cannot be parsed.
 */
package com.ixvito.mth;

import static com.ixvito.mth.StartTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.ixvito.mth.activity.*;
import com.ixvito.mth.util.Config;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** A tap on a push notification, with the app in front or not, and the PUSHNUM slip. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The test checks that PushWebView loads exactly this string, so it must match what the
	 * "openurl" push carries in paramhdr.
	 */
	static final String URL = "http://m.home-site.example:3800/news.html";

	/** What the task list shows on top: the app, or the home screen. */
	static void inFront(boolean front) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only the package of the top activity differs between the two cases, so the receiver can
		// tell the app from the home screen by package alone.
		task.topActivity = new ComponentName(front ? "com.ixvito.mth" : "com.android.launcher", "Top");
		// setTasks replaces the whole list, so each call overrides what an earlier call in the
		// same test set.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	static void click(String content) {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage limits delivery to the app's own receivers, and the content string is passed
		// through unchanged, so it may be null or not JSON at all (see badContentOpensWelcome).
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, content));
		// Broadcast delivery is posted to the main looper, so this idle runs the receiver and
		// queues the activity it starts before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Custom content: paramdt is a JSON object written as a string, from key/value pairs. */
	static void click(String method, String paramhdr, String... dt) {
		// For example, click("", "prop_detail", "propId", "S101") builds {"propId":"S101"}, and
		// JSONObject.quote turns it into a JSON string, giving
		// {"method":"","paramhdr":"prop_detail","paramdt":"{\"propId\":\"S101\"}"}.
		StringBuilder json = new StringBuilder("{");
		// dt is read two at a time as a key and its value, so its length must be even; an odd
		// count ends by reading dt[i + 1] past the end and throws.
		for (int i = 0; i < dt.length; i += 2)
			json.append(i == 0 ? "" : ",").append('"').append(dt[i]).append("\":\"").append(dt[i + 1]).append('"');
		click("{\"method\":\"" + method + "\",\"paramhdr\":\"" + paramhdr + "\",\"paramdt\":" + org.json.JSONObject.quote(json + "}") + "}");
	}

	/**
	 * The 1100 ms wait is 100 ms more than that one second, so a shell started by an earlier test
	 * has already read PUSHNUM before this test changes it.
	 */
	@Before
	public void letEarlierTabShellsPassTheirPushCheck() throws InterruptedException {
		Thread.sleep(1100); // a tab shell reads Config.PUSHNUM once, a second after it starts
	}

	@Test
	public void inFrontEachKindOpensItsScreenDirectly() {
		inFront(true);
		click("openurl", URL);
		// Building PushWebView from the started intent runs its onCreate, which is where the page
		// load happens.
		PushWebView page = Robolectric.buildActivity(PushWebView.class, next(PushWebView.class)).setup().get();
		assertEquals(URL, shadowOf((WebView) page.findViewById(R.id.puth_webview)).getLastLoadedUrl());
		click("", "prop_detail", "propId", "S101", "mapType", "2", "appType", "MTHAOS-S");
		assertEquals("S101", next(PropDetailActivity.class).getStringExtra("propId"));
		// A "ps" list push carries its filter as short keys; the asserts show "sp" arriving as
		// promoteSalePrice and the intent marked with HousesPush 1.
		click("", "ps", "cid", "20", "aid", "1", "st", "S", "at", "MTHAOS-S", "pt", "1", "sp", "200-300", "ba", "-1", "bc", "3");
		Intent list = next(SHRentActivity.class);
		assertEquals("200-300", list.getStringExtra("promoteSalePrice"));
		assertEquals(1, list.getIntExtra("HousesPush", 0));
		assertEquals(0, Config.PUSHNUM); // opened directly: nothing left for a later tab shell
		click("", "linkage", "linkageId", "L1", "appType", "MTHAOS");
		// The deal detail fills its title from a server answer on a background thread, hence the
		// wait before the text is compared.
		GroupDetailActivity deal = Robolectric.buildActivity(GroupDetailActivity.class, next(GroupDetailActivity.class)).setup().get();
		TextView title = (TextView) deal.findViewById(R.id.gdetail_title);
		TestSupport.waitUntil(() -> title.getText().toString().startsWith("珠江新城云山府团购"));
		assertEquals(0, Config.PUSHNUM); // read once: the next deal page is no push open
	}

	@Test
	public void inTheBackgroundItGoesThroughWelcomeAndTheTabsOnce() {
		// With the guide already marked as shown, the welcome screen goes straight to the tab
		// shell instead of GuideActivity.
		StartTest.prefs("KEY_PREFERENCE_NAME").edit().putBoolean("KEY_PER_GUIDE_SHOWEN", true).commit();
		inFront(false);
		click("", "pr", "cid", "20", "aid", "1", "st", "R", "at", "MTHAOS-R", "pt", "1", "rp", "3000-5000");
		Robolectric.buildActivity(WelcomActivity.class, next(WelcomActivity.class)).setup();
		StartTest.tabs(next(TabBarActivity.class));
		// The tab shell opens the pushed list only after a delay, so the test polls until an
		// activity is queued rather than reading it at once.
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent list = next(SHRentActivity.class);
		// A rent push ("pr") arrives as saleType 0, and its "rp" range arrives as
		// promoteRentPrice.
		assertEquals(0, list.getIntExtra("saleType", -1));
		assertEquals("3000-5000", list.getStringExtra("promoteRentPrice"));

		StartTest.tabs(null); // a later start of the tabs (after a login, say) opens no old target
		// Waiting 1.5 s outlasts the shell's one-second PUSHNUM check. An empty queue afterwards
		// shows the first shell used up the pending target.
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void withNoTaskListedATapOpensWelcome() {
		Context app = RuntimeEnvironment.getApplication();
		// With an empty task list, neither the app nor the launcher is on top; the tap then goes
		// through welcome, which still receives the target's extras such as propId.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList());
		click("", "prop_detail", "propId", "S101", "mapType", "2", "appType", "MTHAOS-S");
		assertEquals("S101", next(WelcomActivity.class).getStringExtra("propId"));
	}

	@Test
	public void onTheFirstStartAListPushOpensTheListAfterTheGuide() {
		// No guide flag is stored here, so welcome leads to GuideActivity; the pushed list must
		// still open once the guide hands over to the tab shell.
		inFront(false);
		click("", "ps", "cid", "20", "aid", "1", "st", "S", "at", "MTHAOS-S", "pt", "1", "sp", "200-300", "ba", "-1", "bc", "3");
		Robolectric.buildActivity(WelcomActivity.class, next(WelcomActivity.class)).setup();
		ViewPager pager = (ViewPager) Robolectric.buildActivity(GuideActivity.class, next(GuideActivity.class)).setup().get()
				.findViewById(R.id.image_pager);
		// Five left drags of 250 px move the pager from page 0 to page 5, its last page. The tap
		// that follows (a drag of 0) leaves the guide.
		for (int page = 0; page < 5; page++)
			StartTest.drag(pager, -250);
		StartTest.drag(pager, 0);
		StartTest.tabs(next(TabBarActivity.class));
		TestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		next(SHRentActivity.class);
	}

	@Test
	public void badContentOpensWelcome() {
		inFront(true);
		// The three inputs are null, JSON whose paramhdr matches no kind, and text that is not
		// JSON; each falls back to welcome even with the app in front.
		for (String content : new String[] { null, "{\"method\":\"\",\"paramhdr\":\"unknown\"}", "not json" }) {
			click(content);
			next(WelcomActivity.class);
		}
	}
}
