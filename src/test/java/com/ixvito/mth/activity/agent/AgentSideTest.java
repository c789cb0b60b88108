/*
 * Robolectric tests drive the agent's screens against server data: login and its stored keys, the
 * info screen, the admin list of own listings with refreshes and booked refreshes, the booking
 * history, the listing detail with its image viewer, and photo upload. The helpers chain: login
 * fills the fields, clicks and waits for the progress dialog to close; next pops the started
 * intent, builds that screen and waits again; fromInfo logs in as agent 1001 and opens a screen
 * from one of the info buttons. Lists are measured and laid out by hand so their rows exist as
 * child views. HttpClientRunner puts httpcomponents ahead of android-all for org.apache.http, and
 * each test starts from reset server data.
 */
package com.ixvito.mth.activity.agent;

import static com.ixvito.mth.TestSupport.server;
import static com.ixvito.mth.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.activity.ImageViewerActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Security;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The estate agent's side, on the stand-in server's data (agent 1001 张伟). */
@RunWith(AgentSideTest.HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AgentSideTest {
	/**
	 * android-all (first in the sandbox and on the classpath) holds Android's old org.apache.http.conn.ssl classes, which
	 * break httpclient 4.5's https (IncompatibleClassChangeError): this sandbox takes org.apache.http from httpcomponents.
	 */
	public static class HttpClientRunner extends RobolectricTestRunner {
		/**
		 * The context loader in place before httpFirst replaces it; run puts it back.
		 */
		private static ClassLoader before;

		public HttpClientRunner(Class<?> test) throws Exception {
			// A constructor can run nothing before super, so the loader swap happens while its
			// argument is evaluated.
			super(httpFirst(test));
		}

		private static Class<?> httpFirst(Class<?> test) throws Exception {
			before = Thread.currentThread().getContextClassLoader();
			List<URL> urls = new ArrayList<>();
			// Classpath entries containing "httpcomponents" go to index 0 and the rest are
			// appended, so [a, httpclient, b] becomes [httpclient, a, b].
			for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
				urls.add(p.contains("httpcomponents") ? 0 : urls.size(), new File(p).toURI().toURL());
			// The parent is the system loader; only classes under org.apache.http. skip it and are
			// defined from this loader's own URLs, httpcomponents first.
			Thread.currentThread().setContextClassLoader(new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader()) {
				@Override
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					// Locks per class name as ClassLoader.loadClass does, so two threads cannot
					// define the same class twice; findClass throws ClassNotFoundException when no
					// URL holds the class.
					synchronized (getClassLoadingLock(name)) {
						Class<?> c = findLoadedClass(name);
						return c != null ? c : name.startsWith("org.apache.http.") ? findClass(name) : super.loadClass(name, resolve);
					}
				}
			});
			return test;
		}

		@Override
		public void run(RunNotifier notifier) {
			// Conscrypt, once another test has put it first among the JVM's providers, breaks the JDK's TLS at both ends
			Security.removeProvider("Conscrypt");
			super.run(notifier);
			// Restores the loader only after every test of the class has run.
			Thread.currentThread().setContextClassLoader(before);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// the class also sets this configuration apart (its equals ignores packages), so it gets its own sandbox
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
					.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
		}
	}

	/**
	 * Titles of listings S101 and R201 in the server data, compared with list cells, the booking
	 * history and the share text.
	 */
	static final String S101 = "凯旋花园南向三房 送全屋装修", R201 = "凯旋花园 精装两房 拎包入住";

	@Before
	public void reset() throws Exception {
		// Runs before each test, so refresh counts, bookings and uploads start from the data
		// files.
		server(null);
	}

	static SharedPreferences prefs() {
		// The preference file where login stores KEY_PRE_UID, KEY_PRE_UNAME and KEY_PRE_UTOKEN.
		return RuntimeEnvironment.getApplication().getSharedPreferences("KEY_PREFERENCE_NAME", Context.MODE_PRIVATE);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String cell(ListView list, int row, int id) {
		// Unlike the search tests' cell, reads a laid-out child, so the list must first go through
		// list(...); row counts from the first visible row.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	static void touch(View v) {
		// Sends only a down event at (0,0) and no up, so only a touch listener acting on the down
		// responds, not a click listener.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	static String toastAfterClick(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the last dialog shown (the screen's progress dialog) is gone. */
	static void loaded() {
		// No dialog ever shown counts as loaded too.
		waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// setup runs create, start and resume before the wait for the screen's first load.
		T a = Robolectric.buildActivity(type, i).setup().get();
		loaded();
		return a;
	}

	static AgentLoginActivity login(String name, String psw) {
		// Returns the login screen itself so callers can check what it started and which toast it
		// showed.
		AgentLoginActivity a = Robolectric.buildActivity(AgentLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.aglogin_name_et)).setText(name);
		((EditText) a.findViewById(R.id.aglogin_psw_et)).setText(psw);
		a.findViewById(R.id.aglogin_login).performClick();
		loaded();
		return a;
	}

	static AgentInfoActivity info() {
		// Account zhangwei is agent 1001, as the stored uid shows.
		return next(login("zhangwei", "zw123456"), AgentInfoActivity.class);
	}

	static <T extends Activity> T fromInfo(int button, Class<T> type) {
		AgentInfoActivity info = info();
		info.findViewById(button).performClick();
		return next(info, type);
	}

	/** The list, laid out so that its rows exist as views. */
	static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// Exact specs of 480 by 2000 pixels make the list lay out many rows, where an unmeasured
		// list has no children at all.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	static void tick(Activity a, int row) {
		// Touches the row's checkbox, which selects that listing for refresh or booking.
		touch(list(a, R.id.agadmin_listview).getChildAt(row).findViewById(R.id.cell_agadmin_checkbox));
	}

	static void switchSaleRent(Activity a) {
		// The title opens a sale/rent switch whose button reloads the list for the other kind.
		a.findViewById(R.id.agadmin_title).performClick();
		a.findViewById(R.id.switch_view).findViewById(R.id.switch_button).performClick();
		loaded();
	}

	@Test
	public void loginStoresTheKeysAndOpensTheAgentsInfo() {
		AgentInfoActivity info = info();
		assertEquals("1001 zhangwei", prefs().getString("KEY_PRE_UID", "") + " " + prefs().getString("KEY_PRE_UNAME", ""));
		assertEquals("张伟 专注珠江新城十年，诚信为本", text(info, R.id.aginfo_name) + " " + text(info, R.id.aginfo_mood));
		// The info screen shows rent, sale and available counts of 2, 3 and 5.
		assertEquals("2条 3条 5条", text(info, R.id.aginfo_rentnum) + " " + text(info, R.id.aginfo_salenum) + " " + text(info, R.id.aginfo_availablenum));
	}

	@Test
	public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServersMessage() {
		login(" ", "x");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login("zhangwei", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login("zhangwei", "wrong")).getNextStartedActivity());
		assertEquals("登录失败:密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("KEY_PRE_UID", null));
	}

	@Test
	public void infoWithoutTheExtraLogsInAgainWithTheTokenAndLogoutClearsTheLogin() {
		info();
		AgentInfoActivity info = Robolectric.buildActivity(AgentInfoActivity.class).setup().get();
		loaded();
		assertEquals("张伟 3条", text(info, R.id.aginfo_name) + " " + text(info, R.id.aginfo_salenum));
		info.findViewById(R.id.aginfo_logout).performClick();
		assertEquals("确定退出登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(info::isFinishing);
		assertNull(prefs().getString("KEY_PRE_UTOKEN", null));
	}

	@Test
	public void ownListingsForSaleAndRentWithTheRefreshHint() {
		AgentAdminActivity a = fromInfo(R.id.aginfo_sh_admin, AgentAdminActivity.class);
		// Two refreshes used and 18 left; after refreshing two rows they read 4 and 16.
		assertEquals("刷新二手房 ▼ 今日已刷新2次，还可以刷新18次", text(a, R.id.agadmin_title) + " " + text(a, R.id.agadmin_hint_tv));
		ListView list = list(a, R.id.agadmin_listview);
		// Agent 1001 has three listings for sale.
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(S101 + " 3房2厅  98m² 520万", cell(list, 0, R.id.cell_agadmin_title) + " " + cell(list, 0, R.id.cell_agadmin_roomarea) + " " + cell(list, 0, R.id.cell_agadmin_price));
		switchSaleRent(a);
		list = list(a, R.id.agadmin_listview);
		// getCount() - 1 takes one footer row away, leaving two rent listings.
		assertEquals("刷新租房 ▼ 2 " + R201, text(a, R.id.agadmin_title) + " " + (list.getCount() - 1) + " " + cell(list, 0, R.id.cell_agadmin_title));
	}

	@Test
	public void moreThanAPageLoadsOnceAtTheEndAndComingBackRepeatsNoRow() {
		// Agent huangli has more listings than the first page of 100 holds.
		AgentInfoActivity info = next(login("huangli", "hl123456"), AgentInfoActivity.class);
		info.findViewById(R.id.aginfo_sh_admin).performClick();
		ActivityController<AgentAdminActivity> c = Robolectric.buildActivity(AgentAdminActivity.class, shadowOf(info).getNextStartedActivity()).setup();
		loaded();
		ListView list = list(c.get(), R.id.agadmin_listview);
		assertEquals(100, list.getAdapter().getCount() - list.getFooterViewsCount());
		for (int round = 0; round < 2; round++) {
			// Selecting the last row and laying out again brings the list's end into view, which
			// starts loading the next page.
			list.setSelection(99);
			list(c.get(), R.id.agadmin_listview);
			// A fixed two-second wait gives any repeated load time to land, so a duplicate page
			// would show as more than 101 rows.
			long settled = System.currentTimeMillis() + 2000;
			waitUntil(() -> System.currentTimeMillis() > settled);
			assertEquals(101, list.getAdapter().getCount() - list.getFooterViewsCount());
			list.setSelection(100); // leaves with row 101 in view
			list(c.get(), R.id.agadmin_listview);
			// The second round checks that coming back after a pause appends no row again.
			c.pause().resume();
			loaded();
		}
		// Six ticks against a limit of five per refresh.
		for (int row = 0; row < 6; row++)
			tick(c.get(), row);
		assertEquals("一次最多选择5条房源，请重新选择", toastAfterClick(c.get(), R.id.agadmin_refreshnow));
	}

	@Test
	public void refreshTheSelectedRowsNow() throws Exception {
		AgentAdminActivity a = fromInfo(R.id.aginfo_sh_admin, AgentAdminActivity.class);
		tick(a, 0);
		// Rows 0 and 2 ticked: the counts move from 2 used to 4 and from 18 left to 16.
		tick(a, 2);
		assertEquals("成功刷新2条房源", toastAfterClick(a, R.id.agadmin_refreshnow));
		loaded();
		assertEquals("今日已刷新4次，还可以刷新16次", text(a, R.id.agadmin_hint_tv));
		ListView list = list(a, R.id.agadmin_listview);
		// Both rows show a refresh time of just now or some seconds ago.
		assertTrue((cell(list, 0, R.id.cell_agadmin_rdate) + cell(list, 2, R.id.cell_agadmin_rdate)).matches("(最后刷新:(刚刚|\\d+秒前)){2}"));
		// The server counts refreshes per agent and day under the key "1001 <date>".
		assertTrue(server("refreshes").contains("\"1001 " + LocalDate.now() + "\":4"));
	}

	@Test
	public void bookRefreshesTenMinutesApartAndTheSelectionClears() throws Exception {
		AgentAdminActivity a = fromInfo(R.id.aginfo_sh_admin, AgentAdminActivity.class);
		tick(a, 0);
		tick(a, 1);
		a.findViewById(R.id.agadmin_reserve).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		MakeReserveActivity r = Robolectric.buildActivity(MakeReserveActivity.class, asked.intent).setup().get();
		// With two rows chosen the panel for the gap between refreshes is shown; with one row it
		// is gone.
		assertEquals(View.VISIBLE, r.findViewById(R.id.reserve_timepannel).getVisibility());
		touch(r.findViewById(R.id.reserve_difftime));
		// Tomorrow, so 09:30 is surely more than ten minutes ahead.
		LocalDate day = LocalDate.now().plusDays(1);
		r.findViewById(R.id.reserve_pick_date).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pickTime(r, 9, 30);
		assertEquals(day + " 09:30:00", text(r, R.id.reserve_date_tv) + " " + text(r, R.id.reserve_time_tv));
		r.findViewById(R.id.add_pic).performClick();
		waitUntil(r::isFinishing);
		assertEquals("预约成功，请等待刷新房源", ShadowToast.getTextOfLatestToast());
		// The two rows are booked in order at 09:30 and 09:40, ten minutes apart.
		assertTrue(server("reservations").matches(".*\"time\":\"" + day + " 09:30:00\".*\"time\":\"" + day + " 09:40:00\".*"));
		// Handing the booking's result back clears the selection, so the refresh button finds
		// nothing chosen.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		assertEquals("请选择刷新的房源", toastAfterClick(a, R.id.agadmin_refreshnow));
	}

	@Test
	public void openedAt2352TheBookingDefaultsToElevenMinutesLaterOnTheNextDay() throws Exception {
		AgentAdminActivity a = fromInfo(R.id.aginfo_sh_admin, AgentAdminActivity.class);
		tick(a, 0);
		a.findViewById(R.id.agadmin_reserve).performClick();
		TimeZone zone = TimeZone.getDefault();
		// Offset that makes local time 23:52 now, kept within ±720 minutes; at UTC 10:00, m = 600,
		// (1432 - 600 + 2160) % 1440 - 720 = -608, and 10:00 - 10:08 is 23:52.
		long minutes = ((23 * 60 + 52 - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440 + 720) % 1440 - 720;
		ZoneOffset at2352 = ZoneOffset.ofTotalSeconds((int) minutes * 60);
		TimeZone.setDefault(TimeZone.getTimeZone(at2352));
		try {
			MakeReserveActivity r = Robolectric.buildActivity(MakeReserveActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			// 23:52 plus eleven minutes is 00:03 the next day, which the default date and time
			// must show.
			LocalDateTime then = LocalDateTime.now(at2352).plusMinutes(11);
			assertEquals(then.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00")), text(r, R.id.reserve_date_tv) + " " + text(r, R.id.reserve_time_tv));
			assertEquals("预约成功，请等待刷新房源", toastAfterClick(r, R.id.add_pic));
		} finally {
			// The default zone is put back even when an assertion fails, so later tests do not run
			// shifted.
			TimeZone.setDefault(zone);
		}
	}

	static void pickTime(Activity r, int hour, int minute) {
		r.findViewById(R.id.reserve_pick_time).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void refreshAndBookingNeedSelectedRowsAndATimeTenMinutesAhead() throws Exception {
		AgentAdminActivity a = fromInfo(R.id.aginfo_sh_admin, AgentAdminActivity.class);
		assertEquals("请选择刷新的房源", toastAfterClick(a, R.id.agadmin_refreshnow));
		tick(a, 0);
		// Cancelling the selection clears the tick, so booking again finds nothing chosen.
		a.findViewById(R.id.agadmin_cancelsel).performClick();
		assertEquals("请选择刷新的房源", toastAfterClick(a, R.id.agadmin_reserve));
		tick(a, 1);
		a.findViewById(R.id.agadmin_reserve).performClick();
		MakeReserveActivity r = Robolectric.buildActivity(MakeReserveActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, r.findViewById(R.id.reserve_timepannel).getVisibility());
		// The current minute is less than ten minutes ahead, so the booking is refused and the
		// screen stays open.
		pickTime(r, LocalTime.now().getHour(), LocalTime.now().getMinute());
		assertEquals("时间选择错误", toastAfterClick(r, R.id.add_pic));
		assertFalse(r.isFinishing());
		assertEquals("{\"reservations\":[]}", server("reservations"));
	}

	@Test
	public void bookedRefreshesAreListedAndOneIsCancelled() throws Exception {
		AgentAdminActivity a = fromInfo(R.id.aginfo_sh_admin, AgentAdminActivity.class);
		String day = LocalDate.now().plusDays(1).toString();
		// Books a refresh of S101 and R201 with the stored token straight over HTTP; "+" in the
		// query is a space, so the time is 08:00:00 tomorrow.
		new URL("http://api.agent-portal.example/service/agentRefres.do?userId=1001&token=" + prefs().getString("KEY_PRE_UTOKEN", "")
				+ "&propIds=S101,R201&intervalTime=10&refresTime=" + day + "+08:00:00").openStream().close();
		// On the rent side the history shows only R201, at 08:10: the first listing's time plus
		// the ten-minute gap.
		switchSaleRent(a);
		a.findViewById(R.id.agadmin_history).performClick();
		ReserveHistoryActivity h = next(a, ReserveHistoryActivity.class);
		ListView list = list(h, R.id.reserve_history_listview);
		assertEquals(1, list.getCount());
		assertEquals(R201 + " 预约刷新时间" + day + " 08:10", cell(list, 0, R.id.reserve_title) + " " + cell(list, 0, R.id.reserve_refresh_time));
		list.getChildAt(0).findViewById(R.id.reserve_cancel_btn).performClick();
		waitUntil(() -> list.getCount() == 0);
		assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
		String left = server("reservations");
		// Cancelling removes only R201's booking; S101's stays on the server.
		assertTrue(left.contains("S101") && !left.contains("R201"));
	}

	@Test
	public void listingDetailWithItsPicturesRefreshedAndShared() throws Exception {
		AgentAdminActivity a = fromInfo(R.id.aginfo_sh_admin, AgentAdminActivity.class);
		ListView list = list(a, R.id.agadmin_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AgentPropDetailActivity d = next(a, AgentPropDetailActivity.class);
		assertEquals(View.VISIBLE, d.findViewById(R.id.agdetail_scrollview).getVisibility());
		// Listing id, title and the number of people booked to view.
		assertEquals("S101 " + S101 + " 已有5人预约看房", text(d, R.id.agdetail_pid) + " " + text(d, R.id.agdetail_title) + " " + text(d, R.id.agdetail_booknum));
		assertEquals("共2张 共4张 共2张", text(d, R.id.agdetail_designnum) + " " + text(d, R.id.agdetail_inner) + " " + text(d, R.id.agdetail_outnum));
		d.findViewById(R.id.agdetail_inner_btn).performClick();
		ImageViewerActivity v = next(d, ImageViewerActivity.class);
		// The viewer's title is 1-based: item 2 shows "3 / 4".
		assertEquals("1 / 4", text(v, R.id.page_title));
		((ViewPager) v.findViewById(R.id.vimage_pager)).setCurrentItem(2);
		assertEquals("3 / 4", text(v, R.id.page_title));
		String before = server("listings");
		assertEquals("刷新成功", toastAfterClick(d, R.id.agdetail_refresh));
		// A successful refresh changes the server's listings data.
		assertFalse(server("listings").equals(before));
		assertTrue(toastAfterClick(d, R.id.agdetail_share).contains("#广州二手房#凯旋花园，3室2厅  98m²，520万，欢迎来电咨询:" + S101
				+ "，张伟，13800001001，http://gz.homelisting.example/prop/view/S101.html"));
	}

	/** Chooses the gallery (0) or the camera (1) and hands a picture back; photos are named by the second. */
	static void addPhoto(AgentCameraActivity c, int source, File png) throws Exception {
		// Waits until the clock enters the next second, so no two photos get the same name.
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second)
			Thread.sleep(20);
		c.findViewById(R.id.photo_add_btn).performClick();
		// Item 0 of the chooser is the gallery, item 1 the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
		// The gallery answer carries the file's Uri; the camera answer carries a 64 by 48 bitmap
		// in the "data" extra.
		shadowOf(c).receiveResult(asked, Activity.RESULT_OK, source == 0 ? new Intent().setData(Uri.fromFile(png))
				: new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
	}

	/** Opens the viewer on a thumbnail, handing it a copy of the list of names as a real start does, and deletes that photo. */
	static UploadPictureViewerActivity deletePhoto(AgentCameraActivity c, View thumb) {
		touch(thumb);
		Intent look = shadowOf(c).getNextStartedActivityForResult().intent;
		// The deep copy keeps the viewer's edits to its name list out of the caller's intent.
		UploadPictureViewerActivity v = Robolectric.buildActivity(UploadPictureViewerActivity.class, new Intent(look).replaceExtras(look.getExtras().deepCopy())).setup().get();
		v.findViewById(R.id.delete_btn).performClick();
		// Hands the viewer's list of deleted names back to the camera screen.
		shadowOf(c).receiveResult(look, Activity.RESULT_OK, shadowOf(v).getResultIntent());
		return v;
	}

	@Test
	public void tenPhotosInRowsOfFiveOneDeletedTheRestUploadedOverTls() throws Exception {
		File png = File.createTempFile("pick", ".png");
		// An 800 by 600 PNG for the gallery answers.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
		AgentCameraActivity c = fromInfo(R.id.aginfo_camera_admin, AgentCameraActivity.class);
		for (int i = 0; i < 10; i++)
			addPhoto(c, i % 2, png);
		ViewGroup row1 = (ViewGroup) c.findViewById(R.id.photo_container1), row2 = (ViewGroup) c.findViewById(R.id.photo_container2);
		assertEquals("5 5", row1.getChildCount() + " " + row2.getChildCount());
		// With both rows full the add button sits alone in the third container.
		assertSame(c.findViewById(R.id.photo_add_btn), ((ViewGroup) c.findViewById(R.id.photo_container3)).getChildAt(0));
		assertEquals("最多选择10张照片", toastAfterClick(c, R.id.photo_add_btn));

		UploadPictureViewerActivity v = deletePhoto(c, row2.getChildAt(0));
		// Row 2's first thumbnail is the sixth photo of ten.
		assertEquals("6 / 10", text(v, R.id.page_title));
		String deleted = shadowOf(v).getResultIntent().getStringArrayListExtra("deletedImgNames").get(0);
		assertEquals("4 10/10", row2.getChildCount() + " " + text(c, R.id.photo_add_btn));

		((EditText) c.findViewById(R.id.photo_crm)).setText("CRM-8");
		c.findViewById(R.id.camera_upload).performClick();
		waitUntil(() -> { // the progress dialog stays up from the first photo to the last
			assertTrue(c.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
			return c.isFinishing();
		});
		assertEquals("所有图片上传成功！", ShadowToast.getTextOfLatestToast());
		String uploads = server("uploads");
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts the uploads:
		// nine, the ten photos less the deleted one.
		assertEquals(9, uploads.split("\"agentCode\":\"GZ1001\",\"crmId\":\"CRM-8\"", -1).length - 1);
		assertFalse(uploads.contains(deleted));
	}

	@Test
	public void aDeletedPhotoLeavesTheFirstRowFullAndEachThumbnailOpensItsOwnPhoto() throws Exception {
		File png = File.createTempFile("pick", ".png");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
		AgentCameraActivity c = fromInfo(R.id.aginfo_camera_admin, AgentCameraActivity.class);
		ViewGroup row1 = (ViewGroup) c.findViewById(R.id.photo_container1), row2 = (ViewGroup) c.findViewById(R.id.photo_container2);
		for (int i = 0; i < 5; i++)
			addPhoto(c, i % 2, png);
		// Deleting the first photo while the first row holds five.
		deletePhoto(c, row1.getChildAt(0));
		for (int i = 1; i < 4; i++) // the fifth photo, from the camera, again takes the add button to the second row
			addPhoto(c, i % 2, png);
		assertEquals("5 3 8/10", row1.getChildCount() + " " + row2.getChildCount() + " " + text(c, R.id.photo_add_btn));
		deletePhoto(c, row1.getChildAt(0));
		assertEquals("5 2", row1.getChildCount() + " " + row2.getChildCount());
		// The viewer opened on the first thumbnail shows page 1 of 6.
		assertEquals("1 / 6", text(deletePhoto(c, row1.getChildAt(0)), R.id.page_title));
		assertEquals("5 1", row1.getChildCount() + " " + row2.getChildCount());
	}

	@Test
	public void uploadNeedsACrmNumberAndAPhoto() throws Exception {
		AgentCameraActivity c = fromInfo(R.id.aginfo_camera_admin, AgentCameraActivity.class);
		// The CRM number is checked before the photos.
		assertEquals("请填写CRM盘编", toastAfterClick(c, R.id.camera_upload));
		((EditText) c.findViewById(R.id.photo_crm)).setText("CRM-8");
		assertEquals("请选择图片", toastAfterClick(c, R.id.camera_upload));
		// Neither refusal sent an upload to the server.
		assertEquals("{\"uploads\":[]}", server("uploads"));
	}
}
