package com.ixvito.mth.activity.agent;

import static com.ixvito.mth.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.TestSupport;
import com.ixvito.mth.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the agent logs in, sees their info, and logs out. */
@RunWith(RobolectricTestRunner.class)
public class AgentLoginTest {

	@Before
	public void reset() throws Exception {
		TestSupport.server(null);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("KEY_PREFERENCE_NAME", Context.MODE_PRIVATE);
	}

	/** Types the account and password and taps login; returns the screen once it has answered or sent nothing. */
	static AgentLoginActivity login(String name, String psw) {
		AgentLoginActivity a = Robolectric.buildActivity(AgentLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.aglogin_name_et)).setText(name);
		((EditText) a.findViewById(R.id.aglogin_psw_et)).setText(psw);
		a.findViewById(R.id.aglogin_login).performClick();
		waitUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	/** Logs in as 张伟 (1001) and opens the info screen the login starts. */
	static AgentInfoActivity loggedInInfo() {
		Intent next = shadowOf(login("zhangwei", "zw123456")).getNextStartedActivity();
		return Robolectric.buildActivity(AgentInfoActivity.class, next).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void goodLoginStoresKeysAndShowsAgentInfo() {
		AgentInfoActivity info = loggedInInfo();
		assertEquals("1001", prefs().getString("KEY_PRE_UID", null));
		assertEquals(32, prefs().getString("KEY_PRE_UTOKEN", "").length());
		assertEquals("zhangwei", prefs().getString("KEY_PRE_UNAME", null));
		assertEquals("张伟", text(info, R.id.aginfo_name));
		assertEquals("专注珠江新城十年，诚信为本", text(info, R.id.aginfo_mood));
		assertEquals("2条", text(info, R.id.aginfo_rentnum));
		assertEquals("3条", text(info, R.id.aginfo_salenum));
		assertEquals("5条", text(info, R.id.aginfo_availablenum));
	}

	@Test
	public void emptyFieldsSendNothingAndWrongPasswordShowsServerMessage() {
		assertTrue(!login(" ", "x").isFinishing());
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login("zhangwei", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		AgentLoginActivity a = login("zhangwei", "wrong");
		assertEquals("登录失败:密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(prefs().getString("KEY_PRE_UID", null));
	}

	@Test
	public void infoWithoutExtraLogsInAgainWithTokenAndLogoutClearsLogin() {
		loggedInInfo();
		AgentInfoActivity info = Robolectric.buildActivity(AgentInfoActivity.class).setup().get();
		waitUntil(() -> text(info, R.id.aginfo_name).length() > 0);
		assertEquals("张伟", text(info, R.id.aginfo_name));
		assertEquals("3条", text(info, R.id.aginfo_salenum));
		info.findViewById(R.id.aginfo_logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出登录？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(info::isFinishing);
		assertNull(prefs().getString("KEY_PRE_UTOKEN", null));
	}

	@Test
	public void webViewLoadsItsUrlAndBackFinishes() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://m.home-site.example:3800/");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals("http://m.home-site.example:3800/", shadowOf((WebView) web.findViewById(R.id.web_view_view)).getLastLoadedUrl());
		web.findViewById(R.id.web_view_back).performClick();
		assertTrue(web.isFinishing());
	}
}
