/*
 * Builds a listing query from the filter extras, fetches it on a background task and fills either
 * the paged list or the map with the reply. onCreate settles sale type, mode and city, wires the
 * buttons and sort picker, then calls reload, which resets paging and views before requestData;
 * onLoadMore fetches the next page. Replies reach reloadView on the UI thread. The search screen's
 * result, a new sort and the map/list toggle all restart through reload, and each new request
 * cancels the one before it.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.costum.android.widget.LoadMoreListView;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.HouseListItemAdapter;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.bean.MapPropBean;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.view.FilterView2;
import com.ixvito.mth.view.MapCallOutView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second-hand (saleType 1) or rent (saleType 0) listings for the filter extras it was started
 * with: a paged list, or in map mode the matching estates as callouts on the map.
 */
public class SHRentActivity extends Activity implements View.OnClickListener,
	AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

	private int mSaleType;
	/**
	 * True shows one callout per estate on the map, false the paged list.
	 */
	private boolean mMapMode;
	/** The current filter choice: the starting intent, then the search screen's result. */
	private Intent mFilter;
	/**
	 * Sent as cityId on every request.
	 */
	private String mCityId;
	/**
	 * Index into both sort arrays; 0 until the picker sets another.
	 */
	private int mSortIndex;
	/**
	 * Zero-based page sent to the server; page 0 is a fresh search and alone shows the progress
	 * dialog.
	 */
	private int mCurrentPage;
	private String[] mSortTexts;
	private String[] mSortValues;

	private LoadMoreListView mListView;
	private MapView mMapView;
	private FilterView2 mSortView;
	private Button mSortButton;
	private ImageButton mMapListButton;
	private ProgressDialog mpDialog;
	private HouseListItemAdapter listAdapter;
	private ArrayList<ListPropBean> mPropList = new ArrayList<ListPropBean>();
	private MTHApplication application;
	private RequestDataTask mRequestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shrent);
		application = (MTHApplication) getApplication();
		mFilter = getIntent();
		// A push opened straight from PushMessageReceiver carries only the String salesType.
		mSaleType = mFilter.getIntExtra("saleType", "R".equals(mFilter.getStringExtra("salesType")) ? Constant.SALE_TYPE_RENT : Constant.SALE_TYPE_SH);
		mMapMode = mFilter.getBooleanExtra("mapMode", false);
		mCityId = mFilter.getStringExtra("cityId");
		if (mCityId == null) {
			// With no cityId extra, the saved city is used, or a fixed default when none was
			// saved.
			mCityId = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE).getString("KEY_PRE_CITYID", "20");
		}

		TextView titleTextView = (TextView) findViewById(R.id.shrent_pagetitle);
		titleTextView.setText(mSaleType == Constant.SALE_TYPE_RENT ? R.string.title_activity_rent : R.string.title_activity_secondhand);
		findViewById(R.id.shrent_back_btn).setOnClickListener(this);
		mMapListButton = (ImageButton) findViewById(R.id.shrent_maplist_btn);
		mMapListButton.setOnClickListener(this);
		findViewById(R.id.filter_1).setOnClickListener(this);
		mSortButton = (Button) findViewById(R.id.filter_2);
		mSortButton.setOnClickListener(this);

		mListView = (LoadMoreListView) findViewById(R.id.shrent_listview);
		mListView.setOnItemClickListener(this);
		listAdapter = new HouseListItemAdapter(this, mPropList, HouseListItemAdapter.LIST_TYPE_NORMAL, application.mImageLoader);
		mListView.setAdapter(listAdapter);
		mMapView = (MapView) findViewById(R.id.shrent_mapview);
		// One district fits on the screen at this level.
		mMapView.setZoom(13);

		mSortTexts = getResources().getStringArray(R.array.array_filter_sort);
		mSortValues = getResources().getStringArray(R.array.array_filter_sort_v);
		mSortView = (FilterView2) findViewById(R.id.filter_view);
		mSortView.setItemSelectListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped row's tag is its position in the sort arrays.
				mSortIndex = (Integer) v.getTag();
				mSortButton.setText(mSortTexts[mSortIndex]);
				mSortView.setVisibility(View.GONE);
				reload();
			}
		});
		mSortView.setCancelListener(new FilterView2.OnCancel() {
			@Override
			public void canceled() {
			}
		});

		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));
		reload();
		// Set after the first request so that the list's first layout does not ask for page 1.
		mListView.setOnLoadMoreListener(this);
	}

	/** Starts again from page 0 in the current mode. */
	private void reload() {
		mCurrentPage = 0;
		// Cleared here so page 0 of the new search starts a fresh list instead of appending to the
		// old one.
		mPropList.clear();
		listAdapter.notifyDataSetChanged();
		// Turns loading more back on after an earlier reply turned it off for having no next page.
		mListView.setmShouldLoadMore(true);
		mListView.setVisibility(mMapMode ? View.GONE : View.VISIBLE);
		mMapView.setVisibility(mMapMode ? View.VISIBLE : View.GONE);
		mMapListButton.setImageResource(mMapMode ? android.R.drawable.ic_menu_agenda : android.R.drawable.ic_dialog_map);
		if (mMapMode) {
			mMapView.removeAllMarkers();
			// The centre comes from application.getGeoPoint with the district and sub-district, a
			// push's areaId standing in when no district extra is set.
			mMapView.setCenter(application.getGeoPoint(extra("filter_dist_value", "areaId"), extra("filter_subdist_value", null)));
		}
		requestData();
	}

	public void requestData() {
		if (mCurrentPage == 0) {
			mpDialog.show();
		}
		String type = mFilter.getStringExtra("propertyType");
		// Map mode asks for mapType 1 and 50 results a page, list mode mapType 2 and 10; a missing
		// propertyType is sent as "Z".
		String query = "http://api.propsearch.example/service/searchPropList.do?appType=MTHAOS&cityId=" + mCityId
				+ "&salesType=" + (mSaleType == Constant.SALE_TYPE_RENT ? "R" : "S") + "&propertyType=" + (type == null ? "Z" : type)
				+ "&mapType=" + (mMapMode ? 1 : 2) + "&page=" + mCurrentPage + "&pagesize=" + (mMapMode ? 50 : 10)
				+ filterParams() + "&sort=" + mSortValues[mSortIndex];
		// Without this, a slower reply to the old query could arrive after the new search and mix
		// its rows in.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		mRequestTask = new RequestDataTask();
		mRequestTask.execute(query);
	}

	/** The filter choice as query parameters; a push names them as the server does. */
	private String filterParams() {
		// The name depends on the sale type and is also the push key for the price.
		String price = mSaleType == Constant.SALE_TYPE_RENT ? "promoteRentPrice" : "promoteSalePrice";
		// Each call pairs a screen extra with a push extra; the push extra is read only when the
		// screen extra is missing, and null means a push cannot set that filter.
		return param("areaId", extra("filter_dist_value", "areaId"))
				+ param("subAreaId", extra("filter_subdist_value", null))
				+ param("lineId", extra("metroLineID", null))
				+ param("stationId", extra("metroStationID", null))
				+ param(price, extra("filter_price_value", price))
				+ param("builtArea", extra("filter_barea_value", "builtArea"))
				+ param("bedroomCount", extra("filter_room_value", "bedroomCount"))
				+ param("age", extra("filter_age_value", null))
				+ param("lift", extra("filter_lift_value", null))
				+ param("orientation", extra("orientationID", null))
				+ param("keyword", extra("filter_keyword", null));
	}

	private String extra(String key, String pushKey) {
		String value = mFilter.getStringExtra(key);
		return value == null && pushKey != null ? mFilter.getStringExtra(pushKey) : value;
	}

	private static String param(String key, String value) {
		// Null and "-1" both drop the parameter: param("age", "-1") gives "" and param("age", "3")
		// gives "&age=3".
		return value == null || value.equals("-1") ? "" : "&" + key + "=" + value;
	}

	/** An index extra, which some callers put as an int and others as a String ("0"). */
	private int index(String key) {
		// Reads the raw extra so an int 2 and a String "2" both give 2; a missing extra gives 0,
		// and a non-numeric String throws NumberFormatException.
		Object value = mFilter.getExtras() == null ? null : mFilter.getExtras().get(key);
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	@Override
	public void onLoadMore() {
		mCurrentPage++;
		requestData();
	}

	public void reloadView(String jString) {
		// The dialog and the load-more state are ended first, so a failed request leaves neither
		// running.
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		mListView.onLoadMoreComplete();
		// Null comes from RequestDataTask when the request threw an IOException.
		if (jString == null) {
			Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Element 0 of the reply array holds statusCode, hasNextPage and dataList; any status
			// but 1 is an error.
			JSONObject root = new JSONArray(jString).getJSONObject(0);
			if (root.getInt("statusCode") != 1) {
				Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
				return;
			}
			if (root.getInt("hasNextPage") == 0) {
				mListView.setmShouldLoadMore(false);
			}
			JSONArray dArray = root.getJSONArray("dataList");
			if (dArray.length() == 0) {
				// An empty page 0 means nothing matched; an empty later page means the results
				// have run out.
				Toast.makeText(this, mCurrentPage == 0 ? "很抱歉没有符合条件的房源!" : "没有更多房源!", Toast.LENGTH_LONG).show();
			}
			for (int i = 0; i < dArray.length(); i++) {
				// Map mode turns each element into a callout and leaves mPropList empty; list mode
				// appends after the earlier pages.
				if (mMapMode) {
					addCallout(MapPropBean.instanceFromJson(dArray.getJSONObject(i)));
				} else {
					mPropList.add(ListPropBean.instanceFromJson(dArray.getJSONObject(i)));
				}
			}
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** One estate on the map: name with its number of listings, address and picture. */
	private void addCallout(final MapPropBean bean) {
		MapCallOutView callout = (MapCallOutView) LayoutInflater.from(this).inflate(R.layout.map_callout_view, null);
		callout.estateName = (TextView) callout.findViewById(R.id.callout_estate_name);
		callout.estateAddress = (TextView) callout.findViewById(R.id.callout_estate_addr);
		callout.estateCover = (ImageView) callout.findViewById(R.id.callout_cover);
		callout.estateName.setText(bean.estateName + " " + bean.propNum + "套");
		callout.estateAddress.setText(bean.estateAddress);
		application.mImageLoader.displayImage(bean.estatePic, callout.estateCover, application.displayOptions);
		callout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SHRentActivity.this, EstateActivity.class);
				i.putExtra("estateId", bean.estateId);
				i.putExtra("estateName", bean.estateName);
				i.putExtra("saleType", mSaleType);
				// The estate screen gets the same filter parameters this search used.
				i.putExtra("extraParam", filterParams());
				startActivity(i);
			}
		});
		// GeoPoint takes integer microdegrees: latitude 31.5 becomes 31500000, with the cast
		// dropping any fraction.
		mMapView.addMarker(callout, new GeoPoint((int) (bean.latitude * 1E6), (int) (bean.longitude * 1E6)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shrent_back_btn:
			finish();
			break;
		case R.id.shrent_maplist_btn:
			// Map and list pages differ in size and content, so the toggle restarts from page 0.
			mMapMode = !mMapMode;
			reload();
			break;
		case R.id.filter_1:
			Intent i = new Intent(this, SearchActivity.class);
			i.putExtra("filterType", SearchActivity.FILTER_TYPE_NORMAL);
			i.putExtra("salesType", mSaleType);
			// Nine indexes in the order district, sub-district, price, area, rooms, age, lift,
			// then two zeros; missing index extras give 0.
			i.putExtra("initIndex", new int[] { index("filter_dist_index"), index("filter_subdist_index"),
					index("filter_price_index"), index("filter_barea_index"), index("filter_room_index"),
					index("filter_age_index"), index("filter_lift_index"), 0, 0 });
			i.putExtra("shSubwayText", mFilter.getStringExtra("shSubway"));
			i.putExtra("shLineID", mFilter.getStringExtra("metroLineID"));
			i.putExtra("shStationID", mFilter.getStringExtra("metroStationID"));
			i.putExtra("keyword", mFilter.getStringExtra("filter_keyword"));
			// The search screen shows Config.LOUPAN as its keyword when it resumes; orientationID is its index.
			Config.LOUPAN = i.getStringExtra("keyword") == null ? null : URLDecoder.decode(i.getStringExtra("keyword"));
			i.putExtra("orientationIndex", index("orientationID"));
			i.putExtra("mapFlag", mMapMode);
			// Only RESULT_OK replaces the filter; the request code is not checked.
			startActivityForResult(i, 0);
			break;
		case R.id.filter_2:
			mSortView.setOptions(mSortTexts, mSortIndex);
			mSortView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The result becomes the whole filter, so push extras the search screen does not
			// return stop applying.
			mFilter = data;
			reload();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions match mPropList because the adapter is built over that same list.
		ListPropBean bean = mPropList.get(position);
		Intent i = new Intent(this, PropDetailActivity.class);
		i.putExtra("listPropBean", bean);
		i.putExtra("propId", bean.propId);
		i.putExtra("saleType", mSaleType);
		startActivity(i);
	}

	private class RequestDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... url) {
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url[0]));
				return EntityUtils.toString(httpResponse.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after an IOException; reloadView reports null as a network error.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			reloadView(result);
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps onPostExecute from running after the activity is destroyed.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		super.onDestroy();
	}
}
