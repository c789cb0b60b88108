package com.ixvito.mth.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The city data loading and the district and metro pickers, started as SearchActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	private static MTHApplication loadCity(String cityId) {
		Config.CITYID = cityId;
		MTHApplication app = (MTHApplication) RuntimeEnvironment.getApplication();
		app.loadCityInfo(cityId);
		return app;
	}

	private static String cell(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/** Taps row pos of a laid-out list, as a finger would. */
	private static void tapRow(ListView list, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		list.performItemClick(row, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity districtPicker(int areaPos, String subText, int subPos) {
		return Robolectric.buildActivity(SubAreaFilterActivity.class, new Intent().putExtra("area_pos", areaPos)
				.putExtra("subArea_text", subText).putExtra("subArea_pos", subPos)).setup().get();
	}

	@Test
	public void districtPickerReturnsTheTappedSubArea() {
		MTHApplication app = loadCity("20");
		assertArrayEquals(new String[] {"不限", "天河", "越秀", "海珠", "番禺", "白云"}, app.getCityAreasText());
		assertEquals(23144000, app.getGeoPoint("1", "102").getLatitudeE6());
		Activity picker = districtPicker(0, "不限", 0);
		ListView areas = picker.findViewById(R.id.train_line_listview);
		assertEquals(6, areas.getAdapter().getCount());
		assertEquals("全部区域", cell(areas, 0, R.id.line_cell_title));
		assertEquals("天河", cell(areas, 1, R.id.line_cell_title));

		tapRow(areas, 1);
		ListView subs = picker.findViewById(R.id.train_station_listview);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.train_station_board).getVisibility());
		assertEquals(4, subs.getAdapter().getCount());
		assertEquals("天河北", cell(subs, 2, R.id.station_cell_title));
		tapRow(subs, 2);
		ShadowActivity shadow = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(1, shadow.getResultIntent().getIntExtra("selIndex", -1));
		assertEquals(2, shadow.getResultIntent().getIntExtra("subareaIndex", -1));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void districtPickerResetConfirmAndAllAreas() {
		loadCity("20");
		Activity picker = districtPicker(1, "天河北", 2);
		ListView areas = picker.findViewById(R.id.train_line_listview);
		assertEquals("区域", ((TextView) picker.findViewById(R.id.search_title)).getText().toString());
		assertEquals("天河北", cell(areas, 1, R.id.line_cell_value));
		picker.findViewById(R.id.filter_reset).performClick();
		assertEquals("不限", cell(areas, 1, R.id.line_cell_value));
		picker.findViewById(R.id.filter_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("不限", shadowOf(picker).getResultIntent().getStringExtra("LineName"));

		picker = districtPicker(1, "天河北", 2);
		tapRow((ListView) picker.findViewById(R.id.train_line_listview), 0);
		assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("selIndex", -1));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void metroPickerReturnsLineAndStationAndACityWithoutMetroHasNone() {
		loadCity("20");
		Activity picker = Robolectric.buildActivity(TrainFilterActivity.class, new Intent().putExtra("line_init", 0)
				.putExtra("station_text", (String) null).putExtra("station_pos", 0)).setup().get();
		ListView lines = picker.findViewById(R.id.train_line_listview);
		assertEquals(4, lines.getAdapter().getCount());
		assertEquals("3号线", cell(lines, 2, R.id.line_cell_title));
		tapRow(lines, 2);
		ListView stations = picker.findViewById(R.id.train_station_listview);
		assertEquals(8, stations.getAdapter().getCount());
		assertEquals("珠江新城", cell(stations, 5, R.id.station_cell_title));
		tapRow(stations, 5);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("3号线", result.getStringExtra("LineName"));
		assertEquals("3", result.getStringExtra("LineVaule"));
		assertEquals("珠江新城", result.getStringExtra("StationName"));
		assertEquals("3005", result.getStringExtra("StationVaule"));
		assertEquals(2, result.getIntExtra("line_init", -1));
		assertEquals(5, result.getIntExtra("station_pos", -1));

		MTHApplication app = loadCity("756");
		assertNull(app.metroLineText);
		assertEquals("香洲", app.getCityAreasText()[1]);
	}
}
