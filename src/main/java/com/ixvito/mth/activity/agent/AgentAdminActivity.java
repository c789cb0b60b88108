/*
 * Shows an agent's own listings for one sale type, rent or second-hand, loaded page by page with
 * GET requests that carry the user id and token from preferences. The agent can select 1 to 5
 * listings to refresh at once or hand them to a booking screen. Only one RequestTask is live at a
 * time, and its tag tells reloadView whether the response is a list page (0) or a refresh (1). A
 * successful refresh clears the selection and reloads from page 1. Returning to the screen and
 * switching the sale type through SwitchView also restart from page 1.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.costum.android.widget.LoadMoreListView;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.AgAdminListAdapter;
import com.ixvito.mth.bean.AgAdminPropBean;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.view.SwitchView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentAdminActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,LoadMoreListView.OnLoadMoreListener,SwitchView.SwitchViewListener{

	private ProgressDialog mpDialog;
	
	LoadMoreListView adminListView;
	TextView adminHintTV;
	private AgAdminListAdapter listAdapter;
	private ArrayList<AgAdminPropBean> houseArrayList;
	Button pageTitle;
	private SwitchView switchView;
	
	/**
	 * One-based page number. onLoadMore increments it, and resume, type switch and a successful
	 * refresh reset it to 1. A page-1 response replaces the list, while later pages append to it.
	 */
	private int mCurrentPage;
	
	/**
	 * Holds the newest request only; reloadView reads its tag to decide how to treat the response.
	 */
	RequestTask mRequestTask;
	/**
	 * Starts from the intent extra, defaulting to second-hand, and is toggled by onSwitched; every
	 * URL derives its salesType from it.
	 */
	int saleType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_admin);
		saleType = getIntent().getIntExtra("saleType", Constant.SALE_TYPE_SH);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, including after returning from the detail, history
		// or booking screens.
		mCurrentPage = 1;
		requestData();
	}

	public void initView(){
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.agadmin_back_btn);
		backBtn.setOnClickListener(this);
		ImageButton historyBtn = (ImageButton)findViewById(R.id.agadmin_history);
		historyBtn.setOnClickListener(this);
		pageTitle = (Button)findViewById(R.id.agadmin_title);
		pageTitle.setOnClickListener(this);
		switchView = (SwitchView)findViewById(R.id.switch_view);
		switchView.setSwitchListener(this);
		ImageButton cancelBtn = (ImageButton)findViewById(R.id.agadmin_cancelsel);
		cancelBtn.setOnClickListener(this);
		ImageButton refreshBtn = (ImageButton)findViewById(R.id.agadmin_refreshnow);
		refreshBtn.setOnClickListener(this);
		ImageButton reserveBtn = (ImageButton)findViewById(R.id.agadmin_reserve);
		reserveBtn.setOnClickListener(this);
		
		adminHintTV = (TextView)findViewById(R.id.agadmin_hint_tv);
		
		mCurrentPage = 1;//从第一页开始
		adminListView = (LoadMoreListView)this.findViewById(R.id.agadmin_listview);
		adminListView.setOnItemClickListener(this);
		houseArrayList = new ArrayList<AgAdminPropBean>();
		listAdapter = new AgAdminListAdapter(this, houseArrayList);
		adminListView.setAdapter(listAdapter);
		adminListView.setOnLoadMoreListener(this);
		
		if(saleType==Constant.SALE_TYPE_RENT){
			pageTitle.setText("刷新租房 ▼");
		}else{
			pageTitle.setText("刷新二手房 ▼");
		}
	}
	
	private void requestData(){
		// The blocking dialog is shown only for the first page, so later pages load behind the
		// list.
		if (!mpDialog.isShowing() && mCurrentPage == 1) {
			mpDialog.setMessage(getResources().getString(R.string.loading));
			mpDialog.show();
		}
		SharedPreferences sharedPreferences= getSharedPreferences("KEY_PREFERENCE_NAME",
				MODE_PRIVATE); 
		String uidString  = sharedPreferences.getString("KEY_PRE_UID", "");
		String tokenString = sharedPreferences.getString("KEY_PRE_UTOKEN", "");
		String urlString;
		// Missing preferences give empty userId and token values; pages hold up to 100 entries.
		urlString = "https://api.example/service/agentPropList.do?appType=MTHIOS&page="+mCurrentPage+"&pagesize=100&userId="+uidString+"&token="+tokenString;	
		urlString+="&salesType="+(saleType==Constant.SALE_TYPE_RENT?"R":"S");
		// Cancels the previous task with cancel(true) so its onPostExecute does not run, and only
		// one response reaches reloadView.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new RequestTask();
		mRequestTask.tag = 0;
		mRequestTask.execute(urlString);
	}
	@Override
	public void onLoadMore() {
		// E.g. after page 1 has loaded, scrolling to the end requests page 2, which is appended.
		mCurrentPage++;
		requestData();
	}
	
	public void reloadView(String jsonString){
		
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		adminListView.onLoadMoreComplete();
		// Null means the request threw in doInBackground.
		if (jsonString == null) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}else {
			try {
				JSONObject result = new JSONArray(jsonString).getJSONObject(0);
				int statusCode = result.getInt("statusCode");
				// On a non-1 status the server message is shown and the list is left as it was.
				if (statusCode != 1) {
					Toast.makeText(this, "请求失败:"+result.getString("msg"),
							Toast.LENGTH_LONG).show();
					return;
				}
				// A refresh response does not carry list data here; the list is reloaded from page
				// 1 to show the updated listings and counts.
				if(mRequestTask.tag==1){
					//表示刷新成功
					Toast.makeText(this, ""+result.getString("msg"), Toast.LENGTH_LONG).show();
					listAdapter.clearSelection();
					mCurrentPage = 1;
					requestData();
					return;
				}else{
					adminListView.onLoadMoreComplete();
					
					// A hasNextPage value of 0 stops further load-more callbacks; any other value
					// re-enables them.
					int hasMore = result.getInt("hasNextPage");
					if(hasMore==0){
						adminListView.setmShouldLoadMore(false);
					}else{
						adminListView.setmShouldLoadMore(true);
					}
					int refreshNum = result.getInt("promote");
					int remainNum  = result.getInt("rePromote");
					adminHintTV.setText("今日已刷新"+refreshNum+"次，还可以刷新"+remainNum+"次");
					adminListView.onLoadMoreComplete();
					if (houseArrayList == null) {
						houseArrayList = new ArrayList<AgAdminPropBean>();
					}
					if (mCurrentPage == 1) {
						if (houseArrayList.size() != 0) {
							houseArrayList.clear();
						}
					}
					// getJSONArray throws when dataList is absent, so the null check below does
					// not cover that case; the exception is only logged.
					JSONArray adminPropertyArray = result.getJSONArray("dataList");
					if (adminPropertyArray != null) {
						for (int i = 0; i < adminPropertyArray.length(); i++) {
							JSONObject propObject = adminPropertyArray.getJSONObject(i);
							AgAdminPropBean houseBean = AgAdminPropBean.instanceFromJSON(propObject);
							houseArrayList.add(houseBean);
						}
						// The adapter is given the same list object that onItemClick indexes into.
						listAdapter.setmDataSource(houseArrayList);
						listAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agadmin_back_btn:
			finish();
			break;
		case R.id.agadmin_title:
			//点击标题 展开切换栏
			switchView.setSwitchText(saleType==Constant.SALE_TYPE_SH?"刷新租房":"刷新二手房");
			switchView.setVisibility(View.VISIBLE);
			break;
		case R.id.agadmin_history:
			// Each statistics event id is chosen by the sale type, one id for second-hand and one
			// for rent.
			StatService.onEvent(this,saleType==Constant.SALE_TYPE_SH?"52":"56", "历史预约");
			Intent i = new Intent(this, ReserveHistoryActivity.class);
			i.putExtra("saleType", saleType);
			startActivity(i);
			break;
		case R.id.agadmin_cancelsel:
			listAdapter.clearSelection();
			break;
		case R.id.agadmin_refreshnow:
			int selnum = listAdapter.getSelectNum();
			// A selection is accepted only when it holds 1 to 5 listings, the same rule as the
			// booking branch below.
			if(selnum<=0){
				Toast.makeText(this, "请选择刷新的房源", Toast.LENGTH_SHORT).show();
			}else if(selnum>5){
				Toast.makeText(this, "一次最多选择5条房源，请重新选择", Toast.LENGTH_LONG).show();
			}else{
				StatService.onEvent(this,saleType==Constant.SALE_TYPE_SH?"50":"54", "立即刷新");
				doRefreshWithIds(listAdapter.getSelectPropIds());
			}
			break;
		case R.id.agadmin_reserve:
			int selnum2 = listAdapter.getSelectNum();
			if(selnum2<=0){
				Toast.makeText(this, "请选择刷新的房源", Toast.LENGTH_SHORT).show();
			}else if(selnum2>5){
				Toast.makeText(this, "一次最多选择5条房源，请重新选择", Toast.LENGTH_LONG).show();
			}else{
				StatService.onEvent(this,saleType==Constant.SALE_TYPE_SH?"51":"55", "预约刷新");
				Intent intent = new Intent(this,MakeReserveActivity.class);
				intent.putExtra("propIds", listAdapter.getSelectPropIds());
				// Request code 1; onActivityResult checks only the result code and the boolean
				// extra.
				startActivityForResult(intent, 1);
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * 直接刷新
	 */
	public void doRefreshWithIds(String ids){
		if(!mpDialog.isShowing()){
			mpDialog.setMessage("正在刷新...");
			mpDialog.show();
		}
		SharedPreferences sharedPreferences= getSharedPreferences("KEY_PREFERENCE_NAME",
				MODE_PRIVATE); 
		String uidString  = sharedPreferences.getString("KEY_PRE_UID", "");
		String tokenString = sharedPreferences.getString("KEY_PRE_UTOKEN", "");
		String urlString;
		// Sends the selected ids string from the adapter into the query as it is.
		urlString = "https://api.example/service/agentRefProp.do?appType=MTHAOS&page=1&pagesize=100&userId="+uidString+"&token="+tokenString+"&propIds="+ids;	
		urlString+="&salesType="+(saleType==Constant.SALE_TYPE_RENT?"R":"S");
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new RequestTask();
		// Tag 1 makes reloadView treat the response as a refresh result.
		mRequestTask.tag = 1;
		mRequestTask.execute(urlString);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
		Intent intent = new Intent(this, AgentPropDetailActivity.class);
		// pos indexes the same list the adapter shows, so the listing clicked is the one opened.
		intent.putExtra("propId", houseArrayList.get(pos).pid);
		intent.putExtra("saleType", saleType);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		if (resultCode == Activity.RESULT_OK) {
			// A missing extra reads as false and keeps the current selection.
			boolean reserveResult = i.getBooleanExtra("result", false);
			if (reserveResult) {
				//预约成功后清空选择的房源
				listAdapter.clearSelection();
			}
		}
	}

	@Override
	public void onSwitched(){
		switchView.setVisibility(View.GONE);
		if(saleType==Constant.SALE_TYPE_RENT){
			pageTitle.setText("刷新二手房 ▼");
			saleType = Constant.SALE_TYPE_SH;
			mCurrentPage = 1;
			adminListView.setSelection(0);
			requestData();
		}else{
			pageTitle.setText("刷新租房 ▼");
			saleType = Constant.SALE_TYPE_RENT;
			mCurrentPage = 1;
			adminListView.setSelection(0);
			requestData();
		}
	}
	@Override
	public void onCanceled() {
		switchView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Performs one GET and returns the body of any status code, or null when the request throws.
	 */
	private class RequestTask extends AsyncTask<String, Integer, String> {
		/**
		 * 0 marks a list load and 1 a refresh; it is set after construction and before execute.
		 */
		public int tag;//用来区别是同一样 还是 刷新
		RequestTask(){
			tag = 0;
		}
		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				DefaultHttpClient client = new DefaultHttpClient(); // 使用HTTP协议的客户端
				HttpResponse httpResponse = client.execute(httpGet);
				resultString = EntityUtils.toString(httpResponse.getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			reloadView(result);
		}
	}


	
}
