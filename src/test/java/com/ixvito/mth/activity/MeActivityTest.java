package com.ixvito.mth.activity;

import static com.ixvito.mth.TestSupport.waitUntil;
import static com.ixvito.mth.activity.PropDetailActivityTest.click;
import static com.ixvito.mth.activity.PropDetailActivityTest.row;
import static com.ixvito.mth.activity.PropDetailActivityTest.started;
import static com.ixvito.mth.activity.PropDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.BookBean;
import com.ixvito.mth.bean.ContactPropBean;
import com.ixvito.mth.bean.FavPlaceBean;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.bean.SearchAgentInfoBean;
import com.ixvito.mth.util.DBHelper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The me tab (job 4) and logging in (job 5). */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void meTabGreetsCountsAndLogsOut() {
		Context c = RuntimeEnvironment.getApplication();
		DBHelper db = new DBHelper(c, "mth.db", null, 1);
		ListPropBean fav = new ListPropBean();
		fav.propId = "S101";
		db.insertFavBean(fav);
		SearchAgentInfoBean agent = new SearchAgentInfoBean();
		agent.userId = "1002";
		db.insertAgentBean(agent);
		FavPlaceBean place = new FavPlaceBean();
		place.latitude = 23.1195;
		db.insertPlaceBean(place);
		ContactPropBean contact = new ContactPropBean();
		contact.agent_name = "李娜";
		db.insertContactBean(contact);
		BookBean booking = new BookBean();
		booking.propId = "S101";
		db.insertReservBean(booking);
		prefs("KEY_PREFERENCE_NAME").edit().putString("KEY_PRE_CITYNAME", "佛山").commit();
		prefs("USER_KEY_PREFERENCE_NAME").edit().putString("USER_KEY_PRE_UNAME", "13900000001").commit();

		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent().putExtra("username", "小明")).setup().get();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String greeting = hour > 6 && hour < 12 ? ", 上午好！" : hour >= 12 && hour < 18 ? ", 下午好！" : ", 晚上好！";
		assertEquals("小明" + greeting, text(me, R.id.user_name) + text(me, R.id.user_time));
		assertEquals("佛山", text(me, R.id.city));
		assertEquals(View.VISIBLE, me.findViewById(R.id.city_layout).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.user_login_btn).getVisibility());
		ListView list = (ListView) me.findViewById(R.id.me_listview);
		assertEquals("共收藏 2条", row(list, 0, R.id.meText));
		assertEquals("共关注 1个", row(list, 1, R.id.meText));
		assertEquals("李娜", row(list, 2, R.id.meText1));
		assertEquals("共预约 1次", row(list, 3, R.id.meText));
		Class<?>[] opens = { FavListActivity.class, FavPlaceActivity.class, FavContactActivity.class, BookRecordActivity.class };
		for (int i = 0; i < 4; i++) {
			list.performItemClick(null, i, i);
			assertEquals(opens[i].getName(), started(me).getComponent().getClassName());
		}

		click(me, R.id.user_logout_btn);
		assertEquals(View.GONE, me.findViewById(R.id.user_name).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.login_hint).getVisibility());
		assertNull(prefs("USER_KEY_PREFERENCE_NAME").getString("USER_KEY_PRE_UNAME", null));
		click(me, R.id.user_register_btn);
		assertEquals(UserRegisterActivty.class.getName(), started(me).getComponent().getClassName());
	}

	@Test
	public void loginChecksFieldsShowsTheServersRefusalAndStoresAGoodLogin() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.user_login_btn).getVisibility());
		click(me, R.id.user_login_btn);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, started(me)).setup().get();
		click(login, R.id.aglogin_login);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.aglogin_name_et)).setText("13900000001");
		click(login, R.id.aglogin_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login.pswEditText.setText("654321");
		click(login, R.id.aglogin_login);
		waitUntil(() -> "登录失败:密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(prefs("USER_KEY_PREFERENCE_NAME").getString("USER_KEY_PRE_UID", null));

		login.pswEditText.setText("123456");
		click(login, R.id.aglogin_login);
		waitUntil(login::isFinishing);
		assertTrue(me.isFinishing());
		SharedPreferences p = prefs("USER_KEY_PREFERENCE_NAME");
		assertEquals("13900000001/123456/U1", p.getString("USER_KEY_PRE_UNAME", null) + "/"
				+ p.getString("USER_KEY_PRE_UPSW", null) + "/" + p.getString("USER_KEY_PRE_UID", null));
		assertTrue(p.getString("USER_KEY_PRE_UTOKEN", "").length() > 0);
		Intent tabs = started(login);
		assertEquals(TabBarActivity.class.getName(), tabs.getComponent().getClassName());
		assertTrue(tabs.getBooleanExtra("meFlag", false));
		MeActivity shown = Robolectric.buildActivity(MeActivity.class, new Intent().putExtra("username",
				tabs.getStringExtra("username"))).setup().get();
		assertEquals("小明", text(shown, R.id.user_name));
	}
}
