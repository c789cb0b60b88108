package com.ixvito.mth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.ixvito.mth.activity.HomeActivity;
import com.ixvito.mth.activity.MeActivity;
import com.ixvito.mth.activity.MoreActivity;
import com.ixvito.mth.activity.SearchActivity;
import com.ixvito.mth.activity.TabBarActivity;
import com.ixvito.mth.view.MthAlertDialog;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: the four tabs, the marked tab and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

	/**
	 * Robolectric's ActivityThread has no system context, which the platform's SDK-sandbox check
	 * reads when LocalActivityManager embeds a tab's activity: that check is switched off here (a
	 * limit of the host, not of the app).
	 */
	public static void allowEmbeddedActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** The tab shell started with this intent (null: as after a login). */
	public static TabBarActivity tabs(Intent intent) {
		allowEmbeddedActivities();
		return Robolectric.buildActivity(TabBarActivity.class, intent).setup().get();
	}

	/** The shown tab's activity; Robolectric's getParent() ignores the parent Android attaches. */
	public static Activity current(TabBarActivity tabs) {
		Activity child = tabs.getLocalActivityManager().getCurrentActivity();
		shadowOf(child).setParent(tabs);
		return child;
	}

	static void assertShows(TabBarActivity tabs, int tab, Class<?> screen) {
		assertSame(screen, current(tabs).getClass());
		int[] ids = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
		for (int i = 0; i < 4; i++) {
			android.graphics.drawable.Drawable bg = tabs.findViewById(ids[i]).getBackground();
			if (i == tab)
				assertEquals(R.drawable.background, shadowOf(bg).getCreatedFromResId());
			else
				assertNull(bg);
		}
	}

	@Test
	public void tabsSwitchAndBackAsksBeforeLeaving() {
		TabBarActivity tabs = tabs(null);
		assertShows(tabs, 0, HomeActivity.class);
		assertNotNull(current(tabs).findViewById(R.id.home_today_btn));
		tabs.findViewById(R.id.tab2).performClick();
		assertShows(tabs, 1, SearchActivity.class);
		tabs.findViewById(R.id.tab3).performClick();
		assertShows(tabs, 2, MeActivity.class);
		tabs.findViewById(R.id.tab4).performClick();
		assertShows(tabs, 3, MoreActivity.class);
		assertNotNull(current(tabs).findViewById(R.id.more_listview));

		// back from inside a tab: the dialog; cancel keeps the tabs, "don't ask again" + OK leaves
		current(tabs).onBackPressed();
		MthAlertDialog dialog = (MthAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.cancelButton.performClick();
		assertFalse(tabs.isFinishing());
		tabs.onBackPressed();
		dialog = (MthAlertDialog) ShadowDialog.getLatestDialog();
		dialog.checkBox.setChecked(true);
		dialog.okButton.performClick();
		assertTrue(tabs.isFinishing());
		assertTrue(tabs.getSharedPreferences("KEY_PREFERENCE_NAME", Context.MODE_PRIVATE).getBoolean("KEY_PREFERENCE_EXIT", false));

		TabBarActivity again = tabs(null);
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void okWithoutTheBoxAsksAgainNextTime() {
		TabBarActivity tabs = tabs(null);
		tabs.onBackPressed();
		((MthAlertDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		assertTrue(tabs.isFinishing());
		TabBarActivity again = tabs(null);
		again.onBackPressed();
		assertFalse(again.isFinishing());
		Dialog latest = ShadowDialog.getLatestDialog();
		assertTrue(latest instanceof MthAlertDialog && latest.isShowing());
	}
}
