package com.ixvito.mth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.ixvito.mth.activity.TabBarActivity;
import com.ixvito.mth.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the first start through the guide, a later start, and the push bind. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	public static Intent next(Class<?> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A finger put down and lifted after moving dx pixels. */
	static void drag(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 + dx * i / 10, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 300 + dx, 200, 0));
	}

	@Test
	public void firstStartShowsTheGuideThenTheTabsAndBindsPush() {
		Config.USERID = Config.CHENNELID = Config.APPID = null;
		Activity welcom = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		TestSupport.waitUntil(() -> Config.USERID != null);
		assertTrue(welcom.isFinishing());
		android.content.SharedPreferences ids = welcom.getSharedPreferences(PushManager.PREFS, Context.MODE_PRIVATE);
		assertEquals(ids.getString("user_id", null), Config.USERID);
		assertEquals(ids.getString("channel_id", null), Config.CHENNELID);
		assertEquals(ids.getString("appid", null), Config.APPID);

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next(GuideActivity.class)).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.image_pager);
		for (int page = 1; page < 6; page++) {
			drag(pager, -250);
			assertEquals(page, pager.getCurrentItem());
		}
		drag(pager, 0);
		assertTrue(guide.isFinishing());
		assertTrue(guide.getSharedPreferences("KEY_PREFERENCE_NAME", Context.MODE_PRIVATE).getBoolean("KEY_PER_GUIDE_SHOWEN", false));
		next(TabBarActivity.class);

		Robolectric.buildActivity(WelcomActivity.class).setup();
		next(TabBarActivity.class);
	}

	@Test
	public void onlyATapOnTheLastGuidePageLeavesIt() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.image_pager);
		drag(pager, 0);
		pager.setCurrentItem(5);
		drag(pager, 20);
		assertFalse(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}
}
