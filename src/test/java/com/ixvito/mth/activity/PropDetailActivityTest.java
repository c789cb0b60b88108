/*
 * Robolectric tests of the listing page: its fields, gallery and map, saving, sharing, and the
 * estate and agent links. They also cover call and text recording, a listing the server refuses,
 * and booking a viewing through to the booking records. The static helpers here are
 * package-visible and reused by MeActivityTest. Page data arrives asynchronously, so open and the
 * tests poll with TestSupport.waitUntil. Server-side view, call and sms counters are read through
 * visits before an action and compared by difference afterwards, so counts left by other tests do
 * not matter.
 */
package com.ixvito.mth.activity;

import static com.ixvito.mth.StartTest.next;
import static com.ixvito.mth.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.ContactPropBean;
import com.ixvito.mth.util.DBHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The property page and booking a viewing; helpers shared with MeActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class PropDetailActivityTest {

	/**
	 * The agent name being filled is the sign that the listing has loaded.
	 */
	static PropDetailActivity open(String propId, int saleType) {
		PropDetailActivity a = Robolectric.buildActivity(PropDetailActivity.class,
				new Intent().putExtra("propId", propId).putExtra("saleType", saleType)).setup().get();
		waitUntil(() -> text(a, R.id.detail_ag_name).length() > 0);
		return a;
	}

	/** The texts of the views, joined by spaces. */
	static String text(Activity a, int... ids) {
		// A space goes in only after something has been written, so an empty first view adds no
		// leading space: texts "" and "A" give "A".
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		return s.toString();
	}

	/**
	 * Idles the main looper after the click, so handlers and the work they post have run before
	 * the caller asserts.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() { return ShadowToast.getTextOfLatestToast(); }

	/**
	 * Builds a fresh row view with nothing to reuse, so it reads the adapter's current data
	 * without layout, unlike the on-screen rows deleteRow needs.
	 */
	static View row(ListView list, int pos, int id) { return list.getAdapter().getView(pos, null, list).findViewById(id); }

	static String rowText(ListView list, int pos, int id) { return ((TextView) row(list, pos, id)).getText().toString(); }

	/**
	 * Gives the resource id the image's drawable was created from, so it identifies only drawables
	 * loaded from resources.
	 */
	static int picture(View image) { return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId(); }

	/** Taps on screen the delete button that edit mode added last into the shown row's container; the row's text keeps a width. */
	static void deleteRow(ListView list, int pos, int containerId, int textId) {
		// Idles so the list is laid out and the row at pos exists as an on-screen child.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		// A text width above zero shows the row was really laid out and its text was not squeezed
		// out by the added button.
		assertTrue(row.findViewById(textId).getWidth() > 0);
		ViewGroup box = (ViewGroup) row.findViewById(containerId);
		// The delete button is taken to be the container's last child.
		View del = box.getChildAt(box.getChildCount() - 1);
		android.graphics.Rect at = new android.graphics.Rect(0, 0, del.getWidth(), del.getHeight());
		// Maps the button's bounds into list coordinates, so the down and up events at its centre
		// go through the list's own touch dispatch.
		list.offsetDescendantRectToMyCoords(del, at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.centerX(), at.centerY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int visits(String propId, String kind) {
		try {
			// The server's visits object is keyed by listing id. A listing never visited counts 0,
			// and any parse failure fails the test as an AssertionError.
			JSONObject v = new JSONObject(server("visits")).getJSONObject("visits").optJSONObject(propId);
			return v == null ? 0 : v.getInt(kind);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void pageShowsTheListingItsPicturesMapAndAgentAndCountsTheView() {
		int views = visits("S101", "view");
		PropDetailActivity a = open("S101", 1);
		assertEquals("凯旋花园南向三房 送全屋装修 售价： 520万 天河 珠江新城 3房2厅 98平方 南 共32层 第18层 8年 凯旋花园 "
				+ "天河区华夏路28号 华阳小学 张伟 13800001001", text(a, R.id.prop_title, R.id.prop_priceunit,
				R.id.prop_price, R.id.prop_dist, R.id.prop_subdist, R.id.prop_room, R.id.prop_barea,
				R.id.prop_direction, R.id.prop_floor, R.id.prop_age, R.id.prop_estatename, R.id.prop_estate_addr,
				R.id.prop_school, R.id.detail_ag_name, R.id.detail_ag_mobile));
		assertTrue(text(a, R.id.prop_intro).startsWith("凯旋花园南向三房 送全屋装修。"));
		assertTrue(text(a, R.id.prop_metro).contains("约400米"));
		for (int id : new int[] { R.id.metro_icon, R.id.unique_icon, R.id.is5Years_icon, R.id.telecom_icon })
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.isOnly_icon).getVisibility());
		// One dot per gallery picture, 8 of each for S101.
		assertEquals(8, ((LinearLayout) a.findViewById(R.id.detail_dot_container)).getChildCount());
		assertEquals(8, a.imageGallery.getAdapter().getCount());
		// The map starts as the default image and is replaced once it loads.
		waitUntil(() -> picture(a.findViewById(R.id.prop_loc_map)) != R.drawable.image_default);
		waitUntil(() -> visits("S101", "view") == views + 1);

		// A down and an up one pixel apart within 50 ms count as a tap, which opens the viewer at
		// picture 0 with all 8 URLs.
		long t = SystemClock.uptimeMillis();
		a.imageGallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		a.imageGallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 51, 50, 0));
		Intent viewer = next(ImageViewerActivity.class);
		assertEquals(8, viewer.getStringArrayExtra("imgUrls").length);
		assertEquals(0, viewer.getIntExtra("initIndex", -1));

		// S110 has no school or metro data, so those panels and the metro icon are hidden.
		PropDetailActivity none = open("S110", 1);
		for (int id : new int[] { R.id.prop_school_pannel, R.id.prop_metro_pannel, R.id.metro_icon })
			assertEquals(View.GONE, none.findViewById(id).getVisibility());
	}

	@Test
	public void favouriteShareEstateAndAgentFromThePage() {
		// R201 is a rent listing, so once saved it shows on fav tab 1.
		PropDetailActivity a = open("R201", 0);
		click(a, R.id.detail_fav_btn);
		assertEquals("收藏成功", toast());
		assertEquals(R.drawable.nav_mark, picture(a.favBtn));
		FavListActivity fav = Robolectric.buildActivity(FavListActivity.class).setup().get();
		click(fav, R.id.fav_tab1);
		assertEquals("凯旋花园 精装两房 拎包入住", rowText(fav.favListView, 0, R.id.house_item_title));
		// A second tap on the same button unsaves the listing and swaps the icon back.
		click(a, R.id.detail_fav_btn);
		assertEquals("已取消收藏", toast());
		assertEquals(R.drawable.nav_unmark, picture(a.favBtn));

		// Sharing puts the title, agent name, phone and listing page address into a toast.
		click(a, R.id.detail_share_btn);
		assertTrue(toast().contains("咨询:凯旋花园 精装两房 拎包入住，张伟，13800001001，http://gz.anjufang.example/prop/view/R201.html"));
		// The estate name opens a search for that estate with estateFlag set; the agent avatar
		// opens the agent's page with their userID.
		click(a, R.id.prop_estatename);
		Intent search = next(SearchActivity.class);
		assertEquals("凯旋花园", search.getStringExtra("keyword"));
		assertTrue(search.getBooleanExtra("estateFlag", false));
		click(a, R.id.detail_ag_avatar);
		assertEquals("1001", next(AgentSHRentActivity.class).getStringExtra("userID"));
	}

	@Test
	public void callAndTextTheAgentAreRecordedAndCounted() {
		int views = visits("S102", "view"), calls = visits("S102", "call"), texts = visits("S102", "sms");
		PropDetailActivity a = open("S102", 1);
		waitUntil(() -> visits("S102", "view") == views + 1);
		// Calling first asks in a dialog; only its positive button starts ACTION_CALL and counts a
		// call.
		click(a, R.id.detail_phone);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("拨打号码：13800001001", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13800001001", call.getAction() + " " + call.getDataString());
		waitUntil(() -> visits("S102", "call") == calls + 1);

		// Texting starts ACTION_SENDTO directly, with no dialog.
		click(a, R.id.detail_sms);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800001001", sms.getAction() + " " + sms.getDataString());
		waitUntil(() -> visits("S102", "sms") == texts + 1);
		// Both contacts are also stored locally: the call first with type 1, then the text with
		// type 0.
		List<ContactPropBean> records = new DBHelper(a, "mth.db", null, 1).getContactList();
		assertEquals(2, records.size());
		assertEquals("1 0 S102 张伟", records.get(0).contactType + " " + records.get(1).contactType + " "
				+ records.get(1).propId + " " + records.get(1).agent_name);
	}

	@Test
	public void aListingNoLongerListedSaysSoAndItsButtonsWaitThePhoneDialogOutlivesATurn() {
		// The server refuses S999, and the page reports this in a toast.
		PropDetailActivity gone = Robolectric.buildActivity(PropDetailActivity.class,
				new Intent().putExtra("propId", "S999").putExtra("saleType", 1)).setup().get();
		waitUntil(() -> "请求失败:房源不存在".equals(toast()));
		// With no listing loaded, none of these buttons and no gallery tap may start an activity.
		for (int id : new int[] { R.id.detail_fav_btn, R.id.detail_share_btn, R.id.prop_estatename, R.id.detail_sms,
				R.id.detail_phone, R.id.detail_book })
			click(gone, id);
		long t = SystemClock.uptimeMillis();
		gone.imageGallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		gone.imageGallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertNull(shadowOf(gone).getNextStartedActivity());

		// The phone dialog opened before recreate is still the latest dialog afterwards and shows
		// S103's agent number.
		ActivityController<PropDetailActivity> c = Robolectric.buildActivity(PropDetailActivity.class,
				new Intent().putExtra("propId", "S103").putExtra("saleType", 1)).setup();
		waitUntil(() -> text(c.get(), R.id.detail_ag_name).length() > 0);
		click(c.get(), R.id.detail_phone);
		c.recreate();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("拨打号码：13800001002", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
	}

	static BookPropActivity book(String propId, int saleType, String name, String phone, int time) {
		// Opens the listing, taps book and builds the booking screen from the started intent; time
		// is the spinner position for the viewing time.
		click(open(propId, saleType), R.id.detail_book);
		BookPropActivity b = Robolectric.buildActivity(BookPropActivity.class, next(BookPropActivity.class)).setup().get();
		((TextView) b.findViewById(R.id.book_uname)).setText(name);
		((TextView) b.findViewById(R.id.book_phone)).setText(phone);
		((Spinner) b.findViewById(R.id.book_spinner)).setSelection(time);
		// Returns the booking screen so callers can check whether the submit finished it.
		click(b, R.id.book_submit);
		return b;
	}

	@Test
	public void bookAViewingThenListDeleteAndClearTheBookings() {
		// The name is checked before the phone, and a phone of only a space counts as missing.
		book("S101", 1, "", "13912345678", 0);
		assertEquals("请填写您的姓名", toast());
		book("S101", 1, "王先生", " ", 0);
		assertEquals("请填写您的联系方式", toast());
		// A valid booking finishes the screen; booking the same listing again is refused.
		assertTrue(book("S101", 1, "王先生", "13912345678", 2).isFinishing());
		assertEquals("预约成功", toast());
		book("S101", 1, "王先生", "13912345678", 0);
		assertEquals("您已预约过该房源", toast());
		// A second listing, with spinner position 4, brings the bookings to two.
		book("R202", 0, "王先生", "13912345678", 4);

		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		ListView meList = (ListView) me.findViewById(R.id.me_listview);
		// Row 3 of the me tab counts bookings.
		assertEquals("共预约 2次", rowText(meList, 3, R.id.meText));
		meList.performItemClick(null, 3, 3);
		BookRecordActivity rec = Robolectric.buildActivity(BookRecordActivity.class, next(BookRecordActivity.class))
				.setup().get();
		// Bookings list in insertion order; row 1 is R202, showing the viewing time at position 4
		// and booked 0 minutes ago.
		assertEquals("凯旋花园南向三房 送全屋装修", rowText(rec.bookListView, 0, R.id.house_item_title));
		assertEquals("看房时间:本周末 0分钟前", rowText(rec.bookListView, 1, R.id.look_time) + " "
				+ rowText(rec.bookListView, 1, R.id.book_time));
		rec.bookListView.performItemClick(null, 1, 1);
		Intent prop = next(PropDetailActivity.class);
		// A booking row opens its listing with the booking's own saleType, 0 for R202.
		assertEquals("R202 0", prop.getStringExtra("propId") + " " + prop.getIntExtra("saleType", -1));

		click(rec, R.id.fav_edit_btn);
		// Deleting row 0 removes S101 and leaves R202's title at the top.
		deleteRow(rec.bookListView, 0, R.id.right_container, R.id.house_item_title);
		assertEquals(1, rec.bookListView.getAdapter().getCount());
		assertEquals("凯旋花园 一房一厅", rowText(rec.bookListView, 0, R.id.house_item_title));
		// The clear button empties the list and shows the empty hint.
		click(rec, R.id.book_clear_btn);
		assertEquals(0, rec.bookListView.getAdapter().getCount());
		assertEquals(View.VISIBLE, rec.findViewById(R.id.fav_hint_layout).getVisibility());
	}
}
