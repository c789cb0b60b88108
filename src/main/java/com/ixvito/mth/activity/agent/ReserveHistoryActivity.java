/*
 * Lists an agent's scheduled property refreshes for rent or sale, and lets each one be cancelled
 * through a web service. The "saleType" extra chooses the list and defaults to SALE_TYPE_SH. One
 * RequestTask at a time serves both loading the list (tag 0) and cancelling a row (tag 1, with the
 * row index). reloadView decides what to do from the tag of the current task. Tapping a row opens
 * AgentPropDetailActivity with that property's id and the sale type.
 */
package com.ixvito.mth.activity.agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.ReserveHistoryAdapter;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.ReserveHistoryBean;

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

public class ReserveHistoryActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private int mCurrentPage;
	
	private ListView historyListView;
	/**
	 * Shared with the adapter, so list positions equal row positions. onItemClick and doCancel
	 * depend on this when they index into it.
	 */
	private ArrayList<ReserveHistoryBean> historyArrayList;
	private ReserveHistoryAdapter listAdapter;
	
	private ProgressDialog mpDialog;
	
	RequestTask mRequestTask;
	
	int saleType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_history);
		saleType = getIntent().getIntExtra("saleType", Constant.SALE_TYPE_SH);
		initView();
		requestData();
	}
	
	public void initView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		mCurrentPage = 1;
		
		historyListView = (ListView)findViewById(R.id.reserve_history_listview);
		historyArrayList = new ArrayList<ReserveHistoryBean>();
		listAdapter = new ReserveHistoryAdapter(this, historyArrayList);
		historyListView.setAdapter(listAdapter);
		historyListView.setOnItemClickListener(this);
		
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));
		// The clicked view's tag is read as the Integer row position and used as the list index
		// for the cancel.
		listAdapter.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				doCancel(position);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:{
			finish();
			break;
		}
		default:
			break;
		}
	}
	
	private void requestData(){
		if(!mpDialog.isShowing()){
			mpDialog.show();
		}
		SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		String uidString = preferences.getString("KEY_PRE_UID", "");
		String tokenString= preferences.getString("KEY_PRE_UTOKEN", "");
				
		String urlString = "https://api.agent-portal.example/service/agentRefList.do?appType=MTHAOS&userId=" + uidString + "&token=" + tokenString;
		// R is sent for SALE_TYPE_RENT and S for any other type.
		urlString += "&salesType=" + (saleType == Constant.SALE_TYPE_RENT ? "R" : "S");
				
		// Cancelling the earlier task means its onPostExecute is not called, so reloadView only
		// sees this request's reply.
		if(mRequestTask != null){
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new RequestTask();
		mRequestTask.tag = 0;
		mRequestTask.execute(urlString);
	}
	
	/**
	 * A null json means a network failure. A non-1 statusCode shows the server's msg. Otherwise
	 * the tag of the current mRequestTask decides whether a cancel is confirmed or list data is
	 * appended.
	 */
	public void reloadView(String json){
		if(mpDialog.isShowing()){
			mpDialog.dismiss();
		}
		if(json == null){
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}else {
			try {
				JSONObject resultObject = new JSONArray(json).getJSONObject(0);
				int statusCode = resultObject.getInt("statusCode");
				if(statusCode != 1){
					Toast.makeText(this, "请求失败:"+resultObject.getString("msg"), Toast.LENGTH_LONG).show();
				}else {
					if(mRequestTask.tag == 1){//cancel
						Toast.makeText(this, "取消预约成功", Toast.LENGTH_LONG).show();
						// The index was recorded when the cancel was sent, and the row at that
						// position is removed.
						int index = mRequestTask.cellIndex;
						historyArrayList.remove(index);
						listAdapter.setmDataSource(historyArrayList);
						listAdapter.notifyDataSetChanged();
					}else {
						JSONArray dataArray = resultObject.getJSONArray("dataList");
						// getJSONArray throws when "dataList" is missing rather than returning
						// null, so a missing list reaches the catch block. New rows are appended
						// to the existing ones.
						if(dataArray != null){
							for(int i=0;i<dataArray.length();i++){
								ReserveHistoryBean bean = ReserveHistoryBean.instanceFromJSON(dataArray.getJSONObject(i));
								this.historyArrayList.add(bean);
							}
							listAdapter.setmDataSource(this.historyArrayList);
							listAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent(this, AgentPropDetailActivity.class);
		intent.putExtra("propId", historyArrayList.get(position).propId);
		intent.putExtra("saleType", saleType);
		startActivity(intent);
	}
	
	/**
	 * Sends a cancel for the row's refreshId and stores the index, so reloadView can remove that
	 * row on success. It also logs a stats event whose id depends on the sale type: "53" for
	 * SALE_TYPE_SH, "57" otherwise.
	 */
	public void doCancel(int index){
		if(!mpDialog.isShowing()){
			mpDialog.show();
		}
		String refreshIdString = historyArrayList.get(index).refreshId;
		
		SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		String uidString = preferences.getString("KEY_PRE_UID", "");
		String tokenString= preferences.getString("KEY_PRE_UTOKEN", "");
					
		String urlString = "https://api.agent-portal.example/service/agentcancelRef.do?appType=MTHAOS&userId=" + uidString + "&token=" + tokenString;
		urlString += "&refId=" + refreshIdString;
		
		if(mRequestTask != null){
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new RequestTask();
		mRequestTask.tag = 1;
		mRequestTask.cellIndex = index;
		mRequestTask.execute(urlString);
		StatService.onEvent(this, saleType == Constant.SALE_TYPE_SH ? "53":"57", "取消刷新");
	}
	
	@Override
	public void onDestroy() {
		if(mRequestTask != null){
			mRequestTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Runs a GET in the background and returns the body, or null on error. tag and cellIndex must
	 * be set before execute, because reloadView reads them after the reply.
	 */
	private class RequestTask extends AsyncTask<String, Integer, String>{
		public int tag = 0;//0:load list, 1:cancel order
		public int cellIndex;
		
		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse response = client.execute(httpGet);
				
				resultString = EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}finally {
				client.getConnectionManager().shutdown();
			}
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			reloadView(result);
		}
	}
}
