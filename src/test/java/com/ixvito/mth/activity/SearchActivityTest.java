/*
 * Robolectric tests drive the search screen: choices are made on its filter rows through picker
 * screens and handed back, then the listings it opens, the history it keeps and the reset are
 * checked. The static helpers read cells by building row views from an adapter, tap rows with the
 * main looper drained on both sides, and replay a picker's result into its caller. The agent test
 * follows the recommendation grid, then a search by mobile number that ends in a list, a single
 * agent or a failure toast, then the agent history. Each test first loads a city's data so the
 * filter rows have districts to offer.
 */
package com.ixvito.mth.activity;

import static com.ixvito.mth.TestSupport.waitUntil;
import static com.ixvito.mth.activity.PropDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.StartTest;
import com.ixvito.mth.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The search tab and the agent search; helpers for the listings' tests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes for the history rows
public class SearchActivityTest {

	/**
	 * Config's fields are static and outlive any one activity, so each test sets the city and
	 * clears LOUPAN itself before building a screen.
	 */
	static void loadCity(String cityId) {
		Config.CITYID = cityId;
		Config.LOUPAN = null;
		((MTHApplication) RuntimeEnvironment.getApplication()).loadCityInfo(cityId);
	}

	/**
	 * Asks the adapter for a fresh view (no convertView), so rows that are not laid out on screen
	 * can be read too; a wrong id gives a NullPointerException or ClassCastException, not a failed
	 * assertion.
	 */
	static String cell(AbsListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Leaves out only as many trailing rows as the list has footers, and starts at 0, so any
	 * header row would be read as data.
	 */
	static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.add(cell(list, i, id));
		return out;
	}

	/**
	 * Idling first lets posted adapter updates settle, so the view built for pos matches the
	 * current data; idling after runs whatever the click handler posted before the caller asserts.
	 */
	static void tapRow(AbsListView list, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The third row of a history list shows its last line inside the height onResume gives the list. */
	static void showsThreeRows(ListView history) {
		// Drains the looper so layout runs and the list's children exist; with fewer than three
		// visible rows getChildAt(2) is null and the test fails with a NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup third = (ViewGroup) history.getChildAt(2);
		// The row's top plus its last child's bottom (relative to the row) is the bottom of the
		// last line in list coordinates.
		assertTrue(third.getTop() + third.getChildAt(third.getChildCount() - 1).getBottom() <= history.getHeight());
	}

	static Intent started(Activity a, Class<?> screen) {
		// Pops the next started intent from the shadow's queue, so each call consumes one start;
		// with none queued this throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Taps row pos of the caller's list, then the picker's rows (its lists in order), and hands its answer back. */
	static void pick(Activity caller, int listId, int pos, Class<? extends Activity> picker, int... taps) {
		tapRow((ListView) caller.findViewById(listId), pos);
		// The request must be kept, because receiveResult matches the result back to it.
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(picker.getName(), request.getComponent().getClassName());
		// The picker is built with the request intent so it sees the extras the caller sent.
		Activity p = Robolectric.buildActivity(picker, request).setup().get();
		// OptionsActivity has one list and every tap goes to it; any other picker sends tap i to
		// lists[i + 1], so pick(..., SubAreaFilterActivity.class, 1, 0) taps row 1 of
		// train_line_listview, then row 0 of train_station_listview.
		int[] lists = { R.id.option_listview, R.id.train_line_listview, R.id.train_station_listview };
		for (int i = 0; i < taps.length; i++)
			tapRow((ListView) p.findViewById(lists[picker == OptionsActivity.class ? 0 : i + 1]), taps[i]);
		// Delivers the picker's result code and data to the caller's onActivityResult, as a
		// finished picker would.
		shadowOf(caller).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void searchOpensListingsForTheChoicesStoresHistoryAndResets() {
		loadCity("20");
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity a = c.get();
		ListView list = a.findViewById(R.id.search_listview);
		// Row 0 is the district row; taps 1 then 0 make it read "天河 不限", as the assertion further
		// down checks.
		pick(a, R.id.search_listview, 0, SubAreaFilterActivity.class, 1, 0);
		pick(a, R.id.search_listview, 2, OptionsActivity.class, 5);
		// The pick from search_listview2 comes only after this toggle is clicked.
		a.findViewById(R.id.stretch_shrink_dt).performClick();
		pick(a, R.id.search_listview2, 0, OptionsActivity.class, 2);
		assertEquals(List.of("天河 不限", "不限", "300-500万", "不限", "不限"), rows(list, R.id.search_cell_value));
		assertEquals("南", cell((ListView) a.findViewById(R.id.search_listview2), 0, R.id.search_cell_value));
		((EditText) a.findViewById(R.id.search_edittext)).setText("雅苑");
		a.findViewById(R.id.search_search_btn).performClick();
		SHRentActivity listings = ListingsTest.open(SHRentActivity.class, started(a, SHRentActivity.class), R.id.shrent_listview);
		assertEquals(List.of("天河北雅苑 实用三房 近体育中心"), rows(listings.findViewById(R.id.shrent_listview), R.id.house_item_title));

		// Three confirmations of the same choices; the history below then holds exactly three
		// rows.
		for (int i = 0; i < 3; i++)
			a.findViewById(R.id.search_ok_btn).performClick();
		// Pausing and resuming makes onResume rebuild the history list and give it its height.
		c.pause().resume();
		ListView history = a.findViewById(R.id.search_history_listview);
		showsThreeRows(history);
		assertEquals(3, history.getAdapter().getCount());
		assertEquals("区域 天河|板块 不限|关键词 雅苑", cell(history, 0, R.id.textview1));
		assertTrue(cell(history, 0, R.id.textview2).startsWith("地铁 不限|价格 300-500万|面积 不限|户型 不限|朝向 南"));
		tapRow(history, 0);
		Intent replay = started(a, SHRentActivity.class);
		// The replayed intent carries its choices as extras: district "1", price "300-500" and
		// orientation "2".
		assertEquals(List.of("1", "300-500", "2"), List.of(replay.getStringExtra("filter_dist_value"),
				replay.getStringExtra("filter_price_value"), replay.getStringExtra("orientationID")));

		a.findViewById(R.id.search_reset_btn).performClick();
		assertEquals(List.of("不限", "不限", "不限", "不限", "不限"), rows(list, R.id.search_cell_value));
		assertEquals("", text(a, R.id.search_edittext));

		a.findViewById(R.id.search_search_btn).performClick(); // the last keyword is now none
		// The history intent, captured before the reset, must still give the same listing after
		// it, so it carries every choice itself.
		SHRentActivity replayed = ListingsTest.open(SHRentActivity.class, replay, R.id.shrent_listview);
		ListingsTest.filter(replayed, R.id.filter_1, 3, 0); // 面积 不限 again: no change
		waitUntil(() -> rows(replayed.findViewById(R.id.shrent_listview), R.id.house_item_title).equals(List.of("天河北雅苑 实用三房 近体育中心")));
	}

	@Test
	public void aCityChangeOnTheHomeTabLeavesTheNewCityOnTheSearchTab() {
		TabBarActivity tabs = StartTest.tabs(null);
		tabs.findViewById(R.id.tab2).performClick();
		pick(StartTest.current(tabs), R.id.search_listview, 0, SubAreaFilterActivity.class, 5, 1); // 白云
		tabs.findViewById(R.id.tab1).performClick();
		Activity home = StartTest.current(tabs);
		home.findViewById(R.id.city_select_btn).performClick();
		home.findViewById(R.id.Button03).performClick(); // 珠海: three districts, no metro
		tabs.findViewById(R.id.tab2).performClick();
		ListView list = StartTest.current(tabs).findViewById(R.id.search_listview);
		// After the city change the district row is back to unrestricted.
		assertEquals("不限", cell(list, 0, R.id.search_cell_value));
		// Row 1 is the metro row; in a city without metro tapping it shows a toast instead of
		// opening a picker.
		tapRow(list, 1);
		assertEquals("该城市暂未开通地铁", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agentSearchRecommendationsAndHistory() {
		loadCity("20");
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity a = c.get();
		// Switches to the agent tab, which loads the recommendations asynchronously.
		a.findViewById(R.id.search_tab_agent).performClick();
		AbsListView grid = a.findViewById(R.id.recommend_gridview);
		waitUntil(() -> grid.getAdapter().getCount() == 6);
		assertEquals("张伟", cell(grid, 0, R.id.agent_name));
		// Comparing child i with child i + 3 treats the grid as three columns.
		for (int i = 0; i + 3 < grid.getChildCount(); i++) // a cell's last line is not under the next row
			assertTrue(grid.getChildAt(i).getBottom() <= grid.getChildAt(i + 3).getTop());
		tapRow(grid, 0);
		assertEquals("1001", started(a, AgentSHRentActivity.class).getStringExtra("userID"));

		EditText edit = a.findViewById(R.id.search_edittext);
		ListView found = a.findViewById(R.id.agent_listview);
		// A partial number matches several agents and shows them as a list of seven rows.
		edit.setText("1380000100");
		a.findViewById(R.id.search_search_btn).performClick();
		waitUntil(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(7, found.getAdapter().getCount());
		assertEquals("李娜", cell(found, 1, R.id.textview1));
		tapRow(found, 1);
		assertEquals("1002", started(a, AgentSHRentActivity.class).getStringExtra("userID"));

		// A full number matching one agent opens that agent directly, with no list.
		edit.setText("13800001003");
		a.findViewById(R.id.search_search_btn).performClick();
		// The search answers asynchronously, so the test waits for the start before popping it.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("1003", started(a, AgentSHRentActivity.class).getStringExtra("userID"));

		edit.setText("没有这个人");
		a.findViewById(R.id.search_search_btn).performClick();
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("查找失败"));
		c.pause().resume();
		ListView history = a.findViewById(R.id.angent_history_listview);
		showsThreeRows(history);
		assertEquals(3, history.getAdapter().getCount());
		// containsAll ignores the order in which the history lists the three searches.
		assertTrue(rows(history, R.id.textview1).containsAll(List.of("没有这个人", "13800001003", "1380000100")));
		// Back on the screen, a tap before the reload has answered opens the agent the grid shows.
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
		c.pause().resume();
		// The click goes straight to the grid with no looper idle, against the data it held before
		// the pause.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("1001", started(a, AgentSHRentActivity.class).getStringExtra("userID"));
	}
}
