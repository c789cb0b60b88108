/*
 * Lists properties in two tabs, second-hand and rental; each tab keeps its own row list, saved
 * page and has-more flag. requestData builds a paged query from the stored city id, the current
 * page and the tab, and an AsyncTask fetches it. onPostExecute drops replies for a tab that is no
 * longer shown and passes the others to reloadView, which parses them, replaces or extends the
 * tab's list and updates the load-more state. Switching tabs saves the old tab's page, restores
 * the new one's, and either reuses its cached rows or fetches page 0. Tapping a row with little
 * vertical movement opens the detail screen.
 */
package com.ixvito.mth.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.costum.android.widget.LoadMoreListView;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.TodayListAdapter;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.ListPropBean;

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

public class TodayActivity extends FragmentActivity implements View.OnClickListener,LoadMoreListView.OnLoadMoreListener {

	private LoadMoreListView todayListView;
	private TodayListAdapter todayAdapter;
	private ProgressDialog mpDialog;
	private MTHApplication application;

	/**
	 * Rental rows collected across pages; this list is the adapter's data source while the rental
	 * tab is shown.
	 */
	private ArrayList<ListPropBean> mRentArrayList;

	/**
	 * Second-hand rows collected across pages, used as the adapter source while that tab is shown.
	 */
	private ArrayList<ListPropBean> mSHArrayList;

	private ImageButton backButton;

	/**
	 * Page of the tab now shown; it starts at 0, onLoadMore adds one before each request, and a
	 * failed request takes it back by one.
	 */
	private int mCurrentPage;
	/** Each tab's page count and whether the server has its next page, by saleType. */
	private int[] mTabPage = new int[2];
	/**
	 * saleType indexes these two arrays of length two, so it must stay 0 or 1.
	 */
	private boolean[] mTabHasMore = {true, true};
	private Button rentTab,secondhandtab;
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private ListViewHandle viewHandle = new ListViewHandle();
	
	private int saleType ;//0 租 1二手房
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today);

		application = (MTHApplication)getApplication();
		// The second-hand tab is selected first, which matches the first request made below.
		saleType = Constant.SALE_TYPE_SH;
		rentTab = (Button) findViewById(R.id.today_tab_1_button);
		secondhandtab = (Button) findViewById(R.id.today_tab_0_button);
		rentTab.setOnClickListener(this);
		secondhandtab.setOnClickListener(this);
		
		backButton = (ImageButton) findViewById(R.id.today_back_btn);
		backButton.setOnClickListener(this);
		
		todayListView = (LoadMoreListView) findViewById(R.id.today_listview);
		todayListView.setOnLoadMoreListener(this);
        
        todayAdapter = new TodayListAdapter(this, null, application.mImageLoader, null);
        
        // 手指抬起时移动距离很小才视为点击，打开房源详情
        todayAdapter.setItemTouchListener(new View.OnTouchListener() {
            // Raw Y of the last ACTION_DOWN; one listener is shared by all rows, so it holds the
            // most recent press.
            float lasty = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each row view must carry its ListPropBean as its tag; otherwise bean.propId
                // throws.
                ListPropBean bean = (ListPropBean) v.getTag();
                String pidString = bean.propId;
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        lasty = event.getRawY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: a press at y 200 released at 202 moves 2 pixels, under 3, so
                        // the detail opens; a release at 210 counts as a scroll and opens nothing.
                        if (Math.abs(event.getRawY() - lasty) < 3.0f) {
                            Intent i = new Intent(TodayActivity.this, PropDetailActivity.class);
                            i.putExtra("propId", pidString);
                            i.putExtra("saleType", saleType);
                            i.putExtra("listPropBean", bean);
                            TodayActivity.this.startActivity(i);
                            // The statistics event id differs by tab, with one id for second-hand
                            // and another for rental.
                            StatService.onEvent(TodayActivity.this, saleType == Constant.SALE_TYPE_SH ? "35" : "36", "查看");
                        }
                        break;
                }
                // Returning true consumes every event, so row taps are handled only here.
                return true;
            }
        });
        
        todayListView.setAdapter(todayAdapter);
        // The spinner dialog is shown only for page 0 loads; cancelable lets the user dismiss it
        // while the request goes on.
        mpDialog = new ProgressDialog(this);
        mpDialog.setMessage(getResources().getString(R.string.loading));
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setCancelable(true);
        
        mRentArrayList = new ArrayList<ListPropBean>();
        mSHArrayList = new ArrayList<ListPropBean>();
        
        mCurrentPage = 0;
        requestData();
	}

	public void requestData()
	{
		
		// Any dialog left from an earlier request is dismissed first, so that at most one is
		// shown.
		if (mpDialog.isShowing())
		{
			mpDialog.dismiss();
		}
		if (mCurrentPage == 0)
		{
			mpDialog.show();
		}
		
		// Falls back to city id 20 when no city has been stored.
		String cityIdString = getSharedPreferences("KEY_PREFERENCE_NAME",Context.MODE_PRIVATE).getString("KEY_PRE_CITYID", "20");
		// The query asks for 40 rows of page mCurrentPage; the tab is sent as R for rental and S
		// otherwise.
		String urlString = "http://api.propertyapp.example/service/ebayPropList.do?appType=MTHAOS" + "&cityId="+cityIdString+"&page="+mCurrentPage +"&pagesize=40";
		String s = saleType == Constant.SALE_TYPE_RENT?"R":"S";
		urlString += "&salesType="+s;
		
		Log.i("url", urlString);
		
		// Each request needs a new task, since an AsyncTask runs only once; the task's type field
		// records the tab at creation.
		RequestDataTask task = new RequestDataTask();
        task.execute(urlString);
	}
	@Override
	public void onLoadMore() {
		// The page is advanced before the request; reloadView takes it back if that request fails.
		mCurrentPage++;
		requestData();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.today_back_btn:
			finish();
			break;
		case R.id.today_tab_0_button:
			if (saleType != Constant.SALE_TYPE_SH)
			{
				// The leaving tab's page is saved and the new tab's is restored, so each tab
				// resumes its own load-more position.
				mTabPage[saleType] = mCurrentPage;
				saleType = Constant.SALE_TYPE_SH;
				mCurrentPage = mTabPage[saleType];
				todayListView.setmShouldLoadMore(mTabHasMore[saleType]);
				
				secondhandtab.setBackgroundResource(R.drawable.tab_0_sel);
				secondhandtab.setTextColor(0xffff0000);
				
				rentTab.setBackgroundResource(R.drawable.tab_1);
				rentTab.setTextColor(0xff555555);
				
				// An empty cache means this tab has loaded nothing yet, so page 0 is fetched with
				// the dialog; otherwise the cached rows come back without a request.
				if (mSHArrayList.size() == 0)
				{
					mCurrentPage = 0;
					requestData();
				}
				else 
				{
					todayAdapter.setmDataSource(mSHArrayList);
					todayAdapter.notifyDataSetChanged();
				}
				
                todayListView.smoothScrollToPosition(0);
			}
			
			break;
		case R.id.today_tab_1_button:
			if (saleType != Constant.SALE_TYPE_RENT)
			{
				mTabPage[saleType] = mCurrentPage;
				saleType = Constant.SALE_TYPE_RENT;
				mCurrentPage = mTabPage[saleType];
				todayListView.setmShouldLoadMore(mTabHasMore[saleType]);
				
				secondhandtab.setBackgroundResource(R.drawable.tab_0);
				rentTab.setBackgroundResource(R.drawable.tab_1_sel);
				
				secondhandtab.setTextColor(0xff555555);
				rentTab.setTextColor(0xffff0000);
				
				if (mRentArrayList.size() == 0)
				{
					mCurrentPage = 0;
					
					requestData();
				}
				else 
				{
					todayAdapter.setmDataSource(mRentArrayList);
					todayAdapter.notifyDataSetChanged();
				}
				
				// Both tab switches scroll the list to the top, whether rows are cached or
				// fetched.
				todayListView.smoothScrollToPosition(0);
			}
			break;

		default:
			break;
		}
	}
	
	private class RequestDataTask extends AsyncTask<String,Integer,String> {
		/** The tab that sent the request. */
		private int type = saleType;

		@Override
		protected String doInBackground(String... params) {
			// Stays null when either exception is caught, and reloadView reports null as a network
			// failure.
			String resultString = null;
			
	        try {
	            
	            HttpGet httpGet = new HttpGet(params[0]);
	           
	            HttpResponse resp = new DefaultHttpClient().execute(httpGet);
	          
	            resultString = EntityUtils.toString(resp.getEntity());
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
	        return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A reply that comes after a switch to the other tab is dropped; its tab asks for
			// that page again.
			if ( type != saleType )
			{
				// Example: on the second-hand tab, load more asks for page 2 and the user switches
				// to rental, which saves 2 for that tab; the late reply lowers it to 1, so after
				// switching back the next load more asks for page 2 again.
				if (mTabPage[type] > 0)
					mTabPage[type]--;
				// The list's loading state still ends so that it can load again.
				todayListView.onLoadMoreComplete();
				return;
			}
			if ( result == null )
	        {
	        	reloadView(null);
	        }
	        else 
	        {
	        	reloadView(result);
	        }
			
		}
	}
	
	public void reloadView(String json)
	{
		
		// Dismissed for every reply, whether it succeeds or fails.
		if ( mpDialog.isShowing() )
		{
			mpDialog.dismiss();
		}
		
		if ( json == null )
		{
			Toast.makeText(this, "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
			// The failed page is asked for again by the next load more.
			if (mCurrentPage > 0)
				mCurrentPage--;
			todayListView.onLoadMoreComplete();
		}
		else 
		{
			todayListView.onLoadMoreComplete();
			
			try {
				// The reply must be a JSON array whose first object holds statusCode, msg,
				// hasNextPage and dataList; a missing key throws, and the rows are left unchanged.
				JSONObject rootObj = new JSONArray(json).getJSONObject(0);
	        	int statuscode = rootObj.getInt("statusCode");
	        	// Any statusCode other than 1 shows the server's msg and leaves the rows and the
	        	// page as they are.
	        	if ( statuscode != 1 )
	        	{
	        		Toast.makeText(this, "请求失败,"+rootObj.getString("msg"), Toast.LENGTH_SHORT).show();
	        	}
	        	else 
	        	{
	        		// hasNextPage 0 stops further load-more calls for this tab.
	        		int hasMore = rootObj.getInt("hasNextPage");
	        		// A zero stores false for the shown tab, and a later switch back to that tab
	        		// passes the flag to the list again.
	        		if (hasMore == 0) {
						mTabHasMore[saleType] = false;
						todayListView.setmShouldLoadMore(false);
					}
	        		
	        		if (saleType == Constant.SALE_TYPE_SH) {
	        			// Page 0 replaces the cached rows, while later pages are appended to them.
	        			if (mCurrentPage == 0 && mSHArrayList.size() != 0) {
	        				mSHArrayList.clear();
						}
	        			
	        			JSONArray dataArray = rootObj.getJSONArray("dataList");
	        			for (int i = 0; i < dataArray.length(); i++) {
	        				JSONObject propObject = dataArray.getJSONObject(i);
	        				ListPropBean propBean = ListPropBean.instanceFromJson(propObject);
	        				mSHArrayList.add(propBean);
	        			}
	        			todayAdapter.setmDataSource(mSHArrayList);
						todayAdapter.notifyDataSetChanged();
					}
	        		else
					{
						if (mCurrentPage == 0 && mRentArrayList.size() != 0) {
							mRentArrayList.clear();
						}
						
						JSONArray dataArray = rootObj.getJSONArray("dataList");
	        			for (int i = 0; i < dataArray.length(); i++) {
	        				JSONObject propObject = dataArray.getJSONObject(i);
	        				ListPropBean propBean = ListPropBean.instanceFromJson(propObject);
	        				mRentArrayList.add(propBean);
	        			}
	        			todayAdapter.setmDataSource(mRentArrayList);
						todayAdapter.notifyDataSetChanged();
					}
	        		
	        		// A first page scrolls the list back to the top; pages fetched by load more
	        		// keep the position.
	        		if (mCurrentPage == 0)
	        			viewHandle.sendMessage(new Message());
	        		
	        	}
			} catch (JSONException e) {
				// A parse error is only logged; onLoadMoreComplete has already run, so the list
				// can still load more.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Scrolls the list to the top for any message it receives; reloadView posts one after each
	 * page 0 reply.
	 */
	class ListViewHandle extends Handler {
        public ListViewHandle() {
        }
        
        public ListViewHandle(Looper L) {
        	super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            todayListView.smoothScrollToPosition(0);
        }
    }
}
