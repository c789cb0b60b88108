package com.ixvito.mth.activity;

import static com.ixvito.mth.TestSupport.server;
import static com.ixvito.mth.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.ContactPropBean;
import com.ixvito.mth.util.DBHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The property page (jobs 1, 2) and booking a viewing (job 3); helpers shared by the other screens' tests. */
@RunWith(RobolectricTestRunner.class)
public class PropDetailActivityTest {

	static PropDetailActivity open(String propId, int saleType) {
		Intent i = new Intent().putExtra("propId", propId).putExtra("saleType", saleType);
		PropDetailActivity a = Robolectric.buildActivity(PropDetailActivity.class, i).setup().get();
		waitUntil(() -> text(a, R.id.detail_ag_name).length() > 0);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** A cell's text in row pos of a list. */
	static String row(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/** Taps the delete button the edit mode put into row pos. */
	static void deleteRow(ListView lv, int pos, int containerId) {
		View row = lv.getAdapter().getView(pos, null, lv);
		((android.view.ViewGroup) row.findViewById(containerId)).getChildAt(0).performClick();
	}

	static int visits(String propId, String kind) {
		try {
			JSONObject v = new JSONObject(server("visits")).getJSONObject("visits").optJSONObject(propId);
			return v == null ? 0 : v.getInt(kind);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static int resId(ImageButton b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pageShowsTheListingItsPicturesAndAgentAndCountsTheView() {
		int views = visits("S101", "view");
		PropDetailActivity a = open("S101", 1);
		assertEquals("凯旋花园南向三房 送全屋装修", text(a, R.id.prop_title));
		assertEquals("售价：", text(a, R.id.prop_priceunit));
		assertEquals("520万", text(a, R.id.prop_price));
		assertEquals("天河 珠江新城 3房2厅 98平方", text(a, R.id.prop_dist) + " " + text(a, R.id.prop_subdist) + " "
				+ text(a, R.id.prop_room) + " " + text(a, R.id.prop_barea));
		assertEquals("南 共32层 第18层 8年", text(a, R.id.prop_direction) + " " + text(a, R.id.prop_floor) + " "
				+ text(a, R.id.prop_age));
		assertEquals("凯旋花园 天河区华夏路28号", text(a, R.id.prop_estatename) + " " + text(a, R.id.prop_estate_addr));
		assertTrue(text(a, R.id.prop_intro).startsWith("凯旋花园南向三房 送全屋装修。"));
		assertEquals("华阳小学", text(a, R.id.prop_school));
		assertTrue(text(a, R.id.prop_metro).contains("约400米"));
		int[] shown = { R.id.metro_icon, R.id.unique_icon, R.id.is5Years_icon, R.id.telecom_icon };
		for (int id : shown)
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.isOnly_icon).getVisibility());
		assertEquals("张伟 13800001001", text(a, R.id.detail_ag_name) + " " + text(a, R.id.detail_ag_mobile));
		assertEquals(8, ((LinearLayout) a.findViewById(R.id.detail_dot_container)).getChildCount());
		assertEquals(8, a.imageGallery.getAdapter().getCount());
		waitUntil(() -> visits("S101", "view") == views + 1);

		long t = SystemClock.uptimeMillis();
		a.imageGallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		a.imageGallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 51, 50, 0));
		Intent viewer = started(a);
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(8, viewer.getStringArrayExtra("imgUrls").length);
		assertEquals(0, viewer.getIntExtra("initIndex", -1));

		PropDetailActivity none = open("S110", 1);
		assertEquals(View.GONE, none.findViewById(R.id.prop_school_pannel).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.prop_metro_pannel).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.metro_icon).getVisibility());
	}

	@Test
	public void favouriteShareEstateAndAgentFromThePage() {
		PropDetailActivity a = open("R201", 0);
		assertEquals("租金：", text(a, R.id.prop_priceunit));
		click(a, R.id.detail_fav_btn);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.nav_mark, resId(a.favBtn));
		FavListActivity fav = Robolectric.buildActivity(FavListActivity.class).setup().get();
		click(fav, R.id.fav_tab1);
		assertEquals("凯旋花园 精装两房 拎包入住", row(fav.favListView, 0, R.id.house_item_title));
		click(a, R.id.detail_fav_btn);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.nav_unmark, resId(a.favBtn));

		click(a, R.id.detail_share_btn);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("凯旋花园 精装两房 拎包入住"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("http://gz.anjufang.example/prop/view/R201.html"));

		click(a, R.id.prop_estatename);
		Intent search = started(a);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("凯旋花园", search.getStringExtra("keyword"));
		assertTrue(search.getBooleanExtra("estateFlag", false));

		click(a, R.id.detail_ag_avatar);
		Intent agent = started(a);
		assertEquals(AgentSHRentActivity.class.getName(), agent.getComponent().getClassName());
		assertEquals("1001", agent.getStringExtra("userID"));
	}

	@Test
	public void callAndTextTheAgentAreRecordedAndCounted() {
		int views = visits("S102", "view"), calls = visits("S102", "call"), texts = visits("S102", "sms");
		PropDetailActivity a = open("S102", 1);
		waitUntil(() -> visits("S102", "view") == views + 1);
		click(a, R.id.detail_phone);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("拨打号码：13800001001", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = started(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800001001", call.getDataString());
		waitUntil(() -> visits("S102", "call") == calls + 1);

		click(a, R.id.detail_sms);
		Intent sms = started(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800001001", sms.getDataString());
		waitUntil(() -> visits("S102", "sms") == texts + 1);

		List<ContactPropBean> records = new DBHelper(a, "mth.db", null, 1).getContactList();
		assertEquals(2, records.size());
		assertEquals(1, records.get(0).contactType);
		assertEquals(0, records.get(1).contactType);
		assertEquals("张伟", records.get(1).agent_name);
		assertEquals("S102", records.get(1).propId);
	}

	static BookPropActivity bookingForm(String propId, int saleType) {
		PropDetailActivity d = open(propId, saleType);
		click(d, R.id.detail_book);
		return Robolectric.buildActivity(BookPropActivity.class, started(d)).setup().get();
	}

	static void book(BookPropActivity b, int timeIndex) {
		((TextView) b.findViewById(R.id.book_uname)).setText("王先生");
		((TextView) b.findViewById(R.id.book_phone)).setText("13912345678");
		((Spinner) b.findViewById(R.id.book_spinner)).setSelection(timeIndex);
		click(b, R.id.book_submit);
	}

	@Test
	public void bookAViewingThenListDeleteAndClearTheBookings() {
		BookPropActivity b = bookingForm("S101", 1);
		click(b, R.id.book_submit);
		assertEquals("请填写您的姓名", ShadowToast.getTextOfLatestToast());
		((TextView) b.findViewById(R.id.book_uname)).setText("王先生");
		click(b, R.id.book_submit);
		assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast());
		book(b, 2);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());
		book(bookingForm("S101", 1), 0);
		assertEquals("您已预约过该房源", ShadowToast.getTextOfLatestToast());
		book(bookingForm("R202", 0), 4);

		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		ListView meList = (ListView) me.findViewById(R.id.me_listview);
		assertEquals("共预约 2次", row(meList, 3, R.id.meText));
		meList.performItemClick(null, 3, 3);
		BookRecordActivity rec = Robolectric.buildActivity(BookRecordActivity.class, started(me)).setup().get();
		assertEquals("凯旋花园南向三房 送全屋装修", row(rec.bookListView, 0, R.id.house_item_title));
		assertEquals("看房时间:明天上午", row(rec.bookListView, 0, R.id.look_time));
		assertEquals("看房时间:本周末", row(rec.bookListView, 1, R.id.look_time));
		assertEquals("0分钟前", row(rec.bookListView, 1, R.id.book_time));
		rec.bookListView.performItemClick(null, 1, 1);
		Intent prop = started(rec);
		assertEquals("R202", prop.getStringExtra("propId"));
		assertEquals(0, prop.getIntExtra("saleType", -1));

		click(rec, R.id.fav_edit_btn);
		deleteRow(rec.bookListView, 0, R.id.right_container);
		assertEquals(1, rec.bookListView.getAdapter().getCount());
		assertEquals("[天河]凯旋花园", row(rec.bookListView, 0, R.id.house_item_dist));
		click(rec, R.id.book_clear_btn);
		assertEquals(0, rec.bookListView.getAdapter().getCount());
		assertEquals(View.VISIBLE, rec.findViewById(R.id.fav_hint_layout).getVisibility());
	}
}
