/*
 * Robolectric tests for the me tab and the screens it opens: saved listings and agents, saved
 * places, contact records and bookings, plus login, logout and register. Each test seeds rows
 * through DBHelper and keys into SharedPreferences, then builds the activity. It reads views and
 * freshly built adapter rows with the static helpers from PropDetailActivityTest. StartTest.next
 * takes the intent of the next started activity to check where each tap leads. The login test
 * waits on server replies, so it depends on the HttpClientRunner it shares with AgentSideTest.
 */
package com.ixvito.mth.activity;

import static com.ixvito.mth.StartTest.next;
import static com.ixvito.mth.TestSupport.waitUntil;
import static com.ixvito.mth.activity.PropDetailActivityTest.*;
import static org.junit.Assert.*;

import android.content.*;
import android.view.View;
import android.widget.ListView;

import com.ixvito.mth.R;
import com.ixvito.mth.StartTest;
import com.ixvito.mth.activity.agent.AgentSideTest;
import com.ixvito.mth.bean.*;
import com.ixvito.mth.util.DBHelper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.ConscryptMode;

/** The me tab, logging in and the saved items it opens. */
@RunWith(AgentSideTest.HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MeActivityTest {
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Same file name and version the activities open (PropDetailActivityTest reads its call
	 * records this way too), so rows inserted here appear in their lists and counts.
	 */
	DBHelper db = new DBHelper(app, "mth.db", null, 1);
	/**
	 * Holds the logged-in user's name, password, id, token and login date; the login and logout
	 * asserts read these keys directly.
	 */
	SharedPreferences user = app.getSharedPreferences("USER_KEY_PREFERENCE_NAME", Context.MODE_PRIVATE);

	/**
	 * Inserts a saved listing: saleType 1 rows fill the default sale tab, and saleType 2 rows go
	 * to the tab whose rows open GroupDetailActivity. The four flag strings are set to "0" rather
	 * than left unset.
	 */
	void fav(String id, String title, int saleType) {
		ListPropBean b = new ListPropBean();
		b.propId = id;
		b.propTitle = title;
		b.saleType = saleType;
		b.uniqueFlag = b.isOnly = b.telecom = b.is5Years = "0";
		db.insertFavBean(b);
	}

	/**
	 * Inserts a followed agent; its userId is what the agent page later receives as the userID
	 * extra.
	 */
	void agent(String id, String name) {
		SearchAgentInfoBean a = new SearchAgentInfoBean();
		a.userId = id;
		a.agentName = name;
		db.insertAgentBean(a);
	}

	/**
	 * num is both the listing count and the last digit of fDate, so only 1 to 9 give a two-digit
	 * day: num 4 shows a count of 4 and a date ending in 04.
	 */
	void place(String poi, double lat, double lng, int num) {
		FavPlaceBean p = new FavPlaceBean();
		p.poi = poi;
		p.latitude = lat;
		p.longitude = lng;
		p.fDate = "2026-12-0" + num;
		p.propNum = num;
		db.insertPlaceBean(p);
	}

	/**
	 * Every record gets the same agent name and the prefix picks saleType, so R202 gives 0 and
	 * S102 gives 1; type 1 is what a call records and 0 what a text records.
	 */
	void contact(String propId, int type) {
		ContactPropBean c = new ContactPropBean();
		c.propId = propId;
		c.agent_name = "张伟";
		c.contactType = type;
		c.saleType = propId.startsWith("R") ? 0 : 1; // the stand-in's rent listings are R..., sales S...
		db.insertContactBean(c);
	}

	@Test
	public void meTabGreetsCountsOpensItsRowsAndLogsOut() {
		fav("S101", "凯旋花园", 1);
		agent("1002", "李娜");
		place("凯旋花园", 23.1195, 113.3262, 1);
		contact("S101", 1);
		BookBean booking = new BookBean();
		booking.propId = "S101";
		db.insertReservBean(booking);
		// The city name lives in a preferences file separate from the user keys.
		app.getSharedPreferences("KEY_PREFERENCE_NAME", 0).edit().putString("KEY_PRE_CITYNAME", "佛山").commit();
		// A stored username puts the tab in its logged-in state and hides the login button; the
		// name it shows comes from the intent extra instead.
		user.edit().putString("USER_KEY_PRE_UNAME", "13900000001").commit();

		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent().putExtra("username", "小明")).setup().get();
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Mirrors the tab's hour bands: hours 7 to 11 get the first greeting, 12 to 17 the second,
		// and all others, including 6 and midnight, the third.
		String greeting = h > 6 && h < 12 ? ", 上午好！" : h >= 12 && h < 18 ? ", 下午好！" : ", 晚上好！";
		assertEquals("小明 " + greeting + " 佛山", text(me, R.id.user_name, R.id.user_time, R.id.city));
		assertEquals(View.GONE, me.findViewById(R.id.user_login_btn).getVisibility());
		ListView list = (ListView) me.findViewById(R.id.me_listview);
		// Row 0 counts saved listings and agents together, so one of each gives 2. Row 1 counts
		// places, row 2's meText1 shows the contact record's agent name, and row 3 counts
		// bookings.
		assertEquals("共收藏 2条 共关注 1个 张伟 共预约 1次", rowText(list, 0, R.id.meText) + " " + rowText(list, 1, R.id.meText)
				+ " " + rowText(list, 2, R.id.meText1) + " " + rowText(list, 3, R.id.meText));
		Class<?>[] opens = { FavListActivity.class, FavPlaceActivity.class, FavContactActivity.class, BookRecordActivity.class };
		// Row i must start opens[i]; the click passes a null view, so the tab's listener must work
		// from the position alone.
		for (int i = 0; i < 4; i++) {
			list.performItemClick(null, i, i);
			next(opens[i]);
		}
		// Logging out hides the name, shows the login hint and removes the stored username; the
		// register button then opens registration.
		click(me, R.id.user_logout_btn);
		assertEquals(View.GONE, me.findViewById(R.id.user_name).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.login_hint).getVisibility());
		assertNull(user.getString("USER_KEY_PRE_UNAME", null));
		click(me, R.id.user_register_btn);
		next(UserRegisterActivty.class);
	}

	@Test
	public void loginChecksFieldsShowsTheServersRefusalThenKeepsTheUserForThirtyDays() {
		// No username is stored, so the tab starts logged out and shows its login button.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		click(me, R.id.user_login_btn);
		// The login screen is built from the intent the tab started, keeping any extras it
		// carries.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next(UserLoginActivity.class))
				.setup().get();
		// Empty fields are checked in order, name before password, each with its own toast.
		click(login, R.id.aglogin_login);
		assertEquals("请输入用户名", toast());
		login.nameEditText.setText("13900000001");
		click(login, R.id.aglogin_login);
		assertEquals("请输入密码", toast());
		login.pswEditText.setText("654321");
		click(login, R.id.aglogin_login);
		// The server's refusal of a wrong password arrives asynchronously, hence waitUntil, and
		// nothing is saved as user id.
		waitUntil(() -> "登录失败:密码错误".equals(toast()));
		assertNull(user.getString("USER_KEY_PRE_UID", null));

		login.pswEditText.setText("123456");
		click(login, R.id.aglogin_login);
		// A successful login finishes both the login screen and the me tab, then stores the name,
		// the password, user id U1 and a non-empty token.
		waitUntil(login::isFinishing);
		assertTrue(me.isFinishing());
		assertEquals("13900000001/123456/U1", user.getString("USER_KEY_PRE_UNAME", null) + "/"
				+ user.getString("USER_KEY_PRE_UPSW", null) + "/" + user.getString("USER_KEY_PRE_UID", null));
		assertTrue(user.getString("USER_KEY_PRE_UTOKEN", "").length() > 0);
		// The tab shell started after login shows the display name on its me tab, not the phone
		// number.
		Intent shell = next(TabBarActivity.class);
		assertEquals("小明", text(StartTest.current(StartTest.tabs(shell)), R.id.user_name));

		// A shell built with no intent has only the stored preferences, so its me tab shows the
		// stored phone number.
		TabBarActivity later = StartTest.tabs(null);
		click(later, R.id.tab3);
		assertEquals("13900000001", text(StartTest.current(later), R.id.user_name));
		// Moving the stored login date far back, in the same format, makes the next shell treat
		// the login as expired and hide the name.
		user.edit().putString("USER_KEY_PRE_UDATE", "2000-01-01 00-00-00").commit();
		later = StartTest.tabs(null);
		click(later, R.id.tab3);
		assertEquals(View.GONE, StartTest.current(later).findViewById(R.id.user_name).getVisibility());
	}

	@Test
	public void favouriteTabsHintsEditDeleteAndRows() {
		// On an empty database each tab shows its own empty hint; hints[i] pairs with tabs[i].
		FavListActivity a = Robolectric.buildActivity(FavListActivity.class).setup().get();
		int[] tabs = { R.id.fav_tab0, R.id.fav_tab1, R.id.fav_tab2, R.id.fav_tab3 }, hints = { R.string.fav_hint_title, R.string.fav_hint_title_rent, R.string.fav_hint_title_new,
				R.string.fav_hint_title_agent };
		for (int i = 3; i >= 0; i--) {
			click(a, tabs[i]);
			assertEquals(a.getString(hints[i]), text(a, R.id.fav_hint_title));
		}

		fav("S101", "凯旋花园南向三房", 1);
		fav("S102", "凯旋花园高层两房", 1);
		fav("L1", "珠江新城团购", 2);
		agent("1002", "李娜");
		// Rebuilt so it loads the rows inserted after the first instance started.
		a = Robolectric.buildActivity(FavListActivity.class).setup().get();
		// Only the two saleType 1 rows count on the default tab; L1 and the agent belong to other
		// tabs.
		assertEquals("共有2条收藏", text(a, R.id.fav_favnum_tv));
		// Rows follow insertion order, so position 1 is S102.
		a.favListView.performItemClick(null, 1, 1);
		assertEquals("S102", next(PropDetailActivity.class).getStringExtra("propId"));
		click(a, R.id.fav_edit_btn);
		// Edit mode adds a delete button to each row; deleting row 0 removes S101, so S102 moves
		// up and the count drops to 1.
		deleteRow(a.favListView, 0, R.id.right_container, R.id.house_item_title);
		assertEquals("共有1条收藏", text(a, R.id.fav_favnum_tv));
		assertEquals("凯旋花园高层两房", rowText(a.favListView, 0, R.id.house_item_title));

		// The saleType 2 listing shows on tab 2 and opens the group page with its propId.
		click(a, R.id.fav_tab2);
		a.favListView.performItemClick(null, 0, 0);
		assertEquals("L1", next(GroupDetailActivity.class).getStringExtra("propId"));
		click(a, R.id.fav_tab3);
		assertEquals("李娜", rowText(a.FavAgentListView, 0, R.id.agent_name));
		a.FavAgentListView.performItemClick(null, 0, 0);
		assertEquals("1002", next(AgentSHRentActivity.class).getStringExtra("userID"));
		// Deleting the only agent empties the agent table and brings back that tab's empty hint.
		deleteRow(a.FavAgentListView, 0, R.id.right_container, R.id.agent_name);
		assertEquals(0, db.getAgentCount());
		assertEquals(a.getString(R.string.fav_hint_title_agent), text(a, R.id.fav_hint_title));
	}

	@Test
	public void savedPlacesListDeleteAndOpenTheirSurroundings() {
		// Inserted with counts 5 then 4; rows keep insertion order, so row 1 is the second place.
		place("凯旋花园", 23.1195, 113.3262, 5);
		place("天河北雅苑", 23.1432, 113.3318, 4);
		FavPlaceActivity a = Robolectric.buildActivity(FavPlaceActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.place_listview);
		assertEquals("共有2个关注地", text(a, R.id.fav_favnum_tv));
		assertEquals("天河北雅苑 共有4条房源 2026-12-04", rowText(list, 1, R.id.place_cell_poi) + " "
				+ rowText(list, 1, R.id.place_cell_num) + " " + rowText(list, 1, R.id.place_cell_date));
		// Place rows put their delete button in cell_container rather than right_container.
		click(a, R.id.place_edit_btn);
		deleteRow(list, 0, R.id.cell_container, R.id.place_cell_poi);
		assertEquals(1, db.getPlaceCount());
		assertEquals(1, list.getAdapter().getCount());
		// After row 0 is deleted, the remaining place sits at 0 and is passed whole as the
		// serializable placeBean extra.
		list.performItemClick(null, 0, 0);
		assertEquals("天河北雅苑", ((FavPlaceBean) next(AroundActivity.class).getSerializableExtra("placeBean")).poi);
	}

	@Test
	public void contactRecordsShowTheNewestWithItsTimeClearAllAndOpenTheProperty() {
		// A call record for S102, then a text record for R202; rows keep that order, so row 1 is
		// the text, shown as 0 minutes old with the sms sign.
		contact("S102", 1);
		contact("R202", 0);
		FavContactActivity a = Robolectric.buildActivity(FavContactActivity.class).setup().get();
		assertEquals(2, a.favListView.getAdapter().getCount());
		assertEquals("经纪人：张伟 0分钟前", rowText(a.favListView, 1, R.id.house_item_agent_name) + " "
				+ rowText(a.favListView, 1, R.id.contact_time));
		assertEquals(R.drawable.sms_record_sign, picture(row(a.favListView, 1, R.id.contact_method)));
		assertEquals(R.drawable.tel_record_sign, picture(row(a.favListView, 0, R.id.contact_method)));
		a.favListView.performItemClick(null, 0, 0);
		assertEquals("S102", next(PropDetailActivity.class).getStringExtra("propId"));
		// The R prefix gave this record saleType 0, which is passed on to the detail page.
		a.favListView.performItemClick(null, 1, 1);
		assertEquals(0, next(PropDetailActivity.class).getIntExtra("saleType", -1));
		// On this screen the edit button clears every record at once, both in the list and in the
		// database.
		click(a, R.id.fav_edit_btn);
		assertEquals(0, a.favListView.getAdapter().getCount());
		assertTrue(db.getContactList().isEmpty());
	}
}
