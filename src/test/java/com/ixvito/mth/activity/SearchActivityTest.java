package com.ixvito.mth.activity;

import static com.ixvito.mth.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.util.Config;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The search tab (job 1) and the agent search (job 2). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	static void loadCity(String cityId) {
		Config.CITYID = cityId;
		Config.LOUPAN = null;
		((MTHApplication) RuntimeEnvironment.getApplication()).loadCityInfo(cityId);
	}

	static String cell(android.widget.AbsListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	static void tapRow(ListView list, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Taps row pos of the caller's list, taps the picker's rows as given (lists in order), hands its answer back. */
	static void pick(Activity caller, ListView list, int pos, Class<? extends Activity> picker, int... taps) {
		tapRow(list, pos);
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(picker.getName(), request.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(picker, request).setup().get();
		int[] lists = { R.id.option_listview, R.id.train_line_listview, R.id.train_station_listview };
		for (int i = 0; i < taps.length; i++)
			tapRow((ListView) p.findViewById(lists[picker == OptionsActivity.class ? 0 : i + 1]), taps[i]);
		shadowOf(caller).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.add(cell(list, i, id));
		return out;
	}

	@Test
	public void searchOpensListingsForTheChoicesStoresHistoryAndResets() {
		loadCity("20");
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity a = c.get();
		ListView list = a.findViewById(R.id.search_listview);
		pick(a, list, 0, SubAreaFilterActivity.class, 1, 0);
		pick(a, list, 2, OptionsActivity.class, 5);
		a.findViewById(R.id.stretch_shrink_dt).performClick();
		pick(a, (ListView) a.findViewById(R.id.search_listview2), 0, OptionsActivity.class, 2);
		assertEquals("天河 不限", cell(list, 0, R.id.search_cell_value));
		assertEquals("300-500万", cell(list, 2, R.id.search_cell_value));
		assertEquals("南", cell((ListView) a.findViewById(R.id.search_listview2), 0, R.id.search_cell_value));
		((EditText) a.findViewById(R.id.search_edittext)).setText("雅苑");
		a.findViewById(R.id.search_search_btn).performClick();

		Intent search = started(a, SHRentActivity.class);
		SHRentActivity listings = Robolectric.buildActivity(SHRentActivity.class, search).setup().get();
		ListView result = listings.findViewById(R.id.shrent_listview);
		waitUntil(() -> result.getAdapter().getCount() > 1);
		assertEquals(List.of("天河北雅苑 实用三房 近体育中心"), rows(result, R.id.house_item_title));

		for (int i = 0; i < 3; i++)
			a.findViewById(R.id.search_ok_btn).performClick();
		c.pause().resume();
		ListView history = a.findViewById(R.id.search_history_listview);
		assertEquals(3, history.getAdapter().getCount());
		assertTrue(cell(history, 0, R.id.textview1).startsWith("区域 天河|板块 不限|关键词 雅苑"));
		assertTrue(cell(history, 0, R.id.textview2).contains("价格 300-500万|面积 不限|户型 不限|朝向 南"));
		tapRow(history, 0);
		Intent replay = started(a, SHRentActivity.class);
		assertEquals("300-500", replay.getStringExtra("filter_price_value"));
		assertEquals("1", replay.getStringExtra("filter_dist_value"));

		a.findViewById(R.id.search_reset_btn).performClick();
		assertEquals(List.of("不限", "不限", "不限", "不限", "不限"), rows(list, R.id.search_cell_value));
		assertEquals("", ((EditText) a.findViewById(R.id.search_edittext)).getText().toString());
	}

	@Test
	public void metroRowSaysTheCityHasNoMetro() {
		loadCity("756");
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		tapRow((ListView) a.findViewById(R.id.search_listview), 1);
		assertEquals("该城市暂未开通地铁", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agentSearchRecommendationsAndHistory() {
		loadCity("20");
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity a = c.get();
		a.findViewById(R.id.search_tab_agent).performClick();
		android.widget.GridView grid = a.findViewById(R.id.recommend_gridview);
		waitUntil(() -> grid.getAdapter().getCount() == 6 && a.recomDataArray.size() > 0);
		assertEquals("张伟", cell(grid, 0, R.id.agent_name));
		grid.performItemClick(null, 0, 0);
		assertEquals("1001", started(a, AgentSHRentActivity.class).getStringExtra("userID"));

		EditText edit = a.findViewById(R.id.search_edittext);
		ListView found = a.findViewById(R.id.agent_listview);
		edit.setText("1380000100");
		a.findViewById(R.id.search_search_btn).performClick();
		waitUntil(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(7, found.getAdapter().getCount());
		assertEquals("李娜", cell(found, 1, R.id.textview1));
		tapRow(found, 1);
		assertEquals("1002", started(a, AgentSHRentActivity.class).getStringExtra("userID"));

		edit.setText("13800001003");
		a.findViewById(R.id.search_search_btn).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("1003", started(a, AgentSHRentActivity.class).getStringExtra("userID"));

		edit.setText("没有这个人");
		a.findViewById(R.id.search_search_btn).performClick();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("查找失败"));

		c.pause().resume();
		ListView history = a.findViewById(R.id.angent_history_listview);
		assertEquals(3, history.getAdapter().getCount());
		assertTrue(rows(history, R.id.textview1).contains("没有这个人"));
	}
}
