/*
 * Holds process-wide state. onCreate stores the instance for getInstance, then sets up the image
 * loader, the map engine and ShareSDK. The class also keeps the current city: loadCityInfo parses
 * assets/city.json and hands the result to setmCityInfo and setmMetroInfo. Those turn it into
 * parallel text and value lists for pickers, where the line, area, per-line station and sub-area
 * lists start with a catch-all entry. Area arrays are cached until the city changes. Sub-area
 * arrays are rebuilt on every query and shared, so a text call and its value call must name the
 * same area.
 */
package com.ixvito.mth;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixvito.mth.bean.CityAreaBean;
import com.ixvito.mth.bean.CityBean;
import com.ixvito.mth.bean.CitySubAreaBean;
import com.ixvito.mth.bean.MetroBean;
import com.ixvito.mth.bean.StationBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class MTHApplication extends FrontiaApplication {
	public CityBean mCityInfo;
	/**
	 * metroLineText and metroLineValue are parallel: index 0 is the all-lines entry with a null
	 * value, and index i + 1 is the i-th MetroBean. The station lists share that indexing, so
	 * metroStationText.get(1) holds the first line's stations and index 0 is null.
	 */
	public ArrayList<String> metroLineText;
	public ArrayList<String> metroLineValue;
	public ArrayList<ArrayList<String>> metroStationText;
	public ArrayList<ArrayList<String>> metroStationValue;
	public ArrayList<String> areaLineText;
	public ArrayList<String> areaValue;
	public ArrayList<ArrayList<String>> subAreaText;
	public ArrayList<ArrayList<String>> subAreaValue;
	public ArrayList<MetroBean> mMetroList;
	public ImageLoader mImageLoader;
	public DisplayImageOptions displayOptions;
	public static Boolean TuisongState;
	private static MTHApplication mInstance = null;
	public BMapManager mBMapManager = null;
	
	/**
	 * Cached picker arrays. setmCityInfo clears the area pair and it is rebuilt on demand. Every
	 * sub-area getter overwrites the sub-area pair.
	 */
	private String[] cityAreasText;
	private String[] cityAreasValue;
	private String[] citySubAreasText;
	private String[] citySubAreasValue;
	

    @Override
	public void onTerminate()
	{
		ShareSDK.stopSDK(getApplicationContext());
		super.onTerminate();
	}
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
		// Set first, because initEngineManager and MyGeneralListener fetch their toast context
		// through getInstance, which returns null before this line.
		mInstance = this;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		
		// The same default drawable is shown while loading, for an empty URI and on failure.
		// Loaded images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.image_default)
		.showImageForEmptyUri(R.drawable.image_default)
		.showImageOnFail(R.drawable.image_default)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		initEngineManager(this);

		ShareSDK.initSDK(this);
    }


	
	public void initEngineManager(Context context) {
        // Reuses an existing manager, so a second call only re-runs init.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }

        // init returning false only produces a toast, and the manager stays assigned.
        if (!mBMapManager.init(strKey,new MyGeneralListener())) {
            Toast.makeText(MTHApplication.getInstance().getApplicationContext(), 
                    "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static, so it keeps no reference to the application and reaches it through getInstance.
     * Codes 2 and 3 from network state and 300 from permission state show a toast; every other
     * code is ignored.
     */
    public static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            if (iError == 2) {
                Toast.makeText(MTHApplication.getInstance().getApplicationContext(), "您的网络出错啦！",
                Toast.LENGTH_LONG).show();
            }
            else if (iError == 3) {
                Toast.makeText(MTHApplication.getInstance().getApplicationContext(), "输入正确的检索条件！",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            if (iError == 300) {
                Toast.makeText(MTHApplication.getInstance().getApplicationContext(), 
                        "请在 DemoApplication.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
            }
        }
    }

	@Override  
	public void onLowMemory() {  
		super.onLowMemory();
		Log.w("application","low memeory");
	}
	
	/**
	 * Rebuilds all four metro lists from scratch. A null list leaves them null rather than empty,
	 * so readers must check for null.
	 */
	public void setmMetroInfo(ArrayList<MetroBean> mMetrolist)
	{
		mMetroList = mMetrolist;
		Log.e("TAT", "metrolist" + mMetroList);
		metroLineText = new ArrayList<String>();
		metroLineValue = new ArrayList<String>();
		metroStationText = new ArrayList<ArrayList<String>>();
		metroStationValue = new ArrayList<ArrayList<String>>();
		if (mMetroList != null)
		{
		
		// The two helpers append, so they rely on the fresh lists made above. Calling them a
		// second time would duplicate entries.
		getMetroLines();
			getMetroStations();
		} else {
			metroLineText = null;
			metroLineValue = null;
			metroStationText = null;
			metroStationValue = null;
		}
		
		
	}
   /**
    * With lines A and B, the text list becomes the all-lines entry, A, B, and the value list
    * becomes null, idA, idB.
    */
   public void getMetroLines()
   {
	   metroLineText.add("全部地铁线路");
	   metroLineValue.add(null);
	   
	   for (MetroBean metroBen:mMetroList)
	   {
		  metroLineText.add(metroBen.metroName);
		  metroLineValue.add(metroBen.metroId);
	   }	   
	    
   }
    public void getMetroStations()
    {
    	// A null at index 0 lines the station lists up with the all-lines entry, so station list i
    	// belongs to metroLineText entry i.
    	metroStationText.add(null);
    	metroStationValue.add(null);

	    
	 	for (MetroBean metroBean:mMetroList)
	 	{
	 		ArrayList<String> text_temp = new ArrayList<String>();
		    ArrayList<String> value_temp = new ArrayList<String>();
	 		// Each line's stations start with an all-stations entry whose value is null.
	 		text_temp.add("全部站点");
	 		value_temp.add(null);
	 		for (StationBean stationbean:metroBean.stationList)
	 		{
	 			text_temp.add(stationbean.stationName);
	 			value_temp.add(stationbean.stationId);	 		
	 		}   
	 		metroStationText.add(text_temp);
	 		metroStationValue.add(value_temp);
	 	}	   
    }
	
	/**
	 * Areas are rebuilt at once, while the sub-area arrays stay null until a sub-area getter runs.
	 */
	public void setmCityInfo(CityBean cityInfo)
	{
		mCityInfo = cityInfo;
		cityAreasText = null;
		citySubAreasText = null;
		cityAreasValue = null;
		citySubAreasValue = null;
		reloadAreaDatas();
	}
		
	public String[] getCityAreasText()
	{
		if (cityAreasText == null)
			reloadAreaDatas();
		
		return cityAreasText;
	}
	
	public String[] getCityAreasValue()
	{
		if (cityAreasValue == null)
			reloadAreaDatas();
		
		return cityAreasValue;
	}
	
	/**
	 * areaId must not be null and a city must be set. The returned array is shared and replaced by
	 * the next sub-area call.
	 */
	public String[] getCitySubAreasTextWithId(String areaId)
	{
		reloadSubAreaWithId(areaId);
		return citySubAreasText;
	}
	
	public String[] getCitySubAreasValueWithId(String areaId)
	{
		reloadSubAreaWithId(areaId);
		return citySubAreasValue;
	}
	
	/**
	 * areaindex counts from the first real area in areaList, while getCityAreasText puts its
	 * catch-all entry at 0, so picker position p maps to areaindex p - 1. An index outside
	 * areaList throws IndexOutOfBoundsException.
	 */
	public String[] getCitySubAreasTextWithIndex(int areaindex)	{
		reloadSubAreaWithId(mCityInfo.areaList.get(areaindex).areaId);
		return citySubAreasText;
	}
	
	public String[] getCitySubAreasValueWithIndex(int areaindex) {
		reloadSubAreaWithId(mCityInfo.areaList.get(areaindex).areaId);
		return citySubAreasValue;
	}
	
	private void reloadAreaDatas()
	{
		ArrayList<String> areaTexts = new ArrayList<String>();
		areaTexts.add("不限");
		ArrayList<String> areaValues = new ArrayList<String>();
		// The value "-1" marks the catch-all entry, and getGeoPoint treats it as the whole city.
		areaValues.add("-1");
		
		if (mCityInfo != null)
		{
			for (CityAreaBean areaBen : mCityInfo.areaList)
			{
				areaTexts.add(areaBen.areaName);
				areaValues.add(areaBen.areaId);
			}
		}
		
		// The list always holds at least one entry, so the returned array's length equals the list
		// size.
		cityAreasText = areaTexts.toArray(new String[1]);
		cityAreasValue = areaValues.toArray(new String[1]);
	}
	
	/**
	 * Finds the area by case-insensitive id and lists its sub-areas after a leading "不限" with
	 * value "-1". An id not in the list, such as "-1", lists that entry alone.
	 */
	private void reloadSubAreaWithId(String areaId)
	{
		// Ends at areaList.size() when nothing matches. With areas a and b, id "b" gives 1, while
		// id "x" gives 2, which selects an empty list below.
		int distIndex = 0;
		for (CityAreaBean areaBen : mCityInfo.areaList)
		{
			if ( areaId.equalsIgnoreCase(areaBen.areaId))
				break;
			distIndex++;
		}
		
		ArrayList<String> subAreaTexts = new ArrayList<String>();
		subAreaTexts.add("不限");
		ArrayList<String> subAreaValues = new ArrayList<String>();
		subAreaValues.add("-1");
		ArrayList<CitySubAreaBean> subList = distIndex < mCityInfo.areaList.size() ? mCityInfo.areaList.get(distIndex).subAreaList : new ArrayList<CitySubAreaBean>();
		
		ArrayList<String> textStrings = new ArrayList<String>();
		textStrings.add("不限");
		ArrayList<String> valueStrings = new ArrayList<String>();
		valueStrings.add("-1");
		
		for (CitySubAreaBean citySubAreaBean : subList)
		{
			textStrings.add(citySubAreaBean.subName);
			valueStrings.add(citySubAreaBean.subId);
		}
		
		citySubAreasText = textStrings.toArray(new String[1]);
		citySubAreasValue = valueStrings.toArray(new String[1]);
	}
	
	public GeoPoint getGeoPoint(String areaId, String subId)
	{
		// Starts at the city center. Degrees times 1E6 are cast to int microdegrees, dropping
		// further decimals, so 116.5 becomes 116500000.
		GeoPoint point = new GeoPoint((int) (mCityInfo.cityLatitude * 1E6), (int) (mCityInfo.cityLongitude * 1E6));
		// A null or "-1" area keeps the city center, and so does an area id that matches nothing.
		if (areaId != null && !areaId.equals("-1"))
		{
			for (CityAreaBean areaBen : mCityInfo.areaList)
			{
				if ( areaBen.areaId.equalsIgnoreCase(areaId))
				{
					// With a null or "-1" sub id the area's own point is used. A sub id that
					// matches nothing leaves the city center.
					if (subId != null && !subId.equalsIgnoreCase("-1") )
					{
						for (CitySubAreaBean subBean : areaBen.subAreaList)
						{
							if (subBean.subId.equalsIgnoreCase(subId))
							{
								point = new GeoPoint((int) (subBean.subLatitude * 1E6), (int) (subBean.subLongitude * 1E6));
								break;
							}
						}						
					} else {
						point = new GeoPoint((int) (areaBen.areaLatitude * 1E6), (int) (areaBen.areaLongtitude * 1E6));
					}
					break;
				}
			}
		}
		
		return point;
	}

	/**
	 * Reads the city with this id from assets/city.json into setmCityInfo, and its metro lines
	 * into setmMetroInfo (null for a city without metro). An unknown id changes nothing.
	 */
	public void loadCityInfo(String cityId)
	{
		try {
			// The regex \A matches only at the start of input, so next() returns the whole asset
			// as one token.
			Scanner scanner = new Scanner(getAssets().open("city.json"), "UTF-8").useDelimiter("\\A");
			JSONArray cities = new JSONArray(scanner.next());
			scanner.close();
			for (int i = 0; i < cities.length(); i++)
			{
				JSONObject c = cities.getJSONObject(i);
				// A city entry without a cityId key throws here and ends the whole load.
				if (!c.getString("cityId").equals(cityId))
					continue;
				CityBean city = new CityBean();
				city.cityId = cityId;
				city.cityName = c.getString("cityName");
				city.cityLatitude = c.getDouble("cityLatitude");
				city.cityLongitude = c.getDouble("cityLongitude");
				city.areaList = new ArrayList<CityAreaBean>();
				JSONArray areas = c.getJSONArray("areaList");
				for (int j = 0; j < areas.length(); j++)
				{
					JSONObject a = areas.getJSONObject(j);
					CityAreaBean area = new CityAreaBean();
					area.areaId = a.getString("areaId");
					area.areaName = a.getString("areaName");
					area.areaLatitude = a.getDouble("areaLatitude");
					// The key is spelled "areaLongtitude", like the field, so the asset must use
					// that spelling.
					area.areaLongtitude = a.getDouble("areaLongtitude");
					area.subAreaList = new ArrayList<CitySubAreaBean>();
					JSONArray subs = a.getJSONArray("subAreaList");
					for (int k = 0; k < subs.length(); k++)
					{
						JSONObject s = subs.getJSONObject(k);
						CitySubAreaBean sub = new CitySubAreaBean();
						sub.subId = s.getString("subId");
						sub.subName = s.getString("subName");
						sub.subLatitude = s.getDouble("subLatitude");
						sub.subLongitude = s.getDouble("subLongitude");
						area.subAreaList.add(sub);
					}
					city.areaList.add(area);
				}
				// Stays null unless at least one line parses, so a city with a missing or empty
				// metroList passes null to setmMetroInfo.
				ArrayList<MetroBean> metroList = null;
				JSONArray lines = c.optJSONArray("metroList");
				for (int j = 0; lines != null && j < lines.length(); j++)
				{
					JSONObject m = lines.getJSONObject(j);
					MetroBean metro = new MetroBean();
					metro.metroId = m.getString("metroId");
					metro.metroName = m.getString("metroName");
					metro.stationList = new ArrayList<StationBean>();
					JSONArray stations = m.getJSONArray("stationList");
					for (int k = 0; k < stations.length(); k++)
					{
						StationBean station = new StationBean();
						station.stationId = stations.getJSONObject(k).getString("stationId");
						station.stationName = stations.getJSONObject(k).getString("stationName");
						metro.stationList.add(station);
					}
					if (metroList == null)
						metroList = new ArrayList<MetroBean>();
					metroList.add(metro);
				}
				// Both setters run only after the whole city has parsed, so a missing key or bad
				// value throws before any state changes and the previous city stays.
				setmCityInfo(city);
				setmMetroInfo(metroList);
				return;
			}
		} catch (Exception e) {
			Log.e("MTHApplication", "city data not loaded: " + e);
		}
	}

	public static MTHApplication getInstance(){
		return mInstance;
	}

	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
}
