/*
 * Shows one group-buy property deal on two tabs: a detail page filled from a detail request, and a
 * paged comment list filled from a journal request. onCreate binds the views in initView, reads
 * the favourite state from the local database unless Config.PUSHNUM is 4, then calls requestData.
 * requestData builds the URL for the current tab and runs it on a RequestTask, whose onPostExecute
 * passes the body to reloadView for parsing and drawing. Tab clicks, load-more callbacks and pager
 * swipes share mDetailBean, commentArrayList and mCurrentPage to decide what to fetch and redraw.
 * The bottom buttons dial the agent, open the join screen, toggle the favourite row, or share the
 * deal through OnekeyShare.
 */
package com.ixvito.mth.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.costum.android.widget.LoadMoreListView;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.GroupCommentAdapter;
import com.ixvito.mth.adapter.ThumbImagePagerAdapter;
import com.ixvito.mth.bean.CommentBean;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.GrouponDetailBean;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.DBHelper;
import com.ixvito.mth.util.MTHUtil;
import com.ixvito.mth.view.ScrollView1;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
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

/**
 * The activity is itself the click listener for its buttons, the page listener for the thumbnail
 * pager and the load-more listener for the comment list.
 */
public class GroupDetailActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,LoadMoreListView.OnLoadMoreListener{
	ViewPager thumbGallery;
	
	TextView priceTV,titleTV,estateNameTV,estateAddrTV,buildTV,endDateTV,joinNumTV,saleTypeTextView;
	WebView introTV;
	String mPropId,appType;
	
	LinearLayout dotContainer;
	
	Button tab1Btn,tab2Btn;
	LoadMoreListView cmtListView;
	
	GroupCommentAdapter commentAdapter;
	ArrayList<CommentBean> commentArrayList;
	
	/**
	 * Tab ids; viewType also picks which URL requestData builds and is copied into each
	 * RequestTask.
	 */
	final int VIEW_DETAIL=0;
	final int VIEW_COMMENT=1;
	int viewType=VIEW_DETAIL;
	
	GrouponDetailBean mDetailBean;
	
	ScrollView1 detailScrollView;
	ImageButton backBtn,phoneBtn,joinBtn,shareBtn,favBtn;
	
	/**
	 * Mirrors whether a favourite row exists for mPropId; checkFaved and the mark button keep it
	 * and the mark icon in step.
	 */
	boolean isFaved;
	MTHApplication mApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		mApp=(MTHApplication)getApplication();
		// On the push path requestData later replaces this id with the linkageId extra.
		mPropId=getIntent().getStringExtra("propId");
		initView();
		isFaved=false;
		// When PUSHNUM is 4 the check is skipped, so isFaved stays false and the icon keeps its
		// layout default.
		if(Config.PUSHNUM!=4){
			checkFaved();
		}
		
		requestData();
	}

	private void initView() {
		// Built before any request, because requestData shows it for the first page.
		mpDialog=new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));
		detailScrollView=(ScrollView1)findViewById(R.id.gdetail_scrollview);
		backBtn=(ImageButton)findViewById(R.id.gdetail_back_btn);
		backBtn.setOnClickListener(this);
		tab1Btn=(Button)findViewById(R.id.gdetail_tab1);
		tab1Btn.setOnClickListener(this);
		tab2Btn=(Button)findViewById(R.id.gdetail_tab2);
		tab2Btn.setOnClickListener(this);
		phoneBtn=(ImageButton)findViewById(R.id.gdetail_phone);
		phoneBtn.setOnClickListener(this);
		joinBtn=(ImageButton)findViewById(R.id.gdetail_online);
		joinBtn.setOnClickListener(this);
		shareBtn=(ImageButton)findViewById(R.id.gdetail_share);
		shareBtn.setOnClickListener(this);
		favBtn=(ImageButton)findViewById(R.id.gdetail_mark);
		favBtn.setOnClickListener(this);
		priceTV=(TextView)findViewById(R.id.gdetail_price);
		saleTypeTextView=(TextView)findViewById(R.id.gdetail_proptype);
		endDateTV=(TextView)findViewById(R.id.gdetail_enddate);
		thumbGallery=(ViewPager)findViewById(R.id.gdetail_gallery);
		thumbGallery.setOnPageChangeListener(this);
		// Returning false lets the pager still receive every event, so swipes work; ACTION_UP
		// compares its raw X with the one saved on ACTION_DOWN, e.g. down at 200 and up at 201.5
		// differ by 1.5 and open the viewer, while up at 260 is only a swipe.
		thumbGallery.setOnTouchListener(new View.OnTouchListener() {
			
			boolean moved=false;
			float lastpos=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastpos=event.getRawX();
					moved=false;
					break;
				case MotionEvent.ACTION_MOVE:
					moved=true;
					break;
				case MotionEvent.ACTION_UP:
					// a tap without horizontal drag opens the image viewer
					if(Math.abs(event.getRawX()-lastpos)<3&&mDetailBean!=null){
						Intent i=new Intent(GroupDetailActivity.this, ImageViewerActivity.class);
						i.putExtra("imgUrls", mDetailBean.thumbPics);
						i.putExtra("initIndex", thumbGallery.getCurrentItem());
						startActivity(i);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		titleTV=(TextView)findViewById(R.id.gdetail_title);
		estateNameTV=(TextView)findViewById(R.id.gdetail_estatename);
		estateAddrTV=(TextView)findViewById(R.id.gdetail_addr);
		buildTV=(TextView)findViewById(R.id.gdetail_builder);
		introTV=(WebView)findViewById(R.id.gdetail_intro);
		dotContainer=(LinearLayout)findViewById(R.id.gdetail_dot_container);
		joinNumTV=(TextView)findViewById(R.id.gdetail_memnum);
		
		// Comment paging starts at page 1; only page 1 shows the blocking spinner, so later pages
		// load under the list footer.
		mCurrentPage=1;
		cmtListView=(LoadMoreListView)findViewById(R.id.gdetail_listview);
		// The adapter starts with no data; reloadView assigns mDataSource once comments arrive.
		commentAdapter=new GroupCommentAdapter(this, null);
		cmtListView.setAdapter(commentAdapter);
		cmtListView.setOnLoadMoreListener(this);
	}
	/**
	 * Opens the local "mth.db" helper at version 1 and sets both isFaved and the mark icon from
	 * whether mPropId is stored.
	 */
	public void checkFaved(){
		DBHelper helper=new DBHelper(this, "mth.db", null, 1);
		isFaved=helper.checkIsFaved(mPropId);
		if(isFaved){
			favBtn.setImageResource(R.drawable.nav_mark);
		}
		else {
			favBtn.setImageResource(R.drawable.nav_unmark);
		}
	}
	RequestTask mRequestTask;
	private int mCurrentPage;
	private ProgressDialog mpDialog;
	/**
	 * The detail URL never carries a page; the comment URL adds mCurrentPage with 50 items per
	 * page, e.g. id 123 on page 2 ends in "linkageId=123&page=2&pagesize=50".
	 */
	private void requestData() {
		if(!mpDialog.isShowing()&&mCurrentPage==1){
			mpDialog.show();
		}
		String urlString;
		if(viewType==VIEW_DETAIL){
			// The push path takes linkageId and appType from the intent and writes the id into
			// mPropId, so later comment requests, favourites, joining and sharing all use it.
			if(Config.PUSHNUM==4){
				Config.PUSHNUM = 0; // read once: later deal pages are not push opens
				Intent i=getIntent();
				mPropId=i.getStringExtra("linkageId");
				appType=i.getStringExtra("appType");
				urlString="http://api.homedeal.example/service/linkageDetail.do?appType="+appType+"&linkageId="+mPropId;
			}else{
				urlString="http://api.homedeal.example/service/linkageDetail.do?appType=MTHAOS&linkageId="+mPropId;
			}
		}
		else {
			urlString="http://api.homedeal.example/service/listLinkageJournal.do?appType=MTHAOS&linkageId="+mPropId+"&page="+mCurrentPage+"&pagesize=50";
		}
		
		// Only one request runs at a time: a pending one is cancelled, and a detail request
		// cancelled this way is made again when the detail tab is shown.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new RequestTask();
		mRequestTask.execute(urlString);
	}
	/**
	 * The page is advanced before the request, so the first load-more asks for page 2.
	 */
	public void onLoadMore() {
		mCurrentPage++;
		requestData();
	}
	/**
	 * The spinner is dismissed for every result, including failures, and a null body means the
	 * request threw or was never read.
	 */
	public void reloadView(String json, int type){
		if(mpDialog.isShowing()){
			mpDialog.dismiss();
		}
		if(json==null){
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// type is the tab the request was made for, so it decides whether the JSON is parsed as
		// detail or as comments, whichever tab shows when it arrives.
		if(type==VIEW_DETAIL){
			GrouponDetailBean detailBean = null;
			try {
				// The response is a JSON array whose first element is the deal; on a JSONException
				// detailBean stays null and the method returns before touching any view.
				JSONArray rootJsonArray = new JSONArray(json);
				JSONObject propObject=rootJsonArray.getJSONObject(0);
				detailBean=GrouponDetailBean.instanceFromJSON(propObject);
				mDetailBean=detailBean;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(detailBean==null){
				return;
			}
			priceTV.setText(detailBean.price+"元/平方米");
			saleTypeTextView.setText(detailBean.propType);
			endDateTV.setText(detailBean.endDate);
			titleTV.setText(detailBean.title);
			estateNameTV.setText(detailBean.estateName);
			estateAddrTV.setText(detailBean.estateAddr);
			buildTV.setText(detailBean.builder);
			introTV.loadData(detailBean.intro, "text/html; charset=UTF-8", null);
			joinNumTV.setText(detailBean.memNum+"人已报名");
			
			thumbGallery.setAdapter(new ThumbImagePagerAdapter(getSupportFragmentManager(),detailBean.thumbPics,this,mApp.mImageLoader,mApp.displayOptions));
			
			// One dot per thumbnail with a 5dp left margin, the first red; onPageSelected
			// recolours them by index, so the dot order must match thumbPics.
			for(int i=0;i<detailBean.thumbPics.length;i++){
				ImageView dotImageView=new ImageView(this);
				LinearLayout.LayoutParams layParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layParams.setMargins(MTHUtil.dip2px(this, 5), 0, 0, 0);
				if(i==0){
					dotImageView.setImageResource(R.drawable.dot_red);
				}
				else {
					dotImageView.setImageResource(R.drawable.dot);
				}
				dotContainer.addView(dotImageView,layParams);
			}
			// Counts of 100 or more show as "99+", e.g. 150 gives "(99+)" and 42 gives "(42)".
			if(detailBean.cmtNum>=100){
				tab2Btn.setText("经纪点评(99+)");
			}
			else {
				tab2Btn.setText("经纪点评("+detailBean.cmtNum+")");
			}
			
			// The first thumbnail is fetched again in the background and written to a file once
			// the load completes.
			mApp.mImageLoader.loadImage(mDetailBean.thumbPics[0],new SimpleImageLoadingListener(){
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					MTHUtil.savePic(loadedImage, "/mnt/sdcard/share.png");
				}
			});
		}
		else {
			try {
				
				// The footer is reset before parsing, so it clears even when the JSON is malformed
				// or the status is an error.
				cmtListView.onLoadMoreComplete();
				JSONArray rootArray=new JSONArray(json);
				JSONObject rootObj=rootArray.getJSONObject(0);
				int statuscode=rootObj.getInt("statusCode");
				if(statuscode==1){
					// A hasNextPage of 0 is passed to the list as false, telling it no further
					// page exists.
					int hasMore=rootObj.getInt("hasNextPage");
					if(hasMore==0){
						cmtListView.setmShouldLoadMore(false);
					}
					// Created on the first successful comment response; from then on a non-null
					// list stops the comment tab from requesting page 1 again.
					if(commentArrayList==null){
						commentArrayList =new ArrayList<CommentBean>();
					}
					JSONArray dataList=rootObj.getJSONArray("dataList");
					// Each page is appended to the same list, so the adapter shows every page
					// loaded so far.
					for(int i=0;i<dataList.length();i++){
						JSONObject cmtObject=dataList.getJSONObject(i);
						CommentBean cmtBean=CommentBean.instanceFromJSON(cmtObject);
						commentArrayList.add(cmtBean);
					}
					// The "no more comments" toast only fires when a later page still leaves the
					// list empty; an empty first page just shows an empty list.
					if(mCurrentPage!=1&&commentArrayList.size()==0){
						Toast.makeText(this, "没有更多点评", Toast.LENGTH_SHORT).show();
						return;
					}
					commentAdapter.mDataSource=commentArrayList;
					commentAdapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * type is copied from viewType when the task is constructed, so switching tabs while the
	 * request runs does not change how its response is parsed.
	 */
	private class RequestTask extends AsyncTask<String, Integer, String> {
		private final int type = viewType;
		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			try {
				// params holds the single URL from requestData; each call makes its own
				// DefaultHttpClient and reads the body as text whatever the HTTP status, returning
				// null only when an exception is caught.
				HttpGet httpGet = new HttpGet(params[0]);
				Log.i("333", "成功到达-httpGet----" + httpGet);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(httpGet);
				resultString = EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return resultString;
		}

		protected void onPostExecute(String result) {
			reloadView(result, type);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gdetail_back_btn:
			finish();
			break;
		// Share and phone ignore taps until the detail has loaded, since both read mDetailBean.
		case R.id.gdetail_share:{
			if(mDetailBean==null) break;
			StatService.onEvent(this, "34", "分享");
			Log.i("mth", "doShare");
			doShare();
			break;
		}
			
		// A saved deal is removed; an unsaved one is stored only once details exist, so tapping
		// before the load does nothing but the stats event is still sent.
		case R.id.gdetail_mark:{
			DBHelper helper=new DBHelper(this, "mth.db", null, 1);
			if(isFaved){
				boolean isDelete=helper.deleteFavBean(mPropId);
				if(isDelete){
					Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
					favBtn.setImageResource(R.drawable.nav_unmark);
					isFaved=false;
				}
				else{
					Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
			else if(mDetailBean!=null){
				// The favourite row reuses the list-item shape: room counts are zero, the deal
				// type goes in propDist and the price gets the per-square-metre suffix.
				ListPropBean bean=new ListPropBean();
				bean.propId=mPropId;
				bean.propCoverUrl=mDetailBean.thumbPics[0];
				bean.propTitle=mDetailBean.title;
				bean.propDist=mDetailBean.propType;
				bean.estateName=mDetailBean.estateName;
				bean.bedRoomNum=0;
				bean.sitRoomNum=0;
				bean.propArea=mDetailBean.memNum;  //存放报名人数
				bean.propPrice=mDetailBean.price+"元/平方米";
				bean.saleType=Constant.SALE_TYPE_NEW;
				boolean isadd=helper.insertFavBean(bean);
				if(isadd){
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					favBtn.setImageResource(R.drawable.nav_mark);
					isFaved=true;
				}else{
					Toast.makeText(this, "添加收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
			StatService.onEvent(this, "35", "收藏");
			break;
		}
		// Besides the cancel case, the detail is requested again here if an earlier response was
		// null or failed to parse.
		case R.id.gdetail_tab1:
			if(viewType!=VIEW_DETAIL){
				viewType=VIEW_DETAIL;
				tab1Btn.setBackgroundColor(Color.TRANSPARENT);
				tab2Btn.setBackgroundResource(R.drawable.gtab_sel);
				detailScrollView.setVisibility(View.VISIBLE);
				cmtListView.setVisibility(View.GONE);
				if(mDetailBean==null){
					requestData();
				}
			}
			break;
		// Only the first visit with no comments loaded starts a request, and it uses whatever
		// mCurrentPage currently holds.
		case R.id.gdetail_tab2:
			if(viewType!=VIEW_COMMENT){
				viewType=VIEW_COMMENT;
				tab1Btn.setBackgroundResource(R.drawable.gtab_sel);
				tab2Btn.setBackgroundColor(Color.TRANSPARENT);
				detailScrollView.setVisibility(View.GONE);
				cmtListView.setVisibility(View.VISIBLE);
				
				if(commentArrayList==null){
					requestData();
				}
			}
			break;
		case R.id.gdetail_phone:{
			if(mDetailBean==null) break;
			CenterDialogFragment dialogFragment=new CenterDialogFragment("电话咨询", mDetailBean.agentPhone);
			dialogFragment.show(getSupportFragmentManager(), "phone");
			StatService.onEvent(this, "31", "电话");
			break;
		}
		// Joining needs only the id, so this works before the detail has loaded.
		case R.id.gdetail_online:
			Intent intent=new Intent(this, JoinGrouponActivity.class);
			intent.putExtra("linkageId", mPropId);
			startActivity(intent);
			StatService.onEvent(this, "32", "报名");
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Colours by thumbGallery.getCurrentItem rather than pos, walking the dots in the same order
	 * reloadView added them.
	 */
	@Override
	public void onPageSelected(int pos) {
		for(int i=0;i<mDetailBean.thumbPics.length;i++){
			ImageView dotImageView=(ImageView)dotContainer.getChildAt(i);
			if(i==thumbGallery.getCurrentItem()){
				dotImageView.setImageResource(R.drawable.dot_red);
			}
			else {
				dotImageView.setImageResource(R.drawable.dot);
			}
		}
	}
	/**
	 * The title and phone are kept in the arguments, so the system can recreate the fragment
	 * through its empty constructor.
	 */
	public static class CenterDialogFragment extends DialogFragment{
		public String titleString,phoneString;
		public CenterDialogFragment() {
		}
		/**
		 * Title and phone go into the arguments bundle, which onCreateDialog reads back each time
		 * the dialog is built.
		 */
		public CenterDialogFragment(String title,String phone) {
			Bundle args=new Bundle();
			args.putString("title", title);
			args.putString("phone", phone);
			setArguments(args);
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			titleString=getArguments().getString("title");
			phoneString=getArguments().getString("phone");
			AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			LayoutInflater inflater=getActivity().getLayoutInflater();
			View layout=inflater.inflate(R.layout.dialog_center, null);
			TextView titleTextView=(TextView)layout.findViewById(R.id.title);
			titleTextView.setText(titleString);
			TextView messageView=(TextView)layout.findViewById(R.id.message);
			messageView.setText("拨打号码："+phoneString);
			builder.setView(layout)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String mobile = phoneString;
					 // ACTION_CALL places the call directly rather than opening the dialer, which
					 // Android allows only with the CALL_PHONE permission.
					 Intent myIntentDial = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + mobile));
					 startActivity(myIntentDial);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling closes the dialog without dialling.
					getDialog().cancel();
				}
			});
			return builder.create();
		}
	}
	/**
	 * Shares through the dialog UI with no fixed platform and no screenshot.
	 */
	public void doShare(){
		showShare(false, null, false);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		File file=new File("sdcard/share.png");
		file.delete();
		if(mRequestTask!=null){
			mRequestTask.cancel(true);
		}
	}
	private void showShare(boolean silent, String platform, boolean captureView) {
		SharedPreferences sf=getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		sf.getString("KEY_PRE_CITYNAME","广州");
		// The city id comes from saved preferences and falls back to "20" when none is stored.
		String cityId=sf.getString("KEY_PRE_CITYID","20");
		// With city 20 and deal 123 the link ends in "/20/123.html", and the text reads estate
		// name, colon, title, link, then the hashtag.
		String shareTextString=String.format("%s: %s %s #好居新房团购#", mDetailBean.estateName,mDetailBean.title,String.format("http://tuan.homedeal.example/%s/%s.html",cityId,mPropId));
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,getApplicationContext().getString(R.string.app_name));
		oks.setTitle(shareTextString);
		oks.setTitleUrl(String.format("http://tuan.homedeal.example/%s/%s.html",cityId,mPropId));
		oks.setText(shareTextString);
		oks.setUrl(String.format("http://tuan.homedeal.example/%s/%s.html",cityId,mPropId));
		oks.setComment(getApplicationContext().getString(R.string.share));
		oks.setSite(getApplication().getString(R.string.app_name));
		oks.setSiteUrl(String.format("http://tuan.homedeal.example/%s/%s.html",cityId,mPropId));
		oks.setVenueName("好居");
		Config.WXTP=true;
		oks.setSilent(silent);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// The share UI is launched with the application context rather than this activity.
		oks.show(this.getApplicationContext());
	}
}
