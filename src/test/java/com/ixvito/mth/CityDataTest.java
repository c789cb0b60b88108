package com.ixvito.mth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The district, sub-area and metro lists the pickers and searches read, from the city data file. */
@RunWith(RobolectricTestRunner.class)
public class CityDataTest {

	@Test
	public void districtsSubAreasAndMetroOfTheLoadedCity() {
		MTHApplication app = (MTHApplication) RuntimeEnvironment.getApplication();
		app.loadCityInfo("20");
		assertEquals("不限", app.getCityAreasText()[0]);
		assertEquals("-1", app.getCityAreasValue()[0]);
		assertEquals("天河", app.getCityAreasText()[1]);
		assertArrayEquals(new String[] { "-1", "201", "202", "203" }, app.getCitySubAreasValueWithId("2"));
		assertEquals("珠江新城", app.getCitySubAreasTextWithIndex(0)[1]);
		assertEquals("全部地铁线路", app.metroLineText.get(0));
		assertNull(app.metroLineValue.get(0));
		assertEquals("1号线", app.metroLineText.get(1));
		assertNull(app.metroStationText.get(0));
		assertEquals("全部站点", app.metroStationText.get(1).get(0));

		app.loadCityInfo("756");
		assertEquals("香洲", app.getCityAreasText()[1]);
		assertNull(app.metroLineText);
	}

	@Test
	public void geoPointFallsBackFromSubAreaToDistrictToCity() {
		MTHApplication app = (MTHApplication) RuntimeEnvironment.getApplication();
		app.loadCityInfo("20");
		GeoPoint city = app.getGeoPoint(null, null);
		assertEquals(23129000, city.getLatitudeE6());
		assertEquals(113264000, city.getLongitudeE6());
		assertEquals(23124700, app.getGeoPoint("1", "-1").getLatitudeE6());
		assertEquals(23119000, app.getGeoPoint("1", "101").getLatitudeE6());
		assertEquals(23129000, app.getGeoPoint("1", "999").getLatitudeE6());
		assertEquals(23129000, app.getGeoPoint("-1", "101").getLatitudeE6());
	}
}
