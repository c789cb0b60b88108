package com.ixvito.mth.activity;

import static com.ixvito.mth.TestSupport.waitUntil;
import static com.ixvito.mth.activity.SearchActivityTest.cell;
import static com.ixvito.mth.activity.SearchActivityTest.loadCity;
import static com.ixvito.mth.activity.SearchActivityTest.pick;
import static com.ixvito.mth.activity.SearchActivityTest.rows;
import static com.ixvito.mth.activity.SearchActivityTest.started;
import static com.ixvito.mth.activity.SearchActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.ixvito.mth.R;
import com.ixvito.mth.bean.FavPlaceBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The listings (job 3), their map mode (4), the agent's page (5), around a place (6) and today's (7). */
@RunWith(RobolectricTestRunner.class)
public class ListingsTest {

	static <T extends Activity> T open(Class<T> screen, Intent i, int listId) {
		T a = Robolectric.buildActivity(screen, i).setup().get();
		ListView list = a.findViewById(listId);
		waitUntil(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
		return a;
	}

	static View callout(ViewGroup map, String name) {
		for (int i = 0; i < map.getChildCount(); i++)
			if (((TextView) map.getChildAt(i).findViewById(R.id.callout_estate_name)).getText().toString().equals(name))
				return map.getChildAt(i);
		throw new AssertionError("no callout " + name);
	}

	@Test
	public void listingsPageSortFilterAndOpenARow() {
		loadCity("20");
		SHRentActivity a = open(SHRentActivity.class, new Intent().putExtra("saleType", 1), R.id.shrent_listview);
		ListView list = a.findViewById(R.id.shrent_listview);
		assertEquals("二手房", ((TextView) a.findViewById(R.id.shrent_pagetitle)).getText().toString());
		assertEquals(10, rows(list, R.id.house_item_title).size());
		list.setSelection(9);
		waitUntil(() -> rows(list, R.id.house_item_title).size() == 16);

		a.findViewById(R.id.filter_2).performClick();
		LinearLayout options = a.findViewById(R.id.linearlayout);
		options.getChildAt(1).performClick();
		waitUntil(() -> rows(list, R.id.house_item_title).size() == 10);
		assertEquals(List.of("175万", "210万", "230万"), rows(list, R.id.house_item_price).subList(0, 3));

		a.findViewById(R.id.filter_1).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SearchActivity.FILTER_TYPE_NORMAL, request.getIntExtra("filterType", -1));
		SearchActivity filter = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
		pick(filter, (ListView) filter.findViewById(R.id.search_listview), 4, OptionsActivity.class, 4);
		filter.findViewById(R.id.search_ok_btn).performClick();
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		waitUntil(() -> rows(list, R.id.house_item_title).size() == 2);
		assertEquals(List.of("690万", "860万"), rows(list, R.id.house_item_price));

		tapRow(list, 1);
		Intent detail = started(a, PropDetailActivity.class);
		assertEquals("S103", detail.getStringExtra("propId"));
		assertEquals(1, detail.getIntExtra("saleType", -1));
	}

	@Test
	public void pushAndEstateShortcutStartsAndAnEmptyAnswer() {
		loadCity("20");
		Intent push = new Intent().putExtra("salesType", "R").putExtra("areaId", "5").putExtra("HousesPush", 1);
		SHRentActivity rent = open(SHRentActivity.class, push, R.id.shrent_listview);
		assertEquals(List.of("2800元/月"), rows((ListView) rent.findViewById(R.id.shrent_listview), R.id.house_item_price));
		assertEquals("租房", ((TextView) rent.findViewById(R.id.shrent_pagetitle)).getText().toString());

		Robolectric.buildActivity(SHRentActivity.class, push.putExtra("promoteRentPrice", "8000--1")).setup();
		waitUntil(() -> "很抱歉没有符合条件的房源!".equals(ShadowToast.getTextOfLatestToast()));

		Intent estate = new Intent().putExtra("salesType", 1).putExtra("keyword", "凯旋花园")
				.putExtra("filterType", 0).putExtra("estateFlag", true);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, estate).setup().get();
		SHRentActivity sale = open(SHRentActivity.class, started(search, SHRentActivity.class), R.id.shrent_listview);
		assertEquals(3, rows((ListView) sale.findViewById(R.id.shrent_listview), R.id.house_item_title).size());
	}

	@Test
	public void mapModeShowsTheDistrictsEstatesAndOpensOneEstate() {
		loadCity("20");
		Intent i = new Intent().putExtra("saleType", 1).putExtra("mapMode", true).putExtra("filter_dist_value", "1");
		SHRentActivity a = Robolectric.buildActivity(SHRentActivity.class, i).setup().get();
		MapView map = a.findViewById(R.id.shrent_mapview);
		waitUntil(() -> map.getChildCount() == 3);
		assertEquals(23124700, map.getCenter().getLatitudeE6());
		assertEquals(113361200, map.getCenter().getLongitudeE6());
		View e1 = callout(map, "凯旋花园 3套"), e2 = callout(map, "天河北雅苑 2套");
		// 凯旋花园 lies 0.6 km south and 3.6 km west of 天河's centre, 天河北雅苑 north-east of it.
		FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) e1.getLayoutParams();
		FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) e2.getLayoutParams();
		assertEquals(List.of(18, -112), List.of(p1.topMargin, p1.leftMargin));
		assertTrue(p2.topMargin < p1.topMargin && p2.leftMargin > p1.leftMargin);

		e1.performClick();
		Intent estate = started(a, EstateActivity.class);
		assertEquals("E1", estate.getStringExtra("estateId"));
		EstateActivity e = open(EstateActivity.class, estate, R.id.estate_listview);
		ListView list = e.findViewById(R.id.estate_listview);
		assertEquals("凯旋花园", ((TextView) e.findViewById(R.id.estate_title)).getText().toString());
		assertEquals(List.of("520万", "380万", "860万"), rows(list, R.id.house_item_price));
		tapRow(list, 0);
		assertEquals("S101", started(e, PropDetailActivity.class).getStringExtra("propId"));
	}

	@Test
	public void agentPageSwitchesSaleRentAndFavouriteShowsInFavourites() {
		Intent i = new Intent().putExtra("userID", "1002").putExtra("saleType", 4).putExtra("filter_price_index", "0");
		AgentSHRentActivity a = open(AgentSHRentActivity.class, i, R.id.agent_listview_);
		ListView list = a.findViewById(R.id.agent_listview_);
		assertEquals("李娜 13800001002", ((TextView) a.findViewById(R.id.name_phone)).getText().toString());
		assertEquals("天河北店", ((TextView) a.findViewById(R.id.agent_shopName)).getText().toString());
		assertEquals(3, rows(list, R.id.house_item_title).size());
		a.findViewById(R.id.rent_select_dt).performClick();
		waitUntil(() -> rows(list, R.id.house_item_price).equals(List.of("8800元/月", "6200元/月")));
		tapRow(list, 0);
		assertEquals("R203", started(a, PropDetailActivity.class).getStringExtra("propId"));

		a.findViewById(R.id.fav).performClick();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		FavListActivity fav = Robolectric.buildActivity(FavListActivity.class).setup().get();
		fav.findViewById(R.id.fav_tab3).performClick();
		assertEquals("李娜", cell(fav.FavAgentListView, 0, R.id.agent_name));
		a.findViewById(R.id.fav).performClick();
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aroundASavedPlaceWithDistanceFilterAndSaving() {
		loadCity("20");
		FavPlaceBean place = new FavPlaceBean();
		place.poi = "凯旋花园";
		place.latitude = 23.1195;
		place.longitude = 113.3262;
		AroundActivity a = open(AroundActivity.class, new Intent().putExtra("placeBean", place), R.id.around_listview);
		ListView list = a.findViewById(R.id.around_listview);
		assertEquals(List.of("0米", "0米", "0米"), rows(list, R.id.house_item_distance));

		a.findViewById(R.id.around_distance_btn).performClick();
		((LinearLayout) a.findViewById(R.id.linearlayout)).getChildAt(2).performClick();
		waitUntil(() -> rows(list, R.id.house_item_distance).size() == 6);
		assertEquals("1840米", rows(list, R.id.house_item_distance).get(5));

		a.findViewById(R.id.around_filter_btn).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		SearchActivity filter = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
		pick(filter, (ListView) filter.findViewById(R.id.search_listview), 0, OptionsActivity.class, 5);
		filter.findViewById(R.id.search_ok_btn).performClick();
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		waitUntil(() -> rows(list, R.id.house_item_price).size() == 3);
		assertEquals(List.of("380万", "450万", "310万"), rows(list, R.id.house_item_price));

		a.findViewById(R.id.around_favplace_btn).performClick();
		a.findViewById(R.id.around_favplace_btn).performClick();
		assertEquals("已关注过该地点", ShadowToast.getTextOfLatestToast());
		FavPlaceActivity places = Robolectric.buildActivity(FavPlaceActivity.class).setup().get();
		assertEquals(List.of("凯旋花园"), rows((ListView) places.findViewById(R.id.place_listview), R.id.place_cell_poi));
	}

	@Test
	public void aroundFallsBackToTheLastFixThenTheCityCentre() {
		loadCity("20");
		AroundActivity centre = Robolectric.buildActivity(AroundActivity.class).setup().get();
		assertEquals("广州市中心", ((TextView) centre.findViewById(R.id.around_poi_textview)).getText().toString());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1356);
		fix.setLongitude(113.3398);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AroundActivity here = open(AroundActivity.class, new Intent(), R.id.around_listview);
		assertEquals("我的位置 23.1356,113.3398", ((TextView) here.findViewById(R.id.around_poi_textview)).getText().toString());
		assertEquals("岗顶华景苑 两房 近地铁", cell((ListView) here.findViewById(R.id.around_listview), 0, R.id.house_item_title));
	}

	@Test
	public void todaysListingsTwoCardsARowAndACardOpensTheProperty() {
		TodayActivity a = open(TodayActivity.class, new Intent(), R.id.today_listview);
		ListView list = a.findViewById(R.id.today_listview);
		assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("凯旋花园南向三房 送全屋装修", cell(list, 0, R.id.item_today_title1));
		a.findViewById(R.id.today_tab_1_button).performClick();
		waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		View card = row.findViewById(R.id.item_container2);
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent detail = started(a, PropDetailActivity.class);
		assertEquals("R206", detail.getStringExtra("propId"));
		assertEquals(0, detail.getIntExtra("saleType", -1));
	}
}
