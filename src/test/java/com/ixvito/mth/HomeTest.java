package com.ixvito.mth;

import static com.ixvito.mth.StartTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.ixvito.mth.activity.AroundActivity;
import com.ixvito.mth.activity.GrpouonActivity;
import com.ixvito.mth.activity.SHRentActivity;
import com.ixvito.mth.activity.TodayActivity;
import com.ixvito.mth.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the home tab's city panel and buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void cityPanelLoadsTheChosenCityAndButtonsOpenTheListings() {
		Activity home = TabBarTest.current(TabBarTest.tabs(null));
		MTHApplication app = (MTHApplication) home.getApplication();
		SharedPreferences sp = home.getSharedPreferences("KEY_PREFERENCE_NAME", Context.MODE_PRIVATE);
		Button city = (Button) home.findViewById(R.id.city_select_btn);
		assertEquals("广州", city.getText().toString());
		assertEquals("20", sp.getString("KEY_PRE_CITYID", null));
		assertEquals("20", Config.CITYID);
		assertEquals("天河", app.getCityAreasText()[1]);
		assertTrue(app.metroLineText.contains("3号线"));

		city.performClick();
		View pannel = home.findViewById(R.id.city_pannel);
		assertTrue(pannel.isShown());
		int[] buttons = { R.id.Button00, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05, R.id.Button06 };
		String[] names = new String[7];
		for (int i = 0; i < 7; i++)
			names[i] = ((Button) home.findViewById(buttons[i])).getText().toString();
		assertArrayEquals(new String[] { "广州", "东莞", "佛山", "珠海", "中山", "南京", "成都" }, names);
		home.findViewById(R.id.Button01).performClick();
		assertFalse(pannel.isShown());
		assertEquals("东莞", city.getText().toString());
		assertEquals("769", sp.getString("KEY_PRE_CITYID", null));
		assertEquals("东莞", sp.getString("KEY_PRE_CITYNAME", null));
		assertEquals("769", Config.CITYID);
		assertEquals("东莞", app.mCityInfo.cityName);
		assertEquals("莞城", app.getCityAreasText()[1]);
		assertTrue(app.metroLineText.contains("2号线"));

		city.performClick();
		home.findViewById(R.id.Button03).performClick();
		assertEquals("756", Config.CITYID);
		assertEquals("香洲", app.getCityAreasText()[1]);
		assertNull(app.metroLineText);

		// a later start keeps the chosen city
		Activity later = TabBarTest.current(TabBarTest.tabs(null));
		assertEquals("珠海", ((Button) later.findViewById(R.id.city_select_btn)).getText().toString());

		home.findViewById(R.id.home_today_btn).performClick();
		next(TodayActivity.class);
		home.findViewById(R.id.home_new_btn).performClick();
		next(GrpouonActivity.class);
		home.findViewById(R.id.home_sh_btn).performClick();
		assertEquals(1, next(SHRentActivity.class).getIntExtra("saleType", -1));
		home.findViewById(R.id.home_rent_btn).performClick();
		assertEquals(0, next(SHRentActivity.class).getIntExtra("saleType", -1));
		home.findViewById(R.id.home_ar_btn).performClick();
		next(AroundActivity.class);
		home.findViewById(R.id.home_map_btn).performClick();
		assertTrue(next(SHRentActivity.class).getBooleanExtra("mapMode", false));
	}
}
