/*
 * Shows one agent's listings, fetched a page at a time from the search service, with the agent's
 * card refreshed from each response. requestData resets the shared list and page counter, then
 * calls requestPage, which builds the query and runs a RequestDataTask. The task's result comes
 * back on the UI thread to reloadView, which appends rows to mPropList behind the adapter.
 * onLoadMore only advances mCurrentPage and calls requestPage, so pages pile up until the server
 * reports no next page. The favourite button needs mAgent, which exists only after a successful
 * response has been parsed.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.HouseListItemAdapter;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.bean.SearchAgentInfoBean;
import com.ixvito.mth.util.DBHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One agent's page: the agent's card, their second-hand or rent listings and a favourite toggle.
 * saleType 0 shows rent; 1 and 4 (the agent tabs' marker) show second-hand.
 */
public class AgentSHRentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

	private String mUserId;
	private int mSaleType;
	private int mCurrentPage;
	private SearchAgentInfoBean mAgent;
	private ArrayList<ListPropBean> mPropList = new ArrayList<ListPropBean>();
	private HouseListItemAdapter listAdapter;
	private LoadMoreListView mListView;
	private ImageButton favButton;
	private Button shButton, rentButton;
	private ProgressDialog mpDialog;
	private MTHApplication application;
	private RequestDataTask mRequestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_search);
		application = (MTHApplication) getApplication();
		mUserId = getIntent().getStringExtra("userID");
		// Any value other than the rent constant, including a missing extra, is treated as
		// second-hand. So mSaleType only ever holds one of the two values the query and the
		// buttons understand.
		mSaleType = getIntent().getIntExtra("saleType", Constant.SALE_TYPE_SH) == Constant.SALE_TYPE_RENT ? Constant.SALE_TYPE_RENT : Constant.SALE_TYPE_SH;

		findViewById(R.id.agent_back_btn).setOnClickListener(this);
		favButton = (ImageButton) findViewById(R.id.fav);
		favButton.setOnClickListener(this);
		shButton = (Button) findViewById(R.id.sh_select_dt);
		shButton.setOnClickListener(this);
		rentButton = (Button) findViewById(R.id.rent_select_dt);
		rentButton.setOnClickListener(this);
		mListView = (LoadMoreListView) findViewById(R.id.agent_listview_);
		mListView.setOnItemClickListener(this);
		// mPropList is handed to the adapter and is only cleared and appended in place, never
		// replaced, so each change must be followed by notifyDataSetChanged.
		listAdapter = new HouseListItemAdapter(this, mPropList, HouseListItemAdapter.LIST_TYPE_NORMAL, application.mImageLoader);
		mListView.setAdapter(listAdapter);

		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));
		// The favourite icon is read from the local database before any network data arrives,
		// using only the user id from the intent.
		showFaved();
		requestData();
		mListView.setOnLoadMoreListener(this);
	}

	/** Starts again from page 0. */
	public void requestData() {
		mCurrentPage = 0;
		mpDialog.show();
		// Clearing and notifying before the request removes rows of the other sale type at once.
		// setmShouldLoadMore(true) re-enables paging that an earlier last page switched off.
		mPropList.clear();
		listAdapter.notifyDataSetChanged();
		mListView.setmShouldLoadMore(true);
		// Red marks the selected sale type and grey the other; the colours are ARGB ints.
		shButton.setTextColor(mSaleType == Constant.SALE_TYPE_SH ? 0xffff0000 : 0xff555555);
		rentButton.setTextColor(mSaleType == Constant.SALE_TYPE_RENT ? 0xffff0000 : 0xff555555);
		requestPage();
	}

	private void requestPage() {
		// The city comes from the stored preference, defaulting to "20" when none is saved.
		String cityId = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE).getString("KEY_PRE_CITYID", "20");
		// Pages are 0-based and 50 rows long, so the second page is page=1. The sale type is sent
		// as R for rent and S otherwise.
		String query = "http://api.propsearch.example/service/searchPropList.do?appType=MTHAOS&mapType=2&cityId="
				+ cityId + "&page=" + mCurrentPage + "&pagesize=50&userId=" + mUserId + "&salesType=" + (mSaleType == Constant.SALE_TYPE_RENT ? "R" : "S");
		// A cancelled AsyncTask never reaches onPostExecute, so a slow response for an old page or
		// sale type cannot be appended after a newer request.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		mRequestTask = new RequestDataTask();
		mRequestTask.execute(query);
	}

	@Override
	public void onLoadMore() {
		// Each load-more call moves to the next page; requestPage then cancels whatever task is
		// still running.
		mCurrentPage++;
		requestPage();
	}

	public void reloadView(String jString) {
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		// The footer's loading state ends on every response, including failures, so load-more can
		// fire again.
		mListView.onLoadMoreComplete();
		if (jString == null) {
			Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The response is a JSON array whose first object carries statusCode, hasNextPage,
			// agent and dataList. A missing field throws JSONException, which is only logged,
			// keeping whatever rows were already added.
			JSONObject root = new JSONArray(jString).getJSONObject(0);
			if (root.getInt("statusCode") != 1) {
				Toast.makeText(this, "请求错误:" + root.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// hasNextPage 0 turns load-more off until requestData turns it back on.
			if (root.getInt("hasNextPage") == 0) {
				mListView.setmShouldLoadMore(false);
			}
			JSONObject agent = root.getJSONObject("agent");
			// The agent is rebuilt from every page's response, so the card and the bean saved as a
			// favourite reflect the latest page.
			mAgent = new SearchAgentInfoBean();
			mAgent.userId = agent.getString("userId");
			mAgent.agentName = agent.getString("trueName");
			mAgent.agentMobile = agent.getString("mobile");
			mAgent.agentShop = agent.getString("shopName");
			mAgent.agentPic = agent.getString("agentPic");
			mAgent.userArea = agent.getString("areaName");
			((TextView) findViewById(R.id.name_phone)).setText(mAgent.agentName + " " + mAgent.agentMobile);
			((TextView) findViewById(R.id.agent_shopName)).setText(mAgent.agentShop);
			((TextView) findViewById(R.id.agent_areaName)).setText(mAgent.userArea);
			application.mImageLoader.displayImage(mAgent.agentPic, (ImageView) findViewById(R.id.user_head_image),
					application.displayOptions);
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

	private void showFaved() {
		// The helper opens mth.db at version 1, and the favourite state is keyed on the user id
		// only.
		boolean faved = new DBHelper(this, "mth.db", null, 1).checkIsAgentFaved(mUserId);
		favButton.setImageResource(faved ? R.drawable.nav_mark : R.drawable.nav_unmark);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agent_back_btn:
			finish();
			break;
		case R.id.fav:
			// Before the first successful response there is no agent bean to store, so the tap
			// does nothing.
			if (mAgent == null) {
				break;
			}
			DBHelper helper = new DBHelper(this, "mth.db", null, 1);
			// An existing favourite is deleted, otherwise the current agent is inserted. After
			// either branch, the icon is re-read from the database.
			if (helper.checkIsAgentFaved(mUserId)) {
				helper.deleteAgentBean(mUserId);
				Toast.makeText(this, "已取消关注", Toast.LENGTH_SHORT).show();
			} else {
				helper.insertAgentBean(mAgent);
				Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
			}
			showFaved();
			break;
		case R.id.sh_select_dt:
		case R.id.rent_select_dt:
			int saleType = v.getId() == R.id.rent_select_dt ? Constant.SALE_TYPE_RENT : Constant.SALE_TYPE_SH;
			// Tapping the type that is already selected does nothing. Switching restarts from page
			// 0 with the other sale type.
			if (saleType != mSaleType) {
				mSaleType = saleType;
				requestData();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into mPropList.
		ListPropBean bean = mPropList.get(position);
		Intent i = new Intent(this, PropDetailActivity.class);
		i.putExtra("listPropBean", bean);
		i.putExtra("propId", bean.propId);
		// The detail screen receives the normalized sale type, not the raw extra this screen was
		// started with.
		i.putExtra("saleType", mSaleType);
		startActivity(i);
	}

	private class RequestDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... url) {
			try {
				// A new client is made per request. Only IOException is caught; it yields null,
				// which reloadView reports as a network error.
				HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url[0]));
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
			// Cancelling keeps a pending result from reaching reloadView and the views of a
			// finished activity.
			mRequestTask.cancel(true);
		}
		super.onDestroy();
	}
}
