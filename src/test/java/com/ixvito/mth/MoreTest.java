package com.ixvito.mth;

import static com.ixvito.mth.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.activity.TabBarActivity;
import com.ixvito.mth.activity.agent.AgentInfoActivity;
import com.ixvito.mth.activity.agent.AgentLoginActivity;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.MTHUtil;
import com.ixvito.mth.webviewconnectwithappdemo.AgentWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the more tab's agent entry, agent web page and push switch. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	public static Activity more() {
		TabBarActivity tabs = TabBarTest.tabs(null);
		tabs.findViewById(R.id.tab4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return TabBarTest.current(tabs);
	}

	static String pushHint(ListView list) {
		return ((TextView) list.getChildAt(1).findViewById(R.id.hint_text)).getText().toString();
	}

	@Test
	public void agentRowOpensLoginUnlessAFreshLoginIsStored() {
		Activity more = more();
		SharedPreferences sp = more.getSharedPreferences("KEY_PREFERENCE_NAME", Context.MODE_PRIVATE);
		more.findViewById(R.id.agent_login_dt).performClick();
		next(AgentLoginActivity.class);
		MTHUtil.saveLoginInfo(sp, "zhangwei", "zw123456", "1001", "token");
		more.findViewById(R.id.agent_login_dt).performClick();
		next(AgentInfoActivity.class);
		long elevenDaysAgo = System.currentTimeMillis() - 11L * 24 * 3600 * 1000;
		sp.edit().putString("KEY_PRE_UDATE", new java.text.SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(elevenDaysAgo)).commit();
		more.findViewById(R.id.agent_login_dt).performClick();
		next(AgentLoginActivity.class);
	}

	@Test
	public void webRowOpensTheSiteAndPushRowSwitchesPush() {
		Activity more = more();
		ListView list = (ListView) more.findViewById(R.id.more_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("http://m.home-site.example:3800/", next(AgentWebViewActivity.class).getStringExtra("url"));

		SharedPreferences state = more.getSharedPreferences("PUSH_STATE", Context.MODE_PRIVATE);
		assertEquals("已开启", pushHint(list));
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestSupport.waitUntil(() -> "已关闭".equals(pushHint(list)));
		assertFalse(state.getBoolean("PUSH_STATE_KEY", true));
		assertFalse(MTHApplication.TuisongState);

		Config.USERID = null;
		list.performItemClick(list.getChildAt(1), 1, 1);
		TestSupport.waitUntil(() -> Config.USERID != null);
		assertEquals("已开启", pushHint(list));
		assertTrue(state.getBoolean("PUSH_STATE_KEY", false));
		assertTrue(MTHApplication.TuisongState);
	}
}
