/*
 * Robolectric tests run registration and the password reset through the screens' buttons, waiting
 * each time for the toast that answers. The verification code is never delivered: getCode reads
 * the code the server recorded for the mobile number and types it in, and the test then checks the
 * server's users for the new password. The agent-side runner is used so the https requests load
 * org.apache.http from httpcomponents, with Conscrypt off.
 */
package com.ixvito.mth.activity;

import static com.ixvito.mth.TestSupport.server;
import static com.ixvito.mth.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.ixvito.mth.R;
import com.ixvito.mth.activity.agent.AgentSideTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Registration and the forgotten password (over https), with the SMS code read from the stand-in server. */
@RunWith(AgentSideTest.HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UserAccountTest {
	/**
	 * Runs after every test, failed ones included, so a registered user or changed password does
	 * not reach the next test.
	 */
	@After
	public void resetServer() throws Exception {
		server(null); // users and passwords back as the data files give them
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the screen's answer toast. */
	private static String click(Activity a, int id) {
		// Clearing the last toast makes the wait below see only the answer to this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for a code from the screen's button; returns the code the server made (no SMS gateway). */
	private static String getCode(Activity a, String mobile) throws Exception {
		// The toast and the button's new text together show the code was requested and the
		// countdown began.
		assertEquals("验证码已发送", click(a, R.id.vercode_btn));
		assertTrue(((Button) a.findViewById(R.id.vercode_btn)).getText().toString().startsWith("重新获取"));
		// Pulls the digits after "mobile":" out of single-line JSON, e.g. {"13800000005":"482913"}
		// gives "482913"; if the number is absent, replaceAll returns the whole string and the
		// later step fails.
		return server("codes").replaceAll(".*\"" + mobile + "\":\"(\\d+)\".*", "$1");
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		Activity reg = Robolectric.buildActivity(UserRegisterActivty.class).setup().get();
		type(reg, R.id.aglogin_name_et, "13800000005");
		type(reg, R.id.aglogin_psw_et, "secret5");
		type(reg, R.id.verification_code_bg_et, getCode(reg, "13800000005"));
		// The success toast is matched exactly, colon included.
		assertEquals("注册成功:", click(reg, R.id.aglogin_login));
		assertTrue(server("users").contains("\"13800000005\":\"secret5\""));
	}

	@Test
	public void registerRefusesEmptyFields() {
		Activity reg = Robolectric.buildActivity(UserRegisterActivty.class).setup().get();
		assertEquals("请输入手机号", click(reg, R.id.aglogin_login));
		// The code button checks the mobile field first, the same as the register button.
		assertEquals("请输入手机号", click(reg, R.id.vercode_btn));
		type(reg, R.id.aglogin_name_et, "13800000006");
		// With the mobile filled, the password is the next field refused.
		assertEquals("请输入密码", click(reg, R.id.aglogin_login));
	}

	@Test
	public void findPasswordVerifiesTheCodeThenSetsTheNewPassword() throws Exception {
		Activity find = Robolectric.buildActivity(UserFindPsw.class).setup().get();
		type(find, R.id.input_moblie_ev, "13900000002");
		type(find, R.id.checkcode_ev, getCode(find, "13900000002"));
		assertEquals("验证成功", click(find, R.id.aglogin_login));
		Intent started = shadowOf(find).getNextStartedActivity();
		assertEquals(UserChangePsw.class.getName(), started.getComponent().getClassName());
		// The change screen is built from the intent the find screen started, so it gets whatever
		// that screen passed on.
		Activity change = Robolectric.buildActivity(UserChangePsw.class, started).setup().get();
		type(change, R.id.input_pass_ev, "newpw22");
		type(change, R.id.pass_con_ev, "newpw2");
		// The two password fields differ by one character, so the screen refuses before any
		// request.
		assertEquals("两次输入密码的密码不相同", click(change, R.id.aglogin_login));
		type(change, R.id.pass_con_ev, "newpw22");
		// The screen's answer here is exactly the toast "1".
		assertEquals("1", click(change, R.id.aglogin_login));
		assertTrue(server("users").contains("\"13900000002\":\"newpw22\""));
	}
}
