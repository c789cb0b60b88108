/*
 * Exercises the group-deal list, a deal's detail and the join form against the HTTP server that
 * TestSupport.server reads, run through AgentSideTest.HttpClientRunner with Conscrypt off.
 * openList sets the city and waits for the list pager's pages; page selects one page and returns
 * its fragment's view; next builds whatever activity a given screen started. members reads the
 * live member count from the server, so the asserts follow the server's state, which a join
 * changes. Some tests hold AsyncTask work in a list and release it later, to check that each reply
 * lands in the tab that asked for it.
 */
package com.ixvito.mth.activity;

import static com.ixvito.mth.TestSupport.server;
import static com.ixvito.mth.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.activity.agent.AgentSideTest;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.DBHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The group-deal list, a deal's detail and joining a deal (over https), on the stand-in server's deals. */
@RunWith(AgentSideTest.HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GrouponTest {

	private static void tap(View v) {
		// Down and up at the same point 50 ms apart make a tap, not a drag; the deal pager and
		// gallery respond to it by starting an activity, as the tests assert.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Runs the click work posted to the main looper, so the started activity is queued before
		// the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int members(String linkageId) throws Exception {
		// For an answer containing "L1":12, the replaceAll keeps only 12. Since . does not match a
		// newline, a multi-line answer, or one without the ID, leaves other text, and parseInt
		// then throws.
		return Integer.parseInt(server("deals").replaceAll(".*\"" + linkageId + "\":(\\d+).*", "$1"));
	}

	/** Guangzhou's deal list, as Home opens it, once its pages are shown. */
	private static FragmentActivity openList() {
		// CITYID is a static the list reads when it fetches, so it has to be set before setup().
		Config.CITYID = "20";
		FragmentActivity list = Robolectric.buildActivity(GrpouonActivity.class).setup().get();
		ViewPager pager = list.findViewById(R.id.vimage_pager);
		// The pager only gets children once the server's deals are shown, so a non-zero child
		// count means the list has loaded.
		waitUntil(() -> pager.getChildCount() > 0);
		return list;
	}

	/** Shows page pos; its view (FragmentPagerAdapter tags each page by pager id and position). */
	private static View page(FragmentActivity list, int pos) {
		((ViewPager) list.findViewById(R.id.vimage_pager)).setCurrentItem(pos);
		// Idling lets the pager create the fragment for pos. A page that was never created has no
		// fragment under its tag, and getView then throws NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vimage_pager + ":" + pos).getView();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// The intent is read from the given activity's shadow, not the application's.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	@Test
	public void listShowsEachDealAndATapOpensIt() throws Exception {
		FragmentActivity list = openList();
		// The server holds four Guangzhou deals. Page 0 is L1, page 2 shows a registration notice
		// where a price would be, and page 3 has ended.
		assertEquals(4, ((ViewPager) list.findViewById(R.id.vimage_pager)).getAdapter().getCount());
		View first = page(list, 0);
		assertEquals("云山府", text(first, R.id.group_item_name));
		assertEquals("48000元/平方起", text(first, R.id.group_item_price));
		assertEquals("52000元/平方起", text(first, R.id.group_item_oldprice));
		assertEquals(String.valueOf(members("L1")), text(first, R.id.group_item_memnum));
		// The countdown starts at 19 days, and the hours, minutes and seconds depend on when the
		// test runs, so only their two-digit format is checked.
		assertTrue(text(first, R.id.g_item_countdown).matches("19天\\d\\d时\\d\\d分\\d\\d秒"));
		assertEquals("内部登记中", text(page(list, 2), R.id.group_item_price));
		View ended = page(list, 3);
		assertEquals("00天00时00分00秒", text(ended, R.id.g_item_countdown));
		assertFalse(ended.findViewById(R.id.g_item_join_btn).isEnabled());

		page(list, 1);
		// The tap opens the deal on the page now shown, page 1, which carries L2.
		tap(list.findViewById(R.id.vimage_pager));
		assertEquals("L2", shadowOf(list).getNextStartedActivity().getStringExtra("propId"));
	}

	@Test
	public void countdownShowsEverySecondAcrossAMinute() {
		View first = page(openList(), 0);
		// Splitting on non-digits turns "19天05时03分07秒" into 19, 05, 03 and 07.
		String[] f = text(first, R.id.g_item_countdown).split("\\D+");
		// For those fields: ((19 × 24 + 5) × 60 + 3) × 60 + 7 = 1659787 seconds left.
		int left = ((Integer.parseInt(f[0]) * 24 + Integer.parseInt(f[1])) * 60 + Integer.parseInt(f[2])) * 60 + Integer.parseInt(f[3]);
		// 61 ticks, each expecting one second less, always pass the seconds field through 00, so a
		// minute rollover is covered.
		for (int l = left - 1; l >= left - 61; l--) { // one tick a second; a minute's :00 is among them
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(String.format("%02d天%02d时%02d分%02d秒", l / 86400, l / 3600 % 24, l / 60 % 60, l % 60), text(first, R.id.g_item_countdown));
		}
	}

	private static FragmentActivity openDetail() {
		FragmentActivity list = openList();
		// The pager shows page 0 after loading, so the tap opens L1's detail.
		tap(list.findViewById(R.id.vimage_pager));
		FragmentActivity detail = next(list, GroupDetailActivity.class);
		// The price field is filled only when the detail answer arrives.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.gdetail_price)).length() > 0);
		return detail;
	}

	@Test
	public void detailShowsTheDealItsPicturesAndThePhoneDialog() throws Exception {
		FragmentActivity detail = openDetail();
		View root = detail.getWindow().getDecorView();
		assertEquals("48000元/平方米", text(root, R.id.gdetail_price));
		assertEquals("广州云山置业有限公司", text(root, R.id.gdetail_builder));
		assertEquals(members("L1") + "人已报名", text(root, R.id.gdetail_memnum));
		WebView intro = detail.findViewById(R.id.gdetail_intro);
		// The intro is passed to the web view with loadData, not as an address, so the loaded data
		// string is searched.
		assertTrue(shadowOf(intro).getLastLoadData().data.contains("云山府位于珠江新城核心区"));

		ViewPager gallery = detail.findViewById(R.id.gdetail_gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		tap(gallery);
		// The viewer gets all three gallery addresses; index 2 is the third picture.
		assertEquals("http://api.example/pic/deal_L1_3.png", next(detail, ImageViewerActivity.class).mImgUrls[2]);

		// the phone dialog stays through a rotation
		ActivityController<GroupDetailActivity> rotated = Robolectric.buildActivity(GroupDetailActivity.class, detail.getIntent()).setup();
		// A second controller on the same intent is used so that recreate() can be called on it
		// once its detail has loaded.
		waitUntil(() -> ((TextView) rotated.get().findViewById(R.id.gdetail_price)).length() > 0);
		rotated.get().findViewById(R.id.gdetail_phone).performClick();
		rotated.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreate, the latest alert dialog must still be the phone dialog, showing the
		// number from the detail.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打号码：020-88880001", text(dialog.getWindow().getDecorView(), R.id.message));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The CALL intent is queued on the application, so it is read there rather than from the
		// detail's shadow.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("android.intent.action.CALL tel:020-88880001", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void detailFavouritesSharesAndShowsTheAgentsComments() {
		FragmentActivity detail = openDetail();
		// Opens a helper on mth.db, the database name the app uses, to read what the favourite
		// button stored.
		DBHelper db = new DBHelper(detail, "mth.db", null, 1);
		detail.findViewById(R.id.gdetail_mark).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A deal is stored with saleType 2; the second click removes it again.
		assertEquals("L1 2", db.getFavList().get(0).propId + " " + db.getFavList().get(0).saleType);
		detail.findViewById(R.id.gdetail_mark).performClick();
		assertFalse(db.checkIsFaved("L1"));

		detail.findViewById(R.id.gdetail_share).performClick();
		String shared = ShadowToast.getTextOfLatestToast();
		// The share text, shown as a toast in this run, holds the name, the title and the deal's
		// page address.
		assertTrue(shared, shared.contains("云山府: 珠江新城云山府团购") && shared.contains("http://tuan.homedeal.example/20/L1.html"));

		TextView tab2 = detail.findViewById(R.id.gdetail_tab2);
		// The tab label carries the comment count from the detail answer before the comments
		// themselves are loaded.
		assertEquals("经纪点评(3)", tab2.getText().toString());
		tab2.performClick();
		ListView comments = detail.findViewById(R.id.gdetail_listview);
		waitUntil(() -> comments.getCount() > comments.getFooterViewsCount());
		assertEquals(3, comments.getCount() - comments.getFooterViewsCount());
		View row = comments.getAdapter().getView(1, null, comments);
		assertEquals("周边配套成熟，地铁、商场步行可达。", text(row, R.id.cmt_text));
		assertEquals("1天前", text(row, R.id.cmt_date));

		detail.findViewById(R.id.gdetail_online).performClick();
		assertEquals("L1", shadowOf(detail).getNextStartedActivity().getStringExtra("linkageId"));

		FragmentActivity foshan = Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("propId", "L5")).setup().get();
		waitUntil(() -> ((TextView) foshan.findViewById(R.id.gdetail_price)).length() > 0);
		foshan.findViewById(R.id.gdetail_tab2).performClick();
		ListView more = foshan.findViewById(R.id.gdetail_listview);
		// L5 has more comments than fit in one page. The first page holds 50, and selecting the
		// last row loads the next page, which brings the total to 55.
		waitUntil(() -> more.getCount() - more.getFooterViewsCount() == 50);
		more.setSelection(49);
		waitUntil(() -> more.getCount() - more.getFooterViewsCount() == 55);
	}

	@Test
	public void eachTabsReplyReachesItsOwnTab() {
		// comments tapped while the detail is on its way (held): its buttons wait, and the detail tab asks again
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask runnable now goes into held instead of running, so the detail fetch
		// stays pending.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		FragmentActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("propId", "L2")).setup().get();
		for (int id : new int[] { R.id.gdetail_phone, R.id.gdetail_mark, R.id.gdetail_share })
			detail.findViewById(id).performClick();
		tap(detail.findViewById(R.id.gdetail_gallery));
		// Phone, favourite, share and the gallery do nothing while the detail is missing, so no
		// activity has been started.
		assertNull(shadowOf(detail).getNextStartedActivity());
		detail.findViewById(R.id.gdetail_tab2).performClick();
		ShadowPausedAsyncTask.reset();
		// reset() restores the normal executor, and the held tasks then run on real pool threads;
		// their replies reach the screen through the looper inside waitUntil.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		ListView comments = detail.findViewById(R.id.gdetail_listview);
		waitUntil(() -> comments.getCount() > comments.getFooterViewsCount());
		// Going back to the detail tab asks again, and the price then fills.
		detail.findViewById(R.id.gdetail_tab1).performClick();
		TextView price = detail.findViewById(R.id.gdetail_price);
		waitUntil(() -> price.length() > 0);

		// comments asked for, then the detail tab shown before they come: they still go to the comments
		FragmentActivity again = Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("propId", "L2")).setup().get();
		waitUntil(() -> ((TextView) again.findViewById(R.id.gdetail_price)).length() > 0);
		held.clear();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		again.findViewById(R.id.gdetail_tab2).performClick();
		again.findViewById(R.id.gdetail_tab1).performClick();
		ShadowPausedAsyncTask.reset();
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		ListView later = again.findViewById(R.id.gdetail_listview);
		waitUntil(() -> later.getCount() > later.getFooterViewsCount());
		// The second screen's price must equal the first one's, showing that the late comments
		// reply did not overwrite the detail tab.
		assertEquals(price.getText().toString(), text(again.getWindow().getDecorView(), R.id.gdetail_price));
	}

	@Test
	public void joiningFromTheListGrowsTheServersMemberCount() throws Exception {
		FragmentActivity list = openList();
		page(list, 0).findViewById(R.id.g_item_join_btn).performClick();
		Activity join = next(list, JoinGrouponActivity.class);
		// The count is read only after the join screen opens, so the later +1 can come only from
		// this submit.
		int before = members("L1");
		((EditText) join.findViewById(R.id.photo_crm)).setText("张三");
		((EditText) join.findViewById(R.id.joingroupon_phone)).setText("13812345678");
		((EditText) join.findViewById(R.id.joingroupon_note)).setText("周末看房");
		join.findViewById(R.id.joingroupon_submit).performClick();
		// The screen finishes once the server accepts the signup, after an answer from a
		// background thread.
		waitUntil(join::isFinishing);
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, members("L1"));
		// The signup list on the server keeps the note sent from the form.
		assertTrue(server("signups").contains("\"cusNote\":\"周末看房\""));
	}

	@Test
	public void joiningNeedsANameAndAnElevenDigitPhone() {
		Activity join = Robolectric.buildActivity(JoinGrouponActivity.class, new Intent().putExtra("linkageId", "L1")).setup().get();
		EditText name = join.findViewById(R.id.photo_crm), phone = join.findViewById(R.id.joingroupon_phone);
		// Each case leaves one field wrong: an empty name, an empty phone, or a phone of ten
		// digits instead of eleven. Each must show its own toast and keep the form open.
		String[][] cases = { { "", "13812345678", "请填写您的姓名" }, { "张三", "", "请填写您的联系方式" },
				{ "张三", "1381234567", "手机号填写错误!" } };
		for (String[] c : cases) {
			name.setText(c[0]);
			phone.setText(c[1]);
			join.findViewById(R.id.joingroupon_submit).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(join.isFinishing());
	}
}
