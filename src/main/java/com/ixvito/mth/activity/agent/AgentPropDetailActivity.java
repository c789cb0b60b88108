/*
 * Shows the detail page of one property listing for an agent, and lets the agent refresh that
 * listing or share it. onCreate reads the listing id and sale type from the launching Intent,
 * builds the views, and starts a RequestTask whose onPostExecute hands the response body to
 * reloadView. The same task class also carries the refresh request, and its tag tells reloadView
 * to show a success toast instead of redrawing the page. mRequestTask holds at most one request,
 * so starting a new one cancels the previous one. Picture buttons and sharing read mDetailBean,
 * which is set only after a detail response succeeds.
 */
package com.ixvito.mth.activity.agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.activity.ImageViewerActivity;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.PropDetailBean;
import com.ixvito.mth.util.MTHUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentPropDetailActivity extends Activity implements View.OnClickListener{
	ScrollView scrollView;
	public TextView pidTV;
	public TextView createDateTV;
	public TextView refreshTV;
	public TextView estateNameTV;
	public TextView bookNumTV;
	public TextView titleTV;
	public TextView distTV;
	public TextView addrTV;
	public TextView roomTV;
	public TextView priceTV;
	public TextView bareaTV;
	public TextView floorTV;
	public TextView ageTV;
	public TextView orientationTV;
	public TextView decorationTV;
	public TextView certTV;
	public TextView designnumTV;
	public TextView innernumTV;
	public TextView outnumTV;
	public WebView introTV;
	public Button innerBtn;
	public Button designBtn;
	public Button outBtn;
	
	/**
	 * Listing id from the Intent; it goes into the detail request, the refresh request and the
	 * share link.
	 */
	String mPropId;
	//0=出租,1=出售
	int saleType;
	
	/**
	 * Stays null until a detail response with statusCode 1 is parsed; doShare returns early while
	 * it is null.
	 */
	PropDetailBean mDetailBean;
	private ProgressDialog mpDialog;
	
	/**
	 * The request in flight, if any; reloadView reads its tag to tell a detail reply from a
	 * refresh reply.
	 */
	RequestTask mRequestTask;
	private MTHApplication mApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_prop_detail);
		mApp = (MTHApplication) getApplication();
		mPropId = getIntent().getStringExtra("propId");
		// A missing extra falls back to the rent type, which also selects "R" in the refresh
		// request and the rent wording when sharing.
		saleType = getIntent().getIntExtra("saleType", Constant.SALE_TYPE_RENT);
		initView();
		// Without an id no request is made, so the scroll view stays invisible.
		if(mPropId!=null)
			requestData();
	}
    
	public void initView(){
		scrollView = (ScrollView) findViewById(R.id.agdetail_scrollview);
		// Hidden until reloadView has filled the fields, so empty placeholders are never shown.
		scrollView.setVisibility(View.INVISIBLE);
		pidTV = (TextView) findViewById(R.id.agdetail_pid);
		createDateTV = (TextView) findViewById(R.id.agdetail_createdate);
		refreshTV = (TextView) findViewById(R.id.agdetail_refreshdate);
		estateNameTV = (TextView) findViewById(R.id.agdetail_estatename);
		bookNumTV = (TextView) findViewById(R.id.agdetail_booknum);
		titleTV = (TextView) findViewById(R.id.agdetail_title);
		distTV = (TextView) findViewById(R.id.agdetail_dist);
		addrTV = (TextView) findViewById(R.id.agdetail_addr);
		roomTV = (TextView) findViewById(R.id.agdetail_room);
		priceTV = (TextView) findViewById(R.id.agdetail_price);
		
		bareaTV = (TextView) findViewById(R.id.agdetail_barea);
		floorTV = (TextView) findViewById(R.id.agdetail_floor);
		ageTV = (TextView) findViewById(R.id.agdetail_age);
		orientationTV = (TextView) findViewById(R.id.agdetail_direction);
		decorationTV = (TextView) findViewById(R.id.agdetail_decoration);
		certTV = (TextView) findViewById(R.id.agdetail_cert);
		
		designnumTV = (TextView) findViewById(R.id.agdetail_designnum);
		innernumTV = (TextView) findViewById(R.id.agdetail_inner);
		outnumTV = (TextView) findViewById(R.id.agdetail_outnum);
		introTV = (WebView) findViewById(R.id.agdetail_intro);
		innerBtn = (Button) findViewById(R.id.agdetail_inner_btn);
		innerBtn.setOnClickListener(this);
		designBtn = (Button) findViewById(R.id.agdetail_design_btn);
		designBtn.setOnClickListener(this);
		outBtn = (Button) findViewById(R.id.agdetail_out_btn);
		outBtn.setOnClickListener(this);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.agdetail_back_btn);
		backBtn.setOnClickListener(this);
		ImageButton shareBtn = (ImageButton) findViewById(R.id.agdetail_share);
		shareBtn.setOnClickListener(this);
		ImageButton refreshBtn = (ImageButton) findViewById(R.id.agdetail_refresh);
		refreshBtn.setOnClickListener(this);
		
		// One spinner dialog serves both requests; it is shown when a request starts and dismissed
		// in reloadView.
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agdetail_back_btn:
			finish();
			break;
		// Collects the picture URLs whose type code at the same index is 1; for example, types
		// [1,2,1] select pictures 0 and 2. If none match, a toast is shown and no viewer opens.
		case R.id.agdetail_design_btn:{
			ArrayList<String> tmpArrayList=new ArrayList<String>();
			for(int i=0;i<mDetailBean.propPics.length;i++){
				if(mDetailBean.propPicTypes[i]==1){
					tmpArrayList.add(mDetailBean.propPics[i]);
				}
			}
			if(tmpArrayList.size() == 0){
				Toast.makeText(this, "没有间隔图!", Toast.LENGTH_SHORT).show();
				break;
			}
			// The viewer receives the filtered URLs as an array and opens at the first one.
			Intent i = new Intent(this, ImageViewerActivity.class);
			i.putExtra("imgUrls", tmpArrayList.toArray(new String[0]));
			i.putExtra("initIndex", 0);
			startActivity(i);
		}
			break;
		// Same filtering as the design button, but for type code 2.
		case R.id.agdetail_inner_btn:{
			ArrayList<String> tmpArrayList=new ArrayList<String>();
			for(int i=0;i<mDetailBean.propPics.length;i++){
				if(mDetailBean.propPicTypes[i]==2){
					tmpArrayList.add(mDetailBean.propPics[i]);
				}
			}
			if(tmpArrayList.size() == 0){
				Toast.makeText(this, "没有室内图!", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent i = new Intent(this, ImageViewerActivity.class);
			i.putExtra("imgUrls", tmpArrayList.toArray(new String[0]));
			i.putExtra("initIndex", 0);
			startActivity(i);
		}
			break;
		// Same filtering again, for type code 3.
		case R.id.agdetail_out_btn:{
			ArrayList<String> tmpArrayList=new ArrayList<String>();
			for(int i=0;i<mDetailBean.propPics.length;i++){
				if(mDetailBean.propPicTypes[i]==3){
					tmpArrayList.add(mDetailBean.propPics[i]);
				}
			}
			if(tmpArrayList.size() == 0){
				Toast.makeText(this, "没有小区图!", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent i = new Intent(this, ImageViewerActivity.class);
			i.putExtra("imgUrls", tmpArrayList.toArray(new String[0]));
			i.putExtra("initIndex", 0);
			startActivity(i);
		}
			break;
		case R.id.agdetail_share:
			doShare();
			break;
		case R.id.agdetail_refresh:
			// Sends only this listing's id as the refresh target.
			doRefreshWithIds(mPropId);
			break;
		}
	}
	
	public void requestData(){
		// Checking first keeps a second call from showing the dialog again while it is already up.
		if(!mpDialog.isShowing()){
			mpDialog.show();
		}
		String urlString = "http://api.homelisting.example/service/loadPropInfo.do?appType=MTHAOS&mapType=2&propId="
				+ mPropId;
		// Cancelling the old task keeps its reply from reaching reloadView, because AsyncTask
		// calls onCancelled instead of onPostExecute once a task is cancelled.
		if(mRequestTask!=null){
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		// A new task starts with tag 0, so its reply is treated as listing detail.
		mRequestTask = new RequestTask();
		mRequestTask.execute(urlString);
	}
	
	public void reloadView(String json){
		// Dismissed on every outcome, before the result is checked.
		if(mpDialog.isShowing()){
			mpDialog.dismiss();
		}
		// A null body means doInBackground caught an IO or protocol exception.
		if(json==null){
			Toast.makeText(AgentPropDetailActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		else{
			try {
				// The reply is a JSON array; its first object carries statusCode and, on success,
				// the listing fields.
				JSONArray jsonArray = new JSONArray(json);
				JSONObject propObject = jsonArray.getJSONObject(0);
				int statusCode = propObject.getInt("statusCode");
				if(statusCode == 1){
					// A successful refresh only reports success; the views and mDetailBean are
					// left as they were.
					if(mRequestTask.tag == 1){
						Toast.makeText(AgentPropDetailActivity.this, "刷新成功", Toast.LENGTH_LONG).show();
						return;
					}
					PropDetailBean detailBean = PropDetailBean.instanceFromJSON(propObject);
					mDetailBean = detailBean;
					//reloadview
					scrollView.setVisibility(View.VISIBLE);
					
					pidTV.setText(mPropId);
					createDateTV.setText(detailBean.createDate);
					refreshTV.setText(detailBean.modifyDate);
					estateNameTV.setText(detailBean.estateName);
					bookNumTV.setText("已有"+detailBean.bookNum+"人预约看房");
					
					titleTV.setText(detailBean.propTitle);
					distTV.setText(detailBean.propDist+" "+detailBean.propSubDist);
					addrTV.setText(detailBean.estateAddr);
					roomTV.setText(detailBean.bedRoom+"房"+detailBean.sitRoom+"厅");
					priceTV.setText(detailBean.propPrice);
					
					bareaTV.setText(detailBean.bArea+"m²");
					floorTV.setText(detailBean.floor+"层");
					ageTV.setText(detailBean.age+"年");
					orientationTV.setText(detailBean.direction);
					decorationTV.setText(detailBean.decoration);
					certTV.setText(detailBean.cert);
					// Counts pictures per type code: num[0] for 1, num[1] for 2, num[2] for 3.
					// Other codes are not counted. For example, types [1,1,3] give 2, 0 and 1.
					int num[] = new int[3];
					for(int i=0;i<detailBean.propPicTypes.length;i++){
						if(detailBean.propPicTypes[i]==1){
							num[0]++;
						}
						else if(detailBean.propPicTypes[i]==2){
							num[1]++;
						}
						else if(detailBean.propPicTypes[i]==3){
							num[2]++;
						}
					}
					designnumTV.setText("共"+num[0]+"张");
					innernumTV.setText("共"+num[1]+"张");
					outnumTV.setText("共"+num[2]+"张");
					introTV.getSettings().setDefaultTextEncodingName("UTF-8");
					String encodeIntroduce;
					// A null introduction raises NullPointerException here and is shown as the
					// literal text "null".
					try {
						encodeIntroduce = new String(detailBean.introduce.getBytes(),"UTF-8");
					} catch (NullPointerException e) {
						e.printStackTrace();
						encodeIntroduce = "null";
					}catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						encodeIntroduce = "error encoding";
					}
					// Loaded as HTML with no base URL, so the introduction can contain markup.
					introTV.loadDataWithBaseURL(null,encodeIntroduce, "text/html", "UTF-8", null);
					
					// The first picture is saved to the file that showShare uses as its image, but
					// only after the asynchronous load completes.
					if(mDetailBean.propPics!=null && mDetailBean.propPics.length > 0){
						mApp.mImageLoader.loadImage(mDetailBean.propPics[0], new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								MTHUtil.savePic(loadedImage, "/mnt/sdcard/share.png");
							}
						});
					}
				}
				else{
					Toast.makeText(AgentPropDetailActivity.this, "请求失败:"+propObject.getString("msg"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the refresh request from the user id and token stored in preferences; each becomes an
	 * empty string when absent.
	 */
	public void doRefreshWithIds(String ids){
		if(!mpDialog.isShowing()){
			mpDialog.show();
		}
		
		SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		String uidString = preferences.getString("KEY_PRE_UID", "");
		String tokenString = preferences.getString("KEY_PRE_UTOKEN", "");
		// salesType: R=租房，S=二手房
		String urlString = "https://apiag.homelisting.example/service/agentRefProp.do?" +
				"appType=MTHAOS"+
				"&page=1"+
				"&pagesize=100"+
				"&userId="+uidString+
				"&token="+tokenString+
				"&propIds="+ids;
		// Appends R for rent, and S for any other sale type.
		urlString += "&salesType="+((saleType==Constant.SALE_TYPE_RENT)?"R":"S");
		if(mRequestTask!=null){
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new RequestTask();
		// The tag is set before execute so the reply is recognised as a refresh in reloadView.
		mRequestTask.tag = 1;
		mRequestTask.execute(urlString);
	}
	
	
	public void doShare(){
		// nothing to share until the detail has loaded
		if(mDetailBean==null){
			return;
		}
		showShare(false, null, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the saved share image and cancels any request, so reloadView is not called after
		// the activity is gone.
		File tempFile = new File("sdcard/share.png");
		tempFile.delete();
		if(mRequestTask!=null){
			mRequestTask.cancel(true);
		}
	}
	
	/**
	 * Reads the city name and id from preferences, with defaults. The id is mapped to a letter
	 * code that becomes part of the listing link.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		//从sp读取
		SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		String cityName = preferences.getString("KEY_PRE_CITYNAME", "广州");
		String cityId = preferences.getString("KEY_PRE_CITYID", "20");
		
		final OnekeyShare oks = new OnekeyShare();

		String saleString = saleType==Constant.SALE_TYPE_RENT?"租房":"二手房";
		String shareSubjString = saleType==Constant.SALE_TYPE_RENT?"#满堂红租房#":"#满堂红笋盘推荐#";
		
		// For example, bedRoom 3, sitRoom 2 and bArea 89 give "3室2厅  89m²".
		String room = mDetailBean.bedRoom+"室"+mDetailBean.sitRoom+"厅  "+mDetailBean.bArea+"m²";
		String url = String.format("http://%s.homelisting.example/prop/view/%s.html", MTHUtil.getCityLetter(cityId),mPropId);
		// The text joins city and sale wording, estate, rooms and area, price, title, agent name
		// and phone, the link and a subject tag, in that order.
		String shareTextString = String.format("#%s%s#%s，%s，%s，" +
				"欢迎来电咨询:%s，%s，%s，%s, %s",
				cityName,
				saleString,
				mDetailBean.estateName,
				room,
				mDetailBean.propPrice,
				mDetailBean.propTitle,
				mDetailBean.agentName,
				mDetailBean.agentMobile,
				url,
				shareSubjString);

		// 启动单点分享
	    oks.setNotification(R.drawable.ic_launcher, getApplicationContext().getString(
				R.string.app_name));
		oks.setTitle(getApplicationContext().getString(R.string.share));
		oks.setTitleUrl(url);
		oks.setText(shareTextString);
		oks.setUrl(url);
		oks.setComment(getApplicationContext().getString(R.string.share));
		oks.setSite(getApplication().getString(R.string.app_name));
		// This is the same file that reloadView writes from the first listing picture.
		oks.setImagePath("/mnt/sdcard/share.png");
		oks.setSiteUrl(url);
		oks.setVenueName("满堂红");
		oks.setSilent(silent);
		// Shows the share sheet as a dialog, and turns off single sign-on during authorisation.
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(getApplicationContext());
	}
	
	private class RequestTask extends AsyncTask<String, Integer, String>{
		/**
		 * 0 marks a detail request and 1 a refresh request; only doRefreshWithIds sets 1.
		 */
		public int tag = 0;
		@Override
		protected String doInBackground(String... params){
			String resultString = null;
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse response = new DefaultHttpClient().execute(httpGet);
				resultString = EntityUtils.toString(response.getEntity());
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
