/*
 * Holds shared Robolectric helpers used by the other test classes, together with tests for welcome
 * and the guide, the four-tab shell, the home tab's city panel and the more tab. next pops started
 * intents from the application in the order they were started, so callers must consume them in
 * that order. tabs and moreTab first switch off the SDK-sandbox flag that embedded tab activities
 * would otherwise trip. current idles the looper and fixes the child's parent before a test acts
 * on the shown tab.
 */
package com.ixvito.mth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.android.sdksandbox.flags.*;
import com.ixvito.mth.activity.*;
import com.ixvito.mth.activity.agent.*;
import com.ixvito.mth.util.*;
import com.ixvito.mth.view.MthAlertDialog;
import com.ixvito.mth.webviewconnectwithappdemo.AgentWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** First start and the guide, the tab shell, the home tab, the more tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	public static Intent next(Class<?> expected) {
		// getNextStartedActivity removes the intent it returns. If nothing was started, it returns
		// null and the next line throws NullPointerException rather than an assertion error.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A finger put down and lifted dx pixels further. */
	static void drag(View view, float dx) {
		// Pressing down at (300, 200), ten moves 10 ms apart each cover a tenth of dx, then
		// lifting at t + 110 ms. With dx = -250, x runs 275, 250, and so on to 50, a left swipe;
		// with dx = 0 the finger never moves, which reads as a tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 + dx * i / 10, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 300 + dx, 200, 0));
	}

	/** Host limit: Robolectric's ActivityThread lacks the system context the SDK-sandbox check of an embedded launch reads. */
	public static void allowEmbeddedActivities() {
		// Wraps the real flag set, so every other flag keeps its value, and turns off only the
		// flag whose check needs the missing system context. The static field is then replaced so
		// the framework reads the wrapper.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** The tab shell started with this intent (null: as after a login). */
	public static TabBarActivity tabs(Intent intent) {
		// TabBarActivity starts its tabs as embedded activities, so the flag must be off before
		// setup() runs.
		allowEmbeddedActivities();
		return Robolectric.buildActivity(TabBarActivity.class, intent).setup().get();
	}

	/** The shown tab's activity (Robolectric's getParent() ignores the parent Android attaches). */
	public static Activity current(TabBarActivity tabs) {
		// A tab click takes effect through the looper, so idling first makes getCurrentActivity
		// return the tab just chosen.
		shadowOf(Looper.getMainLooper()).idle();
		Activity child = tabs.getLocalActivityManager().getCurrentActivity();
		// Setting the parent lets a tab's onBackPressed reach the shell's leave dialog, as
		// tabsSwitchAndBackAsksBeforeLeaving relies on.
		shadowOf(child).setParent(tabs);
		return child;
	}

	public static Activity moreTab() {
		TabBarActivity tabs = tabs(null);
		tabs.findViewById(R.id.tab4).performClick();
		return current(tabs);
	}

	@Test
	public void firstStartShowsTheGuideThenTheTabsAndBindsPush() {
		// The push IDs are cleared so that their becoming non-null later proves push was bound
		// during this start.
		Config.USERID = Config.CHENNELID = Config.APPID = null;
		// On a first start the welcome screen finishes at once, handing over to the guide.
		assertTrue(Robolectric.buildActivity(WelcomActivity.class).setup().get().isFinishing());
		TestSupport.waitUntil(() -> Config.USERID != null);
		assertNotNull(Config.CHENNELID);
		assertNotNull(Config.APPID);

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(GuideActivity.class)).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.image_pager);
		// Each round first tries a non-exit gesture: a tap on page 0, or a 20 px move on the later
		// pages. It then swipes left, with the page clamped at 5. The sixth round runs on page 5
		// itself, showing that a short move there does not exit either.
		for (int page = 0; page < 6; page++) {
			drag(pager, page == 0 ? 0 : 20); // a tap on the first page, a short move on the others: no exit
			assertFalse(guide.isFinishing());
			drag(pager, -250);
			assertEquals(Math.min(page + 1, 5), pager.getCurrentItem());
		}
		// Only a tap on the last page finishes the guide.
		drag(pager, 0);
		assertTrue(guide.isFinishing());
		assertTrue(prefs("KEY_PREFERENCE_NAME").getBoolean("KEY_PER_GUIDE_SHOWEN", false));
		next(TabBarActivity.class);
		// The second welcome finds the stored guide flag and goes straight to the tab shell.
		Robolectric.buildActivity(WelcomActivity.class).setup();
		next(TabBarActivity.class);
	}

	/**
	 * tab is a 0-based index into tab1 to tab4. Only that button may carry a background made from
	 * R.drawable.background; the others must have none, which the -1 sentinel stands for on both
	 * sides.
	 */
	static void assertShows(TabBarActivity tabs, int tab, Class<?> screen) {
		assertSame(screen, current(tabs).getClass());
		for (int i = 0; i < 4; i++) {
			android.graphics.drawable.Drawable bg = tabs.findViewById(new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 }[i]).getBackground();
			assertEquals(i == tab ? R.drawable.background : -1, bg == null ? -1 : shadowOf(bg).getCreatedFromResId());
		}
	}

	@Test
	public void tabsSwitchAndBackAsksBeforeLeaving() {
		TabBarActivity tabs = tabs(null);
		assertShows(tabs, 0, HomeActivity.class);
		tabs.findViewById(R.id.tab2).performClick();
		assertShows(tabs, 1, SearchActivity.class);
		tabs.findViewById(R.id.tab3).performClick();
		assertShows(tabs, 2, MeActivity.class);
		tabs.findViewById(R.id.tab4).performClick();
		assertShows(tabs, 3, MoreActivity.class);

		current(tabs).onBackPressed(); // from inside a tab: cancel stays, "don't ask again" + OK leaves
		MthAlertDialog dialog = (MthAlertDialog) ShadowDialog.getLatestDialog();
		dialog.cancelButton.performClick();
		assertFalse(tabs.isFinishing());
		tabs.onBackPressed();
		dialog = (MthAlertDialog) ShadowDialog.getLatestDialog();
		dialog.checkBox.setChecked(true);
		dialog.okButton.performClick();
		assertTrue(tabs.isFinishing());
		// With "don't ask again" stored, a new shell's back press finishes it at once and shows no
		// new dialog, so the latest dialog is still the one from before.
		TabBarActivity again = tabs(null);
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void homeCityPanelLoadsTheCityAndButtonsOpenTheListings() {
		Activity home = current(tabs(null));
		MTHApplication app = (MTHApplication) home.getApplication();
		Button city = (Button) home.findViewById(R.id.city_select_btn);
		// The defaults are city name, Config.CITYID and the second entry of the city's area texts,
		// all three in one string so a single assert checks them.
		assertEquals("广州 20 天河", city.getText() + " " + Config.CITYID + " " + app.getCityAreasText()[1]);
		StringBuilder names = new StringBuilder();
		for (int id : new int[] { R.id.Button00, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05, R.id.Button06 })
			names.append(((Button) home.findViewById(id)).getText());
		assertEquals("广州东莞佛山珠海中山南京成都", names.toString());
		city.performClick();
		// Picking Button01 switches to that city, hides the panel and stores the city's name and
		// ID in the preferences.
		home.findViewById(R.id.Button01).performClick();
		assertFalse(home.findViewById(R.id.city_pannel).isShown());
		SharedPreferences sp = prefs("KEY_PREFERENCE_NAME");
		assertEquals("东莞 769 东莞 769 莞城", city.getText() + " " + Config.CITYID + " " + sp.getString("KEY_PRE_CITYNAME", null)
				+ " " + sp.getString("KEY_PRE_CITYID", null) + " " + app.getCityAreasText()[1]);
		assertTrue(app.metroLineText.contains("2号线"));
		city.performClick();
		home.findViewById(R.id.Button03).performClick(); // 珠海 has no metro
		assertEquals("香洲", app.getCityAreasText()[1]);
		// metroLineText is null, not empty, for a city without metro lines.
		assertNull(app.metroLineText);
		// A new tab shell's home tab shows the city stored by the last pick.
		assertEquals("珠海", ((Button) current(tabs(null)).findViewById(R.id.city_select_btn)).getText().toString());

		int[] buttons = { R.id.home_today_btn, R.id.home_new_btn, R.id.home_sh_btn, R.id.home_rent_btn, R.id.home_ar_btn, R.id.home_map_btn };
		Class<?>[] screens = { TodayActivity.class, GrpouonActivity.class, SHRentActivity.class, SHRentActivity.class, AroundActivity.class, SHRentActivity.class };
		// Each entry is saleType and mapMode joined together; for example, "0false" for the rent
		// button means saleType 0 without map mode, and a -1 means the intent carries no saleType.
		String[] extras = { "-1false", "-1false", "1false", "0false", "-1false", "1true" };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent opened = next(screens[i]);
			assertEquals(extras[i], opened.getIntExtra("saleType", -1) + "" + opened.getBooleanExtra("mapMode", false));
		}
	}

	@Test
	public void moreAgentRowOpensLoginUnlessAFreshLoginIsStored() {
		View agent = moreTab().findViewById(R.id.agent_login_dt);
		agent.performClick();
		next(AgentLoginActivity.class);
		// Storing a login makes the next tap go to the agent info screen instead of the login
		// screen.
		MTHUtil.saveLoginInfo(prefs("KEY_PREFERENCE_NAME"), "zhangwei", "zw123456", "1001", "token");
		agent.performClick();
		next(AgentInfoActivity.class);
		long elevenDaysAgo = System.currentTimeMillis() - 11L * 24 * 3600 * 1000;
		// Writing an update time eleven days back, in the stored format, makes the saved login
		// count as stale, so the row asks for a login again.
		prefs("KEY_PREFERENCE_NAME").edit().putString("KEY_PRE_UDATE", new java.text.SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(elevenDaysAgo)).commit();
		agent.performClick();
		next(AgentLoginActivity.class);
	}

	static String pushState(ListView list) {
		// Reads the state label of the second visible row, the push row. getChildAt only sees
		// laid-out rows, so the list must already be shown.
		return ((TextView) list.getChildAt(1).findViewById(R.id.hint_text)).getText().toString();
	}

	@Test
	public void moreWebRowOpensTheSiteAndPushRowSwitchesPush() {
		ListView list = (ListView) moreTab().findViewById(R.id.more_listview);
		// The first row opens the site in AgentWebViewActivity, with its address in the "url"
		// extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("http://m.home-site.example:3800/", next(AgentWebViewActivity.class).getStringExtra("url"));
		assertEquals("已开启", pushState(list));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Switching push off completes asynchronously, so the label is polled before the stored
		// state and MTHApplication.TuisongState are both checked.
		TestSupport.waitUntil(() -> "已关闭".equals(pushState(list)));
		assertFalse(prefs("PUSH_STATE").getBoolean("PUSH_STATE_KEY", true) || MTHApplication.TuisongState);
		// USERID is cleared so that its coming back non-null shows that switching on binds push
		// again.
		Config.USERID = null;
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestSupport.waitUntil(() -> Config.USERID != null && "已开启".equals(pushState(list))); // bound again
		assertTrue(prefs("PUSH_STATE").getBoolean("PUSH_STATE_KEY", false));
	}
}
