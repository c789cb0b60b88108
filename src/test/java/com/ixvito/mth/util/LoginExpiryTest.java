package com.ixvito.mth.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Agent logins last ten days, user logins thirty. */
@RunWith(RobolectricTestRunner.class)
public class LoginExpiryTest {

	private static String daysAgo(int days) {
		return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	public void agentLoginExpiresAfterTenDaysAndUserLoginAfterThirty() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
		assertTrue(MTHUtil.checkLoginExpired(prefs));
		assertTrue(MTHUtil.checkUserLoginExpired(prefs));

		MTHUtil.saveLoginInfo(prefs, "agent", "psw", "1", "token");
		MTHUtil.saveUserLoginInfo(prefs, "user", "psw", "2", "token");
		assertFalse(MTHUtil.checkLoginExpired(prefs));
		assertFalse(MTHUtil.checkUserLoginExpired(prefs));

		prefs.edit().putString("KEY_PRE_UDATE", daysAgo(11)).putString("USER_KEY_PRE_UDATE", daysAgo(11)).commit();
		assertTrue(MTHUtil.checkLoginExpired(prefs));
		assertFalse(MTHUtil.checkUserLoginExpired(prefs));

		prefs.edit().putString("USER_KEY_PRE_UDATE", daysAgo(31)).commit();
		assertTrue(MTHUtil.checkUserLoginExpired(prefs));

		MTHUtil.saveLoginInfo(prefs, "agent", "psw", "1", "token");
		MTHUtil.clearLoginInfo(prefs);
		assertTrue(MTHUtil.checkLoginExpired(prefs));
	}
}
