/*
 * Lists properties within a chosen distance of a place, a page at a time, filtered by the search
 * screen's last result. onCreate picks the place and sets up the distance picker. requestData
 * resets paging, and requestPage builds one query from the place, mDistanceIndex and the extras in
 * mFilter, running it on a RequestDataTask whose result reloadView appends to mPropList. Changing
 * the distance or receiving a new filter from SearchActivity restarts from page 0, while
 * onLoadMore advances the page with the same query. The place can also be saved as a favourite
 * together with the latest total count.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.costum.android.widget.LoadMoreListView;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.HouseListItemAdapter1;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.FavPlaceBean;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.DBHelper;
import com.ixvito.mth.view.FilterView2;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listings within a chosen distance of a place: the saved place it is given, else the last
 * location fix, else the city centre.
 */
public class AroundActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

	private FavPlaceBean mPlace;
	private int mSaleType;
	private int mDistanceIndex;
	private int mCurrentPage;
	/** The server's count of listings around the place, all pages. */
	private int mTotalCount;
	private String[] mDistanceTexts;
	private String[] mDistanceValues;
	/** The search screen's last result (price, area, rooms, orientation, age, lift, keyword). */
	private Intent mFilter = new Intent();

	private ArrayList<ListPropBean> mPropList = new ArrayList<ListPropBean>();
	private HouseListItemAdapter1 listAdapter;
	private LoadMoreListView mListView;
	private FilterView2 mDistanceView;
	private Button mDistanceButton;
	private ProgressDialog mpDialog;
	private MTHApplication application;
	private RequestDataTask mRequestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around);
		application = (MTHApplication) getApplication();
		mSaleType = getIntent().getIntExtra("saleType", Constant.SALE_TYPE_SH);
		mPlace = (FavPlaceBean) getIntent().getSerializableExtra("placeBean");
		// The fallbacks run in order: the intent's saved place, then the device's last known fix,
		// then the current city's centre coordinates from the application.
		if (mPlace == null) {
			mPlace = lastFix();
		}
		if (mPlace == null) {
			mPlace = new FavPlaceBean();
			mPlace.poi = application.mCityInfo.cityName + "市中心";
			mPlace.latitude = application.mCityInfo.cityLatitude;
			mPlace.longitude = application.mCityInfo.cityLongitude;
		}
		((TextView) findViewById(R.id.around_poi_textview)).setText(mPlace.poi);

		findViewById(R.id.around_back_btn).setOnClickListener(this);
		findViewById(R.id.around_favplace_btn).setOnClickListener(this);
		findViewById(R.id.around_filter_btn).setOnClickListener(this);
		mDistanceButton = (Button) findViewById(R.id.around_distance_btn);
		mDistanceButton.setOnClickListener(this);
		mListView = (LoadMoreListView) findViewById(R.id.around_listview);
		mListView.setOnItemClickListener(this);
		listAdapter = new HouseListItemAdapter1(this, mPropList, HouseListItemAdapter1.LIST_TYPE_AROUND, application.mImageLoader);
		mListView.setAdapter(listAdapter);

		mDistanceTexts = getResources().getStringArray(R.array.array_filter_distance);
		mDistanceValues = getResources().getStringArray(R.array.array_filter_distance_v);
		mDistanceView = (FilterView2) findViewById(R.id.filter_view);
		mDistanceView.setItemSelectListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked item's tag indexes mDistanceTexts for the button label here, and
				// mDistanceValues for the query in requestPage.
				mDistanceIndex = (Integer) v.getTag();
				mDistanceButton.setText("距离 " + mDistanceTexts[mDistanceIndex]);
				mDistanceView.setVisibility(View.GONE);
				requestData();
			}
		});
		mDistanceView.setCancelListener(new FilterView2.OnCancel() {
			@Override
			public void canceled() {
			}
		});

		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));
		// mDistanceIndex starts at 0, so the first request uses the first distance value.
		requestData();
		mListView.setOnLoadMoreListener(this);
	}

	/** The newest last-known fix of the GPS or network provider, or null. */
	private FavPlaceBean lastFix() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = null;
		try {
			// GPS is tried first; the network provider is asked only when GPS has no cached fix.
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location == null) {
			return null;
		}
		FavPlaceBean place = new FavPlaceBean();
		place.latitude = location.getLatitude();
		place.longitude = location.getLongitude();
		// The label rounds to four decimals; for example, a latitude of 23.129163 appears as
		// 23.1292.
		place.poi = String.format("我的位置 %.4f,%.4f", place.latitude, place.longitude);
		return place;
	}

	/** Starts again from page 0. */
	public void requestData() {
		mCurrentPage = 0;
		mpDialog.show();
		mPropList.clear();
		listAdapter.notifyDataSetChanged();
		// A previous last page switched paging off, so each fresh search turns it back on.
		mListView.setmShouldLoadMore(true);
		requestPage();
	}

	private void requestPage() {
		String cityId = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE).getString("KEY_PRE_CITYID", "20");
		// One query carries every condition: the place, the distance value at mDistanceIndex, and
		// each filter extra that param turns into a parameter. propertyType and the 50-row page
		// size are fixed, and the price key is promoteRentPrice for rent and promoteSalePrice
		// otherwise.
		String query = "http://api.propsearch.example/service/searchPropList.do?appType=MTHAOS&propertyType=Z&mapType=2&cityId="
				+ cityId + "&page=" + mCurrentPage + "&pagesize=50&salesType=" + (mSaleType == Constant.SALE_TYPE_RENT ? "R" : "S")
				+ "&latitude=" + mPlace.latitude + "&longitude=" + mPlace.longitude
				+ "&distance=" + mDistanceValues[mDistanceIndex]
				+ param(mSaleType == Constant.SALE_TYPE_RENT ? "promoteRentPrice" : "promoteSalePrice", "filter_price_value")
				+ param("builtArea", "filter_barea_value") + param("bedroomCount", "filter_room_value")
				+ param("age", "filter_age_value") + param("lift", "filter_lift_value")
				+ param("orientation", "orientationID") + param("keyword", "filter_keyword");
		// Cancelling the previous task keeps its result from being appended after a restarted
		// search.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		mRequestTask = new RequestDataTask();
		mRequestTask.execute(query);
	}

	@Override
	public void onLoadMore() {
		mCurrentPage++;
		requestPage();
	}

	private String param(String key, String extra) {
		// An extra that is absent, as in the initial empty Intent, or equal to "-1" adds nothing.
		// Any other value becomes an ampersand pair; for example, filter_room_value "3" gives
		// "&bedroomCount=3".
		String value = mFilter.getStringExtra(extra);
		return value == null || value.equals("-1") ? "" : "&" + key + "=" + value;
	}

	private int index(String key) {
		// The extra is read as any type and its text is parsed, so both Integer and numeric String
		// extras work. Before any filter is returned the Intent has no extras, and every index is
		// 0. A non-numeric value throws NumberFormatException.
		Object value = mFilter.getExtras() == null ? null : mFilter.getExtras().get(key);
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	public void reloadView(String jString) {
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		mListView.onLoadMoreComplete();
		if (jString == null) {
			Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The response is an array whose first object carries statusCode, hasNextPage,
			// totalCount and dataList; a JSONException is only logged.
			JSONObject root = new JSONArray(jString).getJSONObject(0);
			if (root.getInt("statusCode") != 1) {
				Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
				return;
			}
			if (root.getInt("hasNextPage") == 0) {
				mListView.setmShouldLoadMore(false);
			}
			// Every page overwrites totalCount, and it is the count stored with a favourite place.
			mTotalCount = root.getInt("totalCount");
			JSONArray dArray = root.getJSONArray("dataList");
			// The toast shows for any empty page, not only the first.
			if (dArray.length() == 0) {
				Toast.makeText(this, "很抱歉没有符合条件的房源!", Toast.LENGTH_LONG).show();
			}
			for (int i = 0; i < dArray.length(); i++) {
				mPropList.add(ListPropBean.instanceFromJson(dArray.getJSONObject(i)));
			}
			listAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.around_back_btn:
			finish();
			break;
		case R.id.around_distance_btn:
			// The picker is refilled on each opening, with the current selection marked.
			mDistanceView.setOptions(mDistanceTexts, mDistanceIndex);
			mDistanceView.setVisibility(View.VISIBLE);
			break;
		case R.id.around_filter_btn:
			Intent i = new Intent(this, SearchActivity.class);
			i.putExtra("filterType", SearchActivity.FILTER_TYPE_AR);
			i.putExtra("salesType", mSaleType);
			// The current choices go over as indices so the search screen opens with them
			// selected; a missing choice is sent as 0.
			i.putExtra("initIndex", new int[] { index("filter_price_index"), index("filter_barea_index"),
					index("filter_room_index"), index("filter_age_index"), index("filter_lift_index") });
			// The keyword is passed on as stored in the filter; only the copy in Config.LOUPAN is
			// URL-decoded.
			i.putExtra("keyword", mFilter.getStringExtra("filter_keyword"));
			// The search screen shows Config.LOUPAN as its keyword when it resumes; orientationID is its index.
			Config.LOUPAN = i.getStringExtra("keyword") == null ? null : URLDecoder.decode(i.getStringExtra("keyword"));
			i.putExtra("orientationIndex", index("orientationID"));
			startActivityForResult(i, 0);
			break;
		case R.id.around_favplace_btn:
			DBHelper helper = new DBHelper(this, "mth.db", null, 1);
			// GeoPoint takes microdegrees, so 23.129163 becomes 23129163; the cast drops anything
			// beyond six decimals.
			GeoPoint point = new GeoPoint((int) (mPlace.latitude * 1000000), (int) (mPlace.longitude * 1000000));
			// The place is checked against the database by its label and point together.
			if (helper.checkIsPlaceFaved(mPlace.poi, point)) {
				Toast.makeText(this, "已关注过该地点", Toast.LENGTH_SHORT).show();
			} else {
				// The saved place carries today's date as yyyy-MM-dd and the last reported total
				// count, which is 0 if no response has been parsed yet.
				mPlace.fDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				mPlace.propNum = mTotalCount;
				helper.insertPlaceBean(mPlace);
				Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result replaces the whole filter, whatever the request code, and restarts from
		// page 0. A cancelled search leaves the old filter in place.
		if (resultCode == RESULT_OK) {
			mFilter = data;
			requestData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into mPropList.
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
				// A new client is made per request; an IOException yields null, which reloadView
				// reports as a network error.
				return EntityUtils.toString(httpResponse.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			reloadView(result);
		}
	}

	@Override
	public void onDestroy() {
		if (mRequestTask != null) {
			// Cancelling keeps a pending result from reaching reloadView after the activity is
			// gone.
			mRequestTask.cancel(true);
		}
		super.onDestroy();
	}
}
