/*
 * Drives the listing screens, their map mode, an agent's page, listings around a place and today's
 * listings. Each screen is built from an intent and read through the row helpers from
 * SearchActivityTest. open waits for a first page of rows. dropDown and filter are the two ways of
 * narrowing a list: a drop-down inside the screen, or a round trip through SearchActivity whose
 * result is fed back to the screen. City IDs are put in place through loadCity or the stored
 * KEY_PRE_CITYID before a screen is opened.
 */
package com.ixvito.mth.activity;

import static com.ixvito.mth.TestSupport.waitUntil;
import static com.ixvito.mth.activity.PropDetailActivityTest.text;
import static com.ixvito.mth.activity.SearchActivityTest.cell;
import static com.ixvito.mth.activity.SearchActivityTest.loadCity;
import static com.ixvito.mth.activity.SearchActivityTest.pick;
import static com.ixvito.mth.activity.SearchActivityTest.rows;
import static com.ixvito.mth.activity.SearchActivityTest.started;
import static com.ixvito.mth.activity.SearchActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.bean.FavPlaceBean;
import com.ixvito.mth.bean.ListPropBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The listings, their map mode, the agent's page, around a place and today's. */
@RunWith(RobolectricTestRunner.class)
public class ListingsTest {

	static <T extends Activity> T open(Class<T> screen, Intent i, int listId) {
		T a = Robolectric.buildActivity(screen, i).setup().get();
		ListView list = a.findViewById(listId);
		// A count above the footer count means at least one data row has arrived. An answer with
		// no rows never meets this, so the wait ends with a timeout after 15 s.
		waitUntil(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
		return a;
	}

	/** Picks option pos of the FilterView2 drop-down that button opens. */
	static void dropDown(Activity a, int button, int pos) {
		// The button opens the drop-down, whose options are the children of R.id.linearlayout; pos
		// is a child index.
		a.findViewById(button).performClick();
		((ViewGroup) a.findViewById(R.id.linearlayout)).getChildAt(pos).performClick();
	}

	/** Opens the search screen through button, picks the row's option there and hands the filter back. */
	static void filter(Activity a, int button, int row, int option) {
		a.findViewById(button).performClick();
		// The button starts SearchActivity for a result. If it started nothing that way, the
		// returned value is null and .intent throws.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
		pick(search, R.id.search_listview, row, OptionsActivity.class, option);
		search.findViewById(R.id.search_ok_btn).performClick();
		// receiveResult hands the search screen's result intent to the listing's onActivityResult
		// with RESULT_OK, as a real return would.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
	}

	@Test
	public void listingsPageSortFilterAndOpenARow() {
		loadCity("20");
		SHRentActivity a = open(SHRentActivity.class, new Intent().putExtra("saleType", 1), R.id.shrent_listview);
		ListView list = a.findViewById(R.id.shrent_listview);
		assertEquals("二手房", text(a, R.id.shrent_pagetitle));
		// The first page has 10 rows; selecting the last row loads the next page, which brings the
		// list to 16.
		assertEquals(10, rows(list, R.id.house_item_title).size());
		list.setSelection(9);
		waitUntil(() -> rows(list, R.id.house_item_title).size() == 16);

		dropDown(a, R.id.filter_2, 1);
		// A new sort starts the list over from its first page of 10 rows, ordered by price
		// ascending.
		waitUntil(() -> rows(list, R.id.house_item_title).size() == 10);
		assertEquals(List.of("175万", "210万", "230万"), rows(list, R.id.house_item_price).subList(0, 3));
		// Filter row 4, option 4, leaves only the two listings asserted below.
		filter(a, R.id.filter_1, 4, 4);
		waitUntil(() -> rows(list, R.id.house_item_price).equals(List.of("690万", "860万")));
		tapRow(list, 1);
		Intent detail = started(a, PropDetailActivity.class);
		assertEquals(List.of("S103", 1), List.of(detail.getStringExtra("propId"), detail.getIntExtra("saleType", -1)));
	}

	@Test
	public void pushAndEstateShortcutStartsAndAnEmptyAnswer() {
		loadCity("20");
		// A push-style start passes salesType as the string "R" along with an area, and shows one
		// rent listing under the rent title.
		Intent push = new Intent().putExtra("salesType", "R").putExtra("areaId", "5").putExtra("HousesPush", 1);
		SHRentActivity rent = open(SHRentActivity.class, push, R.id.shrent_listview);
		assertEquals(List.of("2800元/月"), rows(rent.findViewById(R.id.shrent_listview), R.id.house_item_price));
		assertEquals("租房", text(rent, R.id.shrent_pagetitle));
		// This price range has no matches, and the empty answer shows the "no matching listings"
		// toast.
		Robolectric.buildActivity(SHRentActivity.class, push.putExtra("promoteRentPrice", "8000--1")).setup();
		waitUntil(() -> "很抱歉没有符合条件的房源!".equals(ShadowToast.getTextOfLatestToast()));

		Intent estate = new Intent().putExtra("salesType", 1).putExtra("keyword", "凯旋花园").putExtra("estateFlag", true);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, estate).setup().get();
		// With estateFlag set, the search screen forwards the keyword straight to the listing
		// screen; that started intent opens the estate's three listings.
		SHRentActivity sale = open(SHRentActivity.class, started(search, SHRentActivity.class), R.id.shrent_listview);
		assertEquals(3, rows(sale.findViewById(R.id.shrent_listview), R.id.house_item_title).size());
	}

	static View callout(ViewGroup map, String name) {
		// Every child of the map must contain a callout name view, or findViewById returns null
		// and the loop throws.
		for (int i = 0; i < map.getChildCount(); i++)
			if (((TextView) map.getChildAt(i).findViewById(R.id.callout_estate_name)).getText().toString().equals(name))
				return map.getChildAt(i);
		throw new AssertionError("no callout " + name);
	}

	@Test
	public void mapModeShowsTheDistrictsEstatesAndOpensOneEstate() {
		loadCity("20");
		Intent i = new Intent().putExtra("saleType", 1).putExtra("mapMode", true).putExtra("filter_dist_value", "1");
		SHRentActivity a = Robolectric.buildActivity(SHRentActivity.class, i).setup().get();
		MapView map = a.findViewById(R.id.shrent_mapview);
		// District 1 yields three estate callouts on the map.
		waitUntil(() -> map.getChildCount() == 3);
		// The map centres on the sub-area, else the district, else the city.
		MTHApplication app = (MTHApplication) a.getApplication();
		// Worked cases: sub-area 101 of district 1 gives 23119000, district 1 alone gives
		// 23124700, and an unknown sub-area, an unknown district or no district at all each give
		// the city's 23129000.
		assertEquals(List.of(23119000, 23124700, 23129000, 23129000, 23129000), List.of(app.getGeoPoint("1", "101").getLatitudeE6(),
				app.getGeoPoint("1", null).getLatitudeE6(), app.getGeoPoint("1", "999").getLatitudeE6(),
				app.getGeoPoint("-1", "101").getLatitudeE6(), app.getGeoPoint(null, null).getLatitudeE6()));
		// A callout's label is the estate name followed by its listing count.
		View e1 = callout(map, "凯旋花园 3套");

		e1.performClick();
		Intent estate = started(a, EstateActivity.class);
		assertEquals("E1", estate.getStringExtra("estateId"));
		EstateActivity e = open(EstateActivity.class, estate, R.id.estate_listview);
		assertEquals("凯旋花园", text(e, R.id.estate_title));
		// The estate page lists its three listings in the server's order, and its first row opens
		// S101.
		assertEquals(List.of("520万", "380万", "860万"), rows(e.findViewById(R.id.estate_listview), R.id.house_item_price));
		tapRow((ListView) e.findViewById(R.id.estate_listview), 0);
		assertEquals("S101", started(e, PropDetailActivity.class).getStringExtra("propId"));
	}

	@Test
	public void agentPageSwitchesSaleRentAndFavouriteShowsInFavourites() {
		Intent i = new Intent().putExtra("userID", "1002").putExtra("saleType", 4).putExtra("filter_price_index", "0");
		AgentSHRentActivity a = open(AgentSHRentActivity.class, i, R.id.agent_listview_);
		ListView list = a.findViewById(R.id.agent_listview_);
		// The header shows the agent's name with phone, and the shop.
		assertEquals(List.of("李娜 13800001002", "天河北店"), List.of(text(a, R.id.name_phone), text(a, R.id.agent_shopName)));
		assertEquals(3, rows(list, R.id.house_item_title).size());
		a.findViewById(R.id.rent_select_dt).performClick();
		// The rent switch reloads the list with that agent's two rent listings, the first of which
		// is R203.
		waitUntil(() -> rows(list, R.id.house_item_price).equals(List.of("8800元/月", "6200元/月")));
		tapRow(list, 0);
		assertEquals("R203", started(a, PropDetailActivity.class).getStringExtra("propId"));

		// Following the agent puts them in FavListActivity's third tab; clicking again unfollows.
		a.findViewById(R.id.fav).performClick();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		FavListActivity fav = Robolectric.buildActivity(FavListActivity.class).setup().get();
		fav.findViewById(R.id.fav_tab3).performClick();
		assertEquals("李娜", cell(fav.FavAgentListView, 0, R.id.agent_name));
		a.findViewById(R.id.fav).performClick();
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		ListView huangli = open(AgentSHRentActivity.class, i.putExtra("userID", "1008"), R.id.agent_listview_).findViewById(R.id.agent_listview_);
		// This agent has 100 listings. Selecting row 49, the last of the first 50, loads the
		// second page.
		huangli.setSelection(49);
		waitUntil(() -> rows(huangli, R.id.house_item_title).size() == 100);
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
		// The place is given at the same point as the first three listings, so their distance
		// shows as 0 m.
		assertEquals(List.of("0米", "0米", "0米"), rows(list, R.id.house_item_distance));
		dropDown(a, R.id.around_distance_btn, 2);
		// Drop-down option 2 widens the radius to eight listings, the farthest of which is last at
		// 2697 m.
		waitUntil(() -> rows(list, R.id.house_item_distance).size() == 8);
		assertEquals("2697米", rows(list, R.id.house_item_distance).get(7));
		// Filter row 0, option 5, narrows the list to four listings by price.
		filter(a, R.id.around_filter_btn, 0, 5);
		waitUntil(() -> rows(list, R.id.house_item_price).equals(List.of("380万", "310万", "330万", "450万")));
		filter(a, R.id.around_filter_btn, 3, 2); // 南
		waitUntil(() -> rows(list, R.id.house_item_price).equals(List.of("380万", "330万", "450万")));
		filter(a, R.id.around_filter_btn, 1, 0); // 面积 不限 again: no change
		waitUntil(() -> rows(list, R.id.house_item_price).equals(List.of("380万", "330万", "450万")));

		a.findViewById(R.id.around_favplace_btn).performClick();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.around_favplace_btn).performClick();
		assertEquals("已关注过该地点", ShadowToast.getTextOfLatestToast());
		// The stored city changes to 757 before the second place is saved, so that place belongs
		// to another city.
		a.getSharedPreferences("KEY_PREFERENCE_NAME", Activity.MODE_PRIVATE).edit().putString("KEY_PRE_CITYID", "757").commit();
		place.poi = "千灯湖畔";
		place.latitude = 23.0432;
		place.longitude = 113.1598;
		open(AroundActivity.class, new Intent().putExtra("placeBean", place), R.id.around_listview).findViewById(R.id.around_favplace_btn).performClick();
		FavPlaceActivity places = Robolectric.buildActivity(FavPlaceActivity.class).setup().get();
		assertEquals(List.of("凯旋花园", "千灯湖畔"), rows(places.findViewById(R.id.place_listview), R.id.place_cell_poi));
		// Each saved place shows how many listings lie around it: 3 for the first and 101 for the
		// second.
		assertEquals(List.of("共有3条房源", "共有101条房源"), rows(places.findViewById(R.id.place_listview), R.id.place_cell_num));
	}

	@Test
	public void aroundFallsBackToTheLastFixThenTheCityCentre() {
		loadCity("20");
		AroundActivity centre = Robolectric.buildActivity(AroundActivity.class).setup().get();
		// With no place and no last known fix, the screen falls back to the city centre's label.
		assertEquals("广州市中心", text(centre, R.id.around_poi_textview));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1356);
		fix.setLongitude(113.3398);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Once a last GPS fix exists, a new screen centres on it and shows its coordinates.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AroundActivity here = open(AroundActivity.class, new Intent(), R.id.around_listview);
		assertEquals("我的位置 23.1356,113.3398", text(here, R.id.around_poi_textview));
		assertEquals(List.of("岗顶华景苑 两房 近地铁"), rows(here.findViewById(R.id.around_listview), R.id.house_item_title));
	}

	@Test
	public void todaysListingsTwoCardsARowAndACardOpensTheProperty() {
		TodayActivity a = open(TodayActivity.class, new Intent(), R.id.today_listview);
		ListView list = a.findViewById(R.id.today_listview);
		// Two cards share each row, so 4 rows means up to 8 listings.
		assertEquals(4, rows(list, R.id.item_today_title1).size());
		assertEquals("凯旋花园南向三房 送全屋装修", cell(list, 0, R.id.item_today_title1));
		// A rent answer that comes after the switch back to second-hand stays out of its list.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		a.findViewById(R.id.today_tab_1_button).performClick();
		a.findViewById(R.id.today_tab_0_button).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("凯旋花园南向三房 送全屋装修", cell(list, 0, R.id.item_today_title1));
		a.findViewById(R.id.today_tab_1_button).performClick();
		waitUntil(() -> rows(list, R.id.item_today_title1).size() == 2);
		// item_container2 is the second card in row 0, and the tap is sent to it directly; it
		// opens rent listing R206 with saleType 0.
		View card = list.getAdapter().getView(0, null, list).findViewById(R.id.item_container2);
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent detail = started(a, PropDetailActivity.class);
		assertEquals(List.of("R206", 0), List.of(detail.getStringExtra("propId"), detail.getIntExtra("saleType", -1)));

		a.getSharedPreferences("KEY_PREFERENCE_NAME", Activity.MODE_PRIVATE).edit().putString("KEY_PRE_CITYID", "757").commit();
		TodayActivity fs = open(TodayActivity.class, new Intent(), R.id.today_listview);
		ListView foshan = fs.findViewById(R.id.today_listview);
		// In city 757 one page is 40 cards in 20 rows; selecting row 19 loads the second page,
		// which makes 40 rows.
		assertEquals(20, rows(foshan, R.id.item_today_title1).size());
		foshan.setSelection(19);
		waitUntil(() -> rows(foshan, R.id.item_today_title1).size() == 40);
		// Back from the one-page rent tab, second-hand pages on from its own third page, each card once.
		fs.findViewById(R.id.today_tab_1_button).performClick();
		waitUntil(() -> rows(foshan, R.id.item_today_title1).size() == 1);
		fs.findViewById(R.id.today_tab_0_button).performClick();
		foshan.setSelection(39);
		// 80 cards from the first two pages plus 21 from the third make 101 cards in 51 rows, the
		// last row holding a single card.
		waitUntil(() -> rows(foshan, R.id.item_today_title1).size() == 51);
		Set<String> ids = new HashSet<String>();
		// Card k sits in row k / 2, in the first container when k is even and in the second when k
		// is odd; 101 distinct propIds mean no card appears twice.
		for (int k = 0; k < 101; k++)
			ids.add(((ListPropBean) foshan.getAdapter().getView(k / 2, null, foshan)
					.findViewById(k % 2 == 0 ? R.id.item_container1 : R.id.item_container2).getTag()).propId);
		assertEquals(101, ids.size());
	}
}
