/*
 * Robolectric tests of SubAreaFilterActivity and TrainFilterActivity, each built with the extras
 * SearchActivity passes: the position and text of the current choice. Before each test, city 20's
 * data is loaded into the application, and it decides which rows the pickers list. Rows are read
 * with SearchActivityTest.cell and tapped through tapRow. Each picker's answer is read from the
 * result code and intent that Robolectric records when the picker sets its result.
 */
package com.ixvito.mth.activity;

import static com.ixvito.mth.activity.SearchActivityTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The district and metro pickers on Guangzhou's city data, started as SearchActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@Before
	public void loadGuangzhou() {
		// Config.CITYID is static, so every test sets it afresh before the city data loads.
		Config.CITYID = "20";
		((MTHApplication) RuntimeEnvironment.getApplication()).loadCityInfo("20");
	}

	/** Taps row pos of a laid-out list, as a finger would. */
	private static void tapRow(Activity a, int list, int pos) {
		// Idling first lets the list lay out its children. pos minus the first visible position
		// turns the adapter position into a child index, so with row 0 at the top, pos 5 taps
		// child 5. The second idle runs work the tap posted, such as setting the result and
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = a.findViewById(list);
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity districtPicker(int areaPos, String subText, int subPos) {
		// area_pos picks the district; subArea_text and subArea_pos are the earlier sub-area
		// choice, which row 1 displays.
		return Robolectric.buildActivity(SubAreaFilterActivity.class, new Intent().putExtra("area_pos", areaPos)
				.putExtra("subArea_text", subText).putExtra("subArea_pos", subPos)).setup().get();
	}

	@Test
	public void districtPickerResetConfirmAndAllAreas() {
		Activity picker = districtPicker(1, "天河北", 2);
		assertEquals("天河北", cell(picker.findViewById(R.id.train_line_listview), 1, R.id.line_cell_value));
		// Reset puts the reset value back into row 1, and confirm returns RESULT_OK with that
		// value as LineName.
		picker.findViewById(R.id.filter_reset).performClick();
		assertEquals("不限", cell(picker.findViewById(R.id.train_line_listview), 1, R.id.line_cell_value));
		picker.findViewById(R.id.filter_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("不限", shadowOf(picker).getResultIntent().getStringExtra("LineName"));

		picker = districtPicker(1, "天河北", 2);
		// Tapping row 0 returns its index as selIndex and closes the picker without a confirm.
		tapRow(picker, R.id.train_line_listview, 0);
		assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("selIndex", -1));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void metroPickerReturnsTheLineAndStation() {
		// line_init 0 with no station text opens with nothing chosen; the line list has four rows.
		Activity picker = Robolectric.buildActivity(TrainFilterActivity.class, new Intent().putExtra("line_init", 0)
				.putExtra("station_text", (String) null).putExtra("station_pos", 0)).setup().get();
		assertEquals(4, ((ListView) picker.findViewById(R.id.train_line_listview)).getCount());
		assertEquals("3号线", cell(picker.findViewById(R.id.train_line_listview), 2, R.id.line_cell_title));
		// Tapping line row 2 fills the station list for that line, eight stations here.
		tapRow(picker, R.id.train_line_listview, 2);
		assertEquals(8, ((ListView) picker.findViewById(R.id.train_station_listview)).getCount());
		assertEquals("珠江新城", cell(picker.findViewById(R.id.train_station_listview), 5, R.id.station_cell_title));
		tapRow(picker, R.id.train_station_listview, 5);
		Intent r = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("3号线 3 珠江新城 3005 2 5", r.getStringExtra("LineName") + " " + r.getStringExtra("LineVaule") + " "
				+ r.getStringExtra("StationName") + " " + r.getStringExtra("StationVaule") + " "
				+ r.getIntExtra("line_init", -1) + " " + r.getIntExtra("station_pos", -1));
		// Opened again with that pick, as SearchActivity does, OK keeps it.
		picker = Robolectric.buildActivity(TrainFilterActivity.class, new Intent().putExtra("line_init", 2)
				.putExtra("station_text", "珠江新城").putExtra("station_pos", 5)).setup().get();
		// Reopened with the positions returned above, confirm without a tap returns the same six
		// values.
		picker.findViewById(R.id.filter_confirm).performClick();
		r = shadowOf(picker).getResultIntent();
		assertEquals("3号线 3 珠江新城 3005 2 5", r.getStringExtra("LineName") + " " + r.getStringExtra("LineVaule") + " "
				+ r.getStringExtra("StationName") + " " + r.getStringExtra("StationVaule") + " "
				+ r.getIntExtra("line_init", -1) + " " + r.getIntExtra("station_pos", -1));
	}
}
