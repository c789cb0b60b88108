/*
 * Shows the properties of one estate as a list that grows page by page from a remote search
 * service. onCreate reads the intent extras, attaches the adapter and asks for page 0. Each
 * onLoadMore asks for the next page. requestData builds the GET query and starts a
 * RequestDataTask, which downloads the body off the UI thread and hands it to reloadView on the UI
 * thread. reloadView parses the JSON and appends the beans to the shared mEstateArrayList.
 * mCurrentPage, mEstateArrayList and mRequestTask are kept between pages.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.HouseListItemAdapter;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.ListPropBean;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstateActivity extends Activity implements
	View.OnClickListener, AdapterView.OnItemClickListener,LoadMoreListView.OnLoadMoreListener {
	
	private String mEstateId;
	/**
	 * Stays rewritten after the first requestData strips a price parameter, so later pages reuse
	 * the filtered string.
	 */
	private String mExtraParam;
	private int mSaleType;
	
	private LoadMoreListView mEstateListView;
	/**
	 * Zero-based page sent to the service. It goes up on load more and down again when a request
	 * fails.
	 */
	private int mCurrentPage;
	private ProgressDialog mpDialog;
	
	/**
	 * Stays null until the first successful response. It then collects every page, and list
	 * positions index into it.
	 */
	private ArrayList<ListPropBean> mEstateArrayList;
	
	HouseListItemAdapter listAdapter;
	
	/**
	 * The task in flight, kept so that a newer request or onDestroy can cancel it.
	 */
	RequestDataTask mRequestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estate);
		Intent intent = getIntent();
		mEstateId = intent.getStringExtra("estateId");
		String estateName = intent.getStringExtra("estateName");
		mExtraParam = intent.getStringExtra("extraParam");
		// With no extra, the screen falls back to rent listings.
		mSaleType = intent.getIntExtra("saleType", Constant.SALE_TYPE_RENT);
		
		TextView titleTextView = (TextView)this.findViewById(R.id.estate_title);
		titleTextView.setText(estateName);
		
		ImageButton backButton = (ImageButton)this.findViewById(R.id.estate_back_btn);
		backButton.setOnClickListener(this);
		
		mCurrentPage = 0;
		mEstateListView = (LoadMoreListView)this.findViewById(R.id.estate_listview);
		mEstateListView.setOnItemClickListener(this);
		mEstateListView.setOnLoadMoreListener(this);
		
		MTHApplication app = (MTHApplication) this.getApplication();
        listAdapter = new HouseListItemAdapter(this,null,HouseListItemAdapter.LIST_TYPE_NORMAL,app.mImageLoader);
        mEstateListView.setAdapter(listAdapter);
        
        mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));

		requestData();
	}
	/**
	 * Builds the query from the current page, the city in preferences, the estate, the sale type
	 * and the filtered extra parameters, then replaces any running task with a new one.
	 */
	public void requestData(){
		mEstateListView.scrollTo(0, 0);
		if(mpDialog.isShowing()){
			mpDialog.dismiss();
		}
		// Only page 0 shows the spinner dialog. Later pages load without it.
		if(mCurrentPage==0){
			mpDialog.show();
		}
		SharedPreferences sharedPref = this.getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		String cityId = sharedPref.getString("KEY_PRE_CITYID", "20");
		String query = "http://api.propsearch.example/service/searchPropList.do?appType=MTHAOS&propertyType=Z&mapType=2&cityId="
				+ cityId + "&page=" + mCurrentPage + "&pagesize=50";
		query += "&estateId=" + mEstateId;
		if(mSaleType==Constant.SALE_TYPE_RENT){
			query+="&salesType=R";
		}else{
			query+="&salesType=S";
		}
		// Drops the price parameter of the other sale type: rent mode removes promoteSalePrice and
		// sale mode removes promoteRentPrice. Only the first match is removed.
		if(mExtraParam!=null && mExtraParam.length()!=0){
			//过滤掉价格参数
			//promoteSalePrice或promoteRentPrice
			if(mSaleType==Constant.SALE_TYPE_RENT){
				int priceIndex = mExtraParam.indexOf("&promoteSalePrice=");
				if(priceIndex!=-1){
					String str1 = "";
					String str2 = "";
					if(priceIndex!=0){
						str1 = mExtraParam.substring(0, priceIndex);
					}
					// Searches from one character past the match to skip its own leading '&'.
					// Example: "&a=1&promoteSalePrice=100&b=2" gives priceIndex 4, str1 "&a=1",
					// str2 "&b=2", and the result is "&a=1&b=2". If the price is the last
					// parameter, str2 stays empty.
					int tmpIndex = mExtraParam.indexOf('&', priceIndex+1);
					if(tmpIndex!=-1){
						str2 = mExtraParam.substring(tmpIndex);
					}
					mExtraParam = str1 + str2;
				}
			}else{
				int priceIndex = mExtraParam.indexOf("&promoteRentPrice=");
				if(priceIndex!=-1){
					String str1 = "";
					String str2 = "";
					if(priceIndex!=0){
						str1 = mExtraParam.substring(0, priceIndex);
					}
					int tmpIndex = mExtraParam.indexOf('&', priceIndex+1);
					if(tmpIndex!=-1){
						str2 = mExtraParam.substring(tmpIndex);
					}
					mExtraParam = str1 + str2;
				}
			}
			query += mExtraParam;
		}
		Log.i("url0","urlString: " + query);
		// A cancelled AsyncTask does not run onPostExecute, so an older response cannot be
		// appended after a newer request.
		if(mRequestTask!=null){
			mRequestTask.cancel(true);
		}
		mRequestTask = new RequestDataTask();
		mRequestTask.execute(query);
	}
	


	@Override
	public void onLoadMore() {
		// Only the page number changes here. Rows from earlier pages stay in mEstateArrayList.
		mCurrentPage++;
		requestData();
	}
	public void reloadView(String jString){
		if(mpDialog.isShowing()){
			mpDialog.dismiss();
		}
		if(jString == null){
			Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
			// The failed page is asked for again by the next load more.
			if(mCurrentPage>0){
				mCurrentPage--;
			}
			mEstateListView.onLoadMoreComplete();
		}else{
			try {
				//handle请求结果
				//分析JSONObject数据
				mEstateListView.onLoadMoreComplete();
				// The body must be a JSON array whose first object holds statusCode, hasNextPage
				// and dataList.
				JSONObject root = new JSONArray(jString).getJSONObject(0);
				int statuscode = root.getInt("statusCode");
				// Any statusCode other than 1 shows an error toast and leaves the list unchanged.
				if(statuscode==1){
					if(mEstateArrayList==null){
						mEstateArrayList = new ArrayList<ListPropBean>();
					}
					//分页判断代码
					int hasMore = root.getInt("hasNextPage");
					// A hasNextPage value of 0 turns off further load-more requests.
					if(hasMore==0){
						mEstateListView.setmShouldLoadMore(false);
					}
					JSONArray dArray = root.getJSONArray("dataList");
					// An empty page shows a message. Only pages after the first also turn off
					// loading more.
					if(dArray.length()==0){
						if(mCurrentPage==0){
							Toast.makeText(this, "很抱歉没有符合条件的房源!", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(this, "没有更多房源!", Toast.LENGTH_LONG).show();
							mEstateListView.setmShouldLoadMore(false);
						}
					}
					for(int i=0;i<dArray.length();i++){
						JSONObject jObject = dArray.getJSONObject(i);
						ListPropBean bean = ListPropBean.instanceFromJson(jObject);
						mEstateArrayList.add(bean);
					}
					
					// Passes the whole list again, so the adapter shows every page loaded so far.
					listAdapter.setmDataSource(mEstateArrayList);
					listAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.estate_back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, PropDetailActivity.class);
		// The position maps directly to mEstateArrayList, which holds the same rows as the
		// adapter.
		ListPropBean bean = mEstateArrayList.get(position);
		i.putExtra("listPropBean", bean);
		i.putExtra("propId", bean.propId);
		i.putExtra("saleType",mSaleType);
		this.startActivity(i);
	}
	private class RequestDataTask extends
	AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... url) {
			// A protocol or I/O failure leaves this null, and reloadView treats null as a network
			// error.
			String result = null;
			HttpGet httpRequest = null;
			try{
				httpRequest = new HttpGet(url[0]);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				result = EntityUtils.toString(httpResponse.getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace(); 
			}
			return result;
		}
		@Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so reloadView can change views and toast.
            reloadView(result);
        }
	}
	@Override
	public void onDestroy(){
		// Cancelling stops the result from reaching reloadView after the activity is gone.
		// Dismissing the dialog keeps its window from outliving the activity.
		if(mRequestTask!=null){
			mRequestTask.cancel(true);
		}
		if(mpDialog.isShowing()){
			mpDialog.dismiss();
		}
		super.onDestroy();
	}

}
