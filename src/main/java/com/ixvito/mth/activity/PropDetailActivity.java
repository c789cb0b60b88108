/*
 * Shows one property listing: it fills the page at once from an optional list summary, then loads
 * the full record over HTTP and redraws the page from it. onCreate reads the intent, builds the
 * views and the favourite state, then starts RequestTask; its onPostExecute hands the body to
 * reloadView, which parses it into mDetailBean and lays out badges, gallery, dots, agent and map.
 * mDetailBean stays null until a successful parse, and the touch listener and onClick check for
 * that before using it. Favourite, call, SMS, booking and share read mDetailBean and saleType,
 * write to the local database or start other screens, and report events and visit statistics
 * through StatisticsTask.
 */
package com.ixvito.mth.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.ThumbImagePagerAdapter;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.ContactPropBean;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.bean.PropDetailBean;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.DBHelper;
import com.ixvito.mth.util.MTHUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ViewPager page listener, to recolour the picture dots, and as the click listener
 * for every button set up in initViews.
 */
public class PropDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * The running detail request; requestData cancels and replaces it, and onDestroy cancels it,
	 * so a cancelled task skips onPostExecute and never calls reloadView.
	 */
	RequestTask mRequestTask;
	/**
	 * Latest visit-statistics post; each doStatistics call cancels a still-running one before
	 * starting another.
	 */
	StatisticsTask mStatiTask;

	/**
	 * Holds one dot per gallery picture, added in picture order by reloadView, so child i matches
	 * page i in onPageSelected.
	 */
	LinearLayout dotContainer;
	TextView agentName;
	TextView agentMobile;
	ViewPager imageGallery;
	ImageView agentAvatar;
	ImageView metroIcon;
	ImageView uniqueIcon;
	ImageView is5YearsIcon;
	ImageView isOnlyIcon;
	ImageView telecomIcon;
	ImageButton backBtn;
	ImageButton shareBtn;
	ImageButton favBtn;
	ImageButton phoneBtn;
	ImageButton smsBtn;
	ImageButton bookBtn;

	TextView pTitleTextView;
	RelativeLayout titleContainer;
	TextView pPriceTextView;
	TextView priceUnitTV;
	TextView pDistTextView;
	TextView pRoomTextView;
	TextView pAverageTextView;
	TextView pAverageUnitTV;
	TextView pSubDistTextView;
	TextView pBAreaTextView;
	TextView pDirectionTextView;
	TextView pFloorTextView;
	TextView pAgeTextView;
	TextView pEstateNameTV;
	TextView pEstateAddrTV;
	TextView pPublishTimeTV;
	TextView pIntroTV;
	ImageView pLocMapIV;
	TextView schoolTV;
	TextView metroTV;
	LinearLayout metroLayout;
	LinearLayout schoolLayout;

	/**
	 * Summary passed from the list screen; it may be null, in which case the fields stay empty
	 * until the detail response arrives.
	 */
	ListPropBean listBean;
	/**
	 * Set only after a response with statusCode 1 parses; every handler that reads pictures, agent
	 * or title depends on it being non-null.
	 */
	PropDetailBean mDetailBean;
	ContactPropBean mContanctBean;
	/**
	 * propId and mPropId are both read from the same "propId" extra; requests, favourites,
	 * statistics and sharing use mPropId.
	 */
	String propId;
	String appType;
	String mPropId;
	/**
	 * Mirrors whether the favourites table holds mPropId; checkFaved sets it and the favourite
	 * button toggles it only after a successful database write.
	 */
	boolean isFaved;
	MTHApplication mApp;

	private ProgressDialog mpDialog;
	private JSONArray userList;
	String json;
	/**
	 * Agent id from the last parsed detail, handed to the agent screen; null before any load
	 * succeeds.
	 */
	String userId;
	/**
	 * Replaced in onCreate by a rent or sale variant before any statistics call uses it.
	 */
	String APPTYPE = "MTHAOS";
	String StatType;
	/**
	 * Falls back to Constant.SALE_TYPE_SH when the extra is missing; it picks price labels, the
	 * statistics app type, event ids and the share wording.
	 */
	int saleType;
	int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_prop_detail);
		mApp = (MTHApplication) getApplication();

		Intent intent = getIntent();

		// Created here so the push branch below can run it; requestData at the end of onCreate
		// cancels it and runs a new task.
		mRequestTask = new RequestTask();

		// Only when Config.PUSHNUM is 2 is a request built from the intent's appType, mapType and
		// propId extras; resetting the global to 0 makes this branch run once.
		if (Config.PUSHNUM == 2) {
			Config.PUSHNUM = 0; // read once: later property pages are not push opens
			String propId = intent.getStringExtra("propId");
			String mapType = intent.getStringExtra("mapType");
			String appType = intent.getStringExtra("appType");
			// Each value goes through encodeParam; a missing extra becomes null there, and string
			// concatenation writes it as the text "null".
			String url = "http://api.anjufang.example/service/loadPropInfo.do?" + "appType=" + encodeParam(appType) + "&mapType=" + encodeParam(mapType) + "&propId="
					+ encodeParam(propId);
			mRequestTask.execute(url);
		}

		propId = intent.getStringExtra("propId");
		appType = intent.getStringExtra("appType");
		mPropId = intent.getStringExtra("propId");
		saleType = intent.getIntExtra("saleType", Constant.SALE_TYPE_SH);

		// Any saleType other than rent is reported as a sale, e.g. SALE_TYPE_SH gives "MTHAOS-S".
		if (saleType == Constant.SALE_TYPE_RENT) {
			APPTYPE = "MTHAOS-R";
		} else {
			APPTYPE = "MTHAOS-S";
		}

		isFaved = false;
		// Null when the caller passed no summary, as on the push path; initViews checks for that.
		listBean = (ListPropBean) intent.getSerializableExtra("listPropBean");

		List<ListPropBean> beans = new ArrayList<ListPropBean>();
		for (int i = 0; i < beans.size() - 1; i++) {
			Log.i("222", "----" + beans.get(i));
		}

		// 统计上传
		doStatistics(mPropId, "1", APPTYPE);

		Log.i("111", "propId=" + propId + "mPropId=" + mPropId + "listBean=" + listBean);

		// Must run before checkFaved, which sets favBtn's icon, and before requestData, whose
		// reply reaches reloadView, which uses mpDialog and every view found here.
		initViews();

		checkFaved();

		// Starts the full load that replaces the list summary values shown by initViews.
		requestData();
	}

	/**
	 * 初始化界面View
	 */
	public void initViews() {
		// Looks up every view once; reloadView later writes into these same fields.
		backBtn = (ImageButton) findViewById(R.id.detail_back);
		backBtn.setOnClickListener(this);

		imageGallery = (ViewPager) findViewById(R.id.prop_gallery);

		// 手指几乎没有横向移动时视为点击，打开大图浏览
		imageGallery.setOnTouchListener(new View.OnTouchListener() {
			// A tap is told from a swipe by the horizontal distance between down and up: down at
			// x=100 and up at x=103 opens the viewer on the current picture, while 100 to 130 does
			// not.
			boolean moved = false;
			float lastx = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moved = false;
					lastx = event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					moved = true;
					break;
				case MotionEvent.ACTION_UP:
					// 详情未加载时没有图片可看
					if (mDetailBean != null && Math.abs(event.getRawX() - lastx) < 5) {
						Intent i = new Intent(PropDetailActivity.this, ImageViewerActivity.class);
						i.putExtra("imgUrls", mDetailBean.orderdPics);
						i.putExtra("initIndex", imageGallery.getCurrentItem());
						startActivity(i);
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the ViewPager still gets it and
				// swiping keeps working.
				return false;
			}
		});

		dotContainer = (LinearLayout) findViewById(R.id.detail_dot_container);
		// Page changes drive the red-dot highlight in onPageSelected.
		imageGallery.setOnPageChangeListener(this);
		
		pTitleTextView = (TextView) findViewById(R.id.prop_title);
		
		titleContainer = (RelativeLayout) findViewById(R.id.prop_title_container);

		pPriceTextView = (TextView) findViewById(R.id.prop_price);
		priceUnitTV = (TextView) findViewById(R.id.prop_priceunit);
		// The price label depends only on saleType, so it is right even before any data arrives.
		if (saleType == Constant.SALE_TYPE_RENT) {
			priceUnitTV.setText("租金：");
		} else {
			priceUnitTV.setText("售价：");
		}
		pDistTextView = (TextView) findViewById(R.id.prop_dist);
		pSubDistTextView = (TextView) findViewById(R.id.prop_subdist);
		pRoomTextView = (TextView) findViewById(R.id.prop_room);
		pAverageTextView = (TextView) findViewById(R.id.prop_single_price);
		pAverageUnitTV = (TextView) findViewById(R.id.prop_single_priceunit);
		pBAreaTextView = (TextView) findViewById(R.id.prop_barea);
		pDirectionTextView = (TextView) findViewById(R.id.prop_direction);
		pFloorTextView = (TextView) findViewById(R.id.prop_floor);
		pAgeTextView = (TextView) findViewById(R.id.prop_age);
		pEstateNameTV = (TextView) findViewById(R.id.prop_estatename);
		pEstateAddrTV = (TextView) findViewById(R.id.prop_estate_addr);
		pPublishTimeTV = (TextView) findViewById(R.id.prop_publish_time);
		pIntroTV = (TextView) findViewById(R.id.prop_intro);
		// Placeholder that reloadView replaces with the HTML introduction once the detail loads.
		pIntroTV.setText("加载中...");
		pLocMapIV = (ImageView) findViewById(R.id.prop_loc_map);

		// 获取房源标签图标
		metroIcon = (ImageView) findViewById(R.id.metro_icon);
		uniqueIcon = (ImageView) findViewById(R.id.unique_icon);
		is5YearsIcon = (ImageView) findViewById(R.id.is5Years_icon);
		isOnlyIcon = (ImageView) findViewById(R.id.isOnly_icon);
		telecomIcon = (ImageView) findViewById(R.id.telecom_icon);

		shareBtn = (ImageButton) findViewById(R.id.detail_share_btn);
		shareBtn.setOnClickListener(this);
		favBtn = (ImageButton) findViewById(R.id.detail_fav_btn);
		favBtn.setOnClickListener(this);

		agentAvatar = (ImageView) findViewById(R.id.detail_ag_avatar);
		agentName = (TextView) findViewById(R.id.detail_ag_name);
		agentMobile = (TextView) findViewById(R.id.detail_ag_mobile);

		phoneBtn = (ImageButton) findViewById(R.id.detail_phone);
		phoneBtn.setOnClickListener(this);
		smsBtn = (ImageButton) findViewById(R.id.detail_sms);
		smsBtn.setOnClickListener(this);
		bookBtn = (ImageButton) findViewById(R.id.detail_book);
		bookBtn.setOnClickListener(this);

		// The estate name is clickable and opens a search for that estate in onClick.
		pEstateNameTV.setOnClickListener(this);

		/**
		 * 加载list 页面
		 */
		if (listBean != null) {
			pTitleTextView.setText(listBean.propTitle);
			pPriceTextView.setText(listBean.propPrice);
			pDistTextView.setText(listBean.propDist);
			pSubDistTextView.setText(listBean.subPropDist);
			// Room count from the list summary, e.g. 3 bedrooms and 2 living rooms give "3室2厅".
			pRoomTextView.setText(listBean.bedRoomNum + "室" + listBean.sitRoomNum + "厅");
			pBAreaTextView.setText(String.valueOf(listBean.propArea) + "m²");
			pEstateNameTV.setText(listBean.estateName);
			pEstateAddrTV.setText(listBean.estateAddr);
			pAgeTextView.setText(listBean.propAge + "年");
			pDirectionTextView.setText(listBean.propOrientation);

			// Rentals hide the per-area price and its label; INVISIBLE keeps their space in the
			// layout.
			if (saleType == Constant.SALE_TYPE_RENT) {
				pAverageTextView.setVisibility(View.INVISIBLE);
				pAverageUnitTV.setVisibility(View.INVISIBLE);
			} else {
				pAverageTextView.setText(listBean.averagePrice + "元/平方");
			}
		}

		schoolTV = (TextView) findViewById(R.id.prop_school);
		schoolLayout = (LinearLayout) findViewById(R.id.prop_school_pannel);

		metroTV = (TextView) findViewById(R.id.prop_metro);
		metroLayout = (LinearLayout) findViewById(R.id.prop_metro_pannel);
		// Spinner dialog; reloadView dismisses it if it is showing.
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));
	}

	/**
	 * 判断是否被收藏
	 */
	public void checkFaved() {
		// Every database use in this class opens the helper with the same name "mth.db" and
		// version 1, so all of them share one database.
		DBHelper helper = new DBHelper(this, "mth.db", null, 1);
		// The icon follows the stored state, so a listing saved earlier shows as marked at once.
		isFaved = helper.checkIsFaved(mPropId);
		if (isFaved) {
			favBtn.setImageResource(R.drawable.nav_mark);
		} else {
			favBtn.setImageResource(R.drawable.nav_unmark);
		}
	}

	public void requestData() {
		mpDialog.isShowing();

		// This request always sends appType MTHAOS and mapType 2, whatever the intent carried;
		// only propId varies, and it is URL-encoded.
		String urlString = "http://api.anjufang.example/service/loadPropInfo.do?appType=MTHAOS&mapType=2"
				+ "&propId=" + encodeParam(mPropId);
		// Cancelling the older task keeps its onPostExecute from running, so only this request's
		// reply reaches reloadView.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new RequestTask();
		mRequestTask.execute(urlString);
	}

	
	/**
	 * Form-encodes a query value as UTF-8, e.g. "a b" becomes "a+b"; null passes through as null,
	 * and on the encoding exception the raw value is returned.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 加载详情页面
	 * 
	 * @param json
	 */
	public void reloadView(String json) {

		// Runs on the UI thread from RequestTask.onPostExecute; json is null when the HTTP call
		// threw, and that case ends in the network-failure toast.
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}

		if (json != null) {
			JSONArray array = null;
			PropDetailBean detailBean = null;
			try {
				// Expects a JSON array whose first object carries statusCode; any code other than
				// 1 shows the server's msg and leaves the summary values on screen.
				array = new JSONArray(json);
				JSONObject propObject = array.getJSONObject(0);
				if (propObject.getInt("statusCode") != 1) {
					Toast.makeText(this, "请求失败:" + propObject.optString("msg"), Toast.LENGTH_SHORT).show();
					return;
				}
				detailBean = PropDetailBean.instanceFromJSON(propObject);
				userId = detailBean.userId;
				Log.e("TAT", "uiq=" + detailBean.uniqueFlag);
				Log.e("TAT", "metro=" + detailBean.metroInfo);
				Log.e("TAT", "is5Years=" + detailBean.is5Years);
				Log.e("TAT", "isOnly=" + detailBean.isOnly);
				Log.e("TAT", "telecom=" + detailBean.telecom);
				// Stored only after parsing succeeds, so on a failure handlers still see null and
				// stay blocked.
				mDetailBean = detailBean;

			} catch (JSONException e) {
				Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			}

			pTitleTextView.setText(detailBean.propTitle);
			/* 获取字串的页面长度 */
			Paint p = pTitleTextView.getPaint();
			// Compares the title's drawn width with its first line's bounds to decide where the
			// badge icons go.
			float meatureWidth = p.measureText(detailBean.propTitle);
			Rect rect = new Rect();
			/* 坐标值 */
			pTitleTextView.getLineBounds(0, rect);
			int linecount = pTitleTextView.getLineCount();

			Log.i("icon", "rect>>" + rect.width() + ":" + rect.left + ":" + rect.top + ":" + rect.height());
			Log.i("icon", "meatureWidth>>" + meatureWidth);
			Log.i("icon", "linecount>>" + linecount);
			Log.i("icon", "space>>" + MTHUtil.dip2px(this, 85.0F));
			int paddingleft = MTHUtil.dip2px(this, 5.0F) + rect.left;
			int paddingtop;
			int topMargin;
			boolean returnLine = false;
			// Minimum free space, 120dp, that a single-line title must leave for the badges to sit
			// on the same line.
			int checkValue = MTHUtil.dip2px(this, 120.0F);

			// 单行标题剩余空间不足以放下图标时，图标换到下一行
			if (linecount == 1) {
				if (rect.width() - meatureWidth < checkValue) {
					linecount = 2;
					returnLine = true;
				}
			}
			paddingtop = MTHUtil.dip2px(this, 5.0F);
			// Badges start at the first line's top; for two lines they drop by one line height
			// plus 5dp.
			topMargin  = rect.top;
			if (linecount > 1) {
				topMargin += rect.height() + paddingtop;
			}

			// The server sends "暂无" when there is no metro information; that text alone hides the
			// metro badge.
			if (detailBean.metroInfo.equals("暂无")) {
				metroIcon.setVisibility(View.GONE);
			} else {
				metroIcon.setVisibility(View.VISIBLE);
			}

			int leftMargin = (int) (meatureWidth - rect.width() + paddingleft * 2);

			if (leftMargin < 0) {
				leftMargin = (int) (paddingleft + meatureWidth);
			}

			// When the badges were pushed to a new line they start at the left padding rather than
			// after the text.
			if (returnLine) {
				leftMargin = paddingleft;
			}

			RelativeLayout.LayoutParams metroParams = (RelativeLayout.LayoutParams) metroIcon.getLayoutParams();
			metroParams.setMargins(leftMargin, topMargin, 0, 0);
			metroIcon.setLayoutParams(metroParams);

			// Each badge gets a 10dp left margin when an earlier badge is visible and takes
			// leftMargin when all earlier badges are gone, so the first visible badge lines up
			// with the title.
			String uniqueFlag = detailBean.uniqueFlag;
			// A null flag is replaced in both the local copy and mDetailBean, so the favourite and
			// contact beans copied later never hold null; only the exact text "true" shows this
			// badge.
			if (uniqueFlag == null) {
				uniqueFlag = "fasle";
				mDetailBean.uniqueFlag = "fasle";
			}

			if (uniqueFlag.equals("true")) {
				uniqueIcon.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams uniqueParams = (RelativeLayout.LayoutParams) uniqueIcon.getLayoutParams();
				int schoolleft = MTHUtil.dip2px(this, 10.0F);
				if (metroIcon.getVisibility() == View.GONE) {
					schoolleft = leftMargin;
				}

				uniqueParams.setMargins(schoolleft, topMargin, 0, 0);
				uniqueIcon.setLayoutParams(uniqueParams);

			} else {
				uniqueIcon.setVisibility(View.GONE);
			}
			
			// Only "1" shows the badge; a null value is stored back as "0".
			String is5Years = detailBean.is5Years;
			if (is5Years == null) {
				is5Years = "0";
				mDetailBean.is5Years = "0";
			}
			if (is5Years.equals("1")) {
				is5YearsIcon.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams is5Params = (RelativeLayout.LayoutParams) is5YearsIcon.getLayoutParams();
				int is5left = MTHUtil.dip2px(this, 10.0F);
				
				if (uniqueIcon.getVisibility() == View.GONE && metroIcon.getVisibility() == View.GONE) {
					is5left = leftMargin;
				}
				
				is5Params.setMargins(is5left, topMargin, 0, 0);
				is5YearsIcon.setLayoutParams(is5Params);
				
			} else {
				is5YearsIcon.setVisibility(View.GONE);
			}
			
			String isOnly = detailBean.isOnly;
			if (isOnly == null) {
				isOnly = "0";
				mDetailBean.isOnly = "0";
			}
			if (isOnly.equals("1")) {
				isOnlyIcon.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams isOnlyParams = (RelativeLayout.LayoutParams) isOnlyIcon.getLayoutParams();
				int isOnlyleft = MTHUtil.dip2px(this, 10.0F);
				
				if (is5YearsIcon.getVisibility() == View.GONE && uniqueIcon.getVisibility() == View.GONE && metroIcon.getVisibility() == View.GONE) {
					isOnlyleft = leftMargin;
				}
				isOnlyParams.setMargins(isOnlyleft, topMargin, 0, 0);
				isOnlyIcon.setLayoutParams(isOnlyParams);
				
			} else {
				isOnlyIcon.setVisibility(View.GONE);
			}
			
			// Either "1" or "2" shows the same badge; null becomes "0".
			String telecom = detailBean.telecom;
			if (telecom == null) {
				telecom = "0";
				mDetailBean.telecom = "0";
			}
			if (telecom.equals("1") || telecom.equals("2")) {
				telecomIcon.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams teleParams = (RelativeLayout.LayoutParams) telecomIcon.getLayoutParams();
				int teleleft = MTHUtil.dip2px(this, 10.0F);
				
				if (isOnlyIcon.getVisibility() == View.GONE && is5YearsIcon.getVisibility() == View.GONE && uniqueIcon.getVisibility() == View.GONE && metroIcon.getVisibility() == View.GONE) {
					teleleft = leftMargin;
				}
				teleParams.setMargins(teleleft, topMargin, 0, 0);
				telecomIcon.setLayoutParams(teleParams);
				
			} else {
				telecomIcon.setVisibility(View.GONE);
			}
			pPriceTextView.setText(detailBean.propPrice);
			pDistTextView.setText(detailBean.propDist);
			pSubDistTextView.setText(detailBean.propSubDist);
			// The detail uses "房" where the list summary used "室", e.g. "3房2厅".
			pRoomTextView.setText(detailBean.bedRoom + "房" + detailBean.sitRoom + "厅");

			if (saleType == Constant.SALE_TYPE_RENT) {
				pAverageTextView.setVisibility(View.INVISIBLE);
				pAverageUnitTV.setVisibility(View.INVISIBLE);
			} else {
				pAverageTextView.setText(detailBean.averagePrice + "元/平方");
			}

			// Like metro, a "暂无" value hides the whole school panel, not just its text.
			if (detailBean.schoolInfo.equals("暂无")) {
				schoolLayout.setVisibility(View.GONE);
			} else {
				schoolTV.setText(detailBean.schoolInfo);
			}

			if (detailBean.metroInfo.equals("暂无")) {
				metroLayout.setVisibility(View.GONE);
			} else {
				metroTV.setText(detailBean.metroInfo);
			}

			pBAreaTextView.setText(detailBean.bArea + "平方");
			pDirectionTextView.setText(detailBean.direction);

			if (detailBean.floor == 3) {
				pFloorTextView.setText("高层");
			} else if (detailBean.floor == 2) {
				pFloorTextView.setText("中层");
			} else {
				pFloorTextView.setText("低层");
			}
			// Shows total and current floor, e.g. total 30 and floor 3 give "共30层 第3层".
			pFloorTextView.setText("共" + detailBean.totalFloorCount + "层 第" + detailBean.floor + "层");

			pAgeTextView.setText(detailBean.age + "年");

			pEstateNameTV.setText(detailBean.estateName);
			pEstateAddrTV.setText(detailBean.estateAddr);
			pPublishTimeTV.setText(detailBean.publishTime);
			// The introduction is HTML from the server, rendered as styled text.
			pIntroTV.setText(Html.fromHtml(detailBean.introduce));

			pLocMapIV = (ImageView) findViewById(R.id.prop_loc_map);
			// Builds a static map image URL, 300x200 at zoom 17, centred on the listing with a
			// marker on the same point; longitude comes before latitude.
			String locUrl = "http://api.map.baidu.com/staticimage?" + "center=" + detailBean.longitude + ","
					+ detailBean.latitude + "&width=300&height=200&zoom=17" + "&markers=" + detailBean.longitude + ","
					+ detailBean.latitude;
			mApp.mImageLoader.displayImage(locUrl, pLocMapIV, mApp.displayOptions);

			imageGallery.setAdapter(new ThumbImagePagerAdapter(getSupportFragmentManager(), detailBean.orderdPics, this,
					mApp.mImageLoader, mApp.displayOptions));

			// One dot per picture, the first one red to match the pager's first page.
			for (int i = 0; i < detailBean.orderdPics.length; i++) {
				ImageView dotImageView = new ImageView(this);
				LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layParams.setMargins(MTHUtil.dip2px(this, 5.0F), 0, 0, 0);
				if (i == 0) {
					dotImageView.setImageResource(R.drawable.dot_red);
				} else {
					dotImageView.setImageResource(R.drawable.dot);
				}
				dotContainer.addView(dotImageView, layParams);
			}

			mApp.mImageLoader.displayImage(detailBean.agentAvatar, agentAvatar, mApp.displayOptions);
			agentName.setText(detailBean.agentName);
			agentMobile.setText(detailBean.agentMobile);
			
			// Index 0 means the listing needs at least one picture here; the downloaded image is
			// saved to a fixed file path for sharing.
			mApp.mImageLoader.loadImage(mDetailBean.orderdPics[0], new SimpleImageLoadingListener(){

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					MTHUtil.savePic(loadedImage, "/mnt/sdcard/share.png");
				}
				
			});
		} else {
			// Reached only when the request returned null, i.e. the HTTP call threw.
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 经纪人头像点击事件
	 * 
	 * @param v
	 */
	public void detail_ag_avatar(View v) {
		// Opens the agent's listings with the id from the last successful load; before that the
		// extra is null.
		Intent intent = new Intent(this, AgentSHRentActivity.class);
		intent.putExtra("userID", userId);
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Ignores pos and reads the pager's current item, turning that dot red and the rest plain;
		// it relies on the dots having been built for the same picture array.
		for (int i = 0; i < mDetailBean.orderdPics.length; i++) {
			ImageView dotImageView = (ImageView) dotContainer.getChildAt(i);
			if (i == imageGallery.getCurrentItem()) {
				dotImageView.setImageResource(R.drawable.dot_red);
			} else {
				dotImageView.setImageResource(R.drawable.dot);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// 详情加载完之前，除了返回和取消收藏，其余按钮都没有房源可用
		if (mDetailBean == null && v.getId() != R.id.detail_back && !(isFaved && v.getId() == R.id.detail_fav_btn)) {
			return;
		}
		// Every branch past the guard except back and the favourite button reads mDetailBean,
		// which the guard above makes non-null.
		switch (v.getId()) {
		case R.id.detail_back:
			finish();
			break;
		case R.id.detail_fav_btn:
			// Toggles the favourite; the icon and isFaved change only when the database call
			// reports success.
			DBHelper helper = new DBHelper(this, "mth.db", null, 1);
			if (isFaved) {
				if (helper.deleteFavBean(mPropId)) {
					Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
					favBtn.setImageResource(R.drawable.nav_unmark);
					isFaved = false;
				} else {
					Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Copies the detail into a summary so the favourites list can show it offline,
				// including the badge flags normalised in reloadView.
				ListPropBean bean = new ListPropBean();
				bean.propId = mPropId;
				bean.propCoverUrl = mDetailBean.orderdPics[0];
				bean.propTitle = mDetailBean.propTitle;
				bean.propDist = mDetailBean.propDist;
				bean.estateName = mDetailBean.estateName;
				bean.bedRoomNum = mDetailBean.bedRoom;
				bean.sitRoomNum = mDetailBean.sitRoom;
				bean.propArea = mDetailBean.bArea;
				bean.propPrice = mDetailBean.propPrice;
				bean.saleType = saleType;

				bean.metroInfo = mDetailBean.metroInfo;
				bean.uniqueFlag = mDetailBean.uniqueFlag;
				bean.is5Years = mDetailBean.is5Years;
				bean.isOnly = mDetailBean.isOnly;
				bean.telecom = mDetailBean.telecom;

				Log.i("TAT", "metro = " + bean.metroInfo);
				Log.i("TAT", "uniqueFlag = " + bean.uniqueFlag);
				Log.i("TAT", "is5Years = " + bean.is5Years);
				Log.i("TAT", "isOnly = " + bean.isOnly);
				Log.i("TAT", "telecom = " + bean.telecom);

				if (helper.insertFavBean(bean)) {
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
					favBtn.setImageResource(R.drawable.nav_mark);
					isFaved = true;
				} else {
					Toast.makeText(this, "添加收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
			// The event id depends on saleType: "20" for SALE_TYPE_SH and "28" otherwise; both
			// outcomes of the toggle are counted.
			StatService.onEvent(PropDetailActivity.this, saleType == Constant.SALE_TYPE_SH ? "20" : "28", "收藏");
			break;

		case R.id.detail_share_btn:
			StatService.onEvent(PropDetailActivity.this, saleType == Constant.SALE_TYPE_SH ? "19" : "27", "分享");

			doShare();

			break;

		case R.id.prop_estatename:
			// Sets the global estate name from the list summary when present, else from the
			// detail, while the search keyword always comes from the detail.
			Config.LOUPAN = listBean != null ? listBean.estateName : mDetailBean.estateName;
			Intent intent_est = new Intent(PropDetailActivity.this, SearchActivity.class);
			intent_est.putExtra("salesType", saleType);
			intent_est.putExtra("keyword", mDetailBean.estateName);
			intent_est.putExtra("filterType", SearchActivity.FILTER_TYPE_SEARCH);
			intent_est.putExtra("estateFlag", true);
			startActivity(intent_est);
			break;

		case R.id.detail_sms:
			// Statistics type "3" is sent for SMS, "2" for phone and "1" on opening the page.
			doStatistics(mPropId, "3", APPTYPE);

			Date nowDate1 = new Date();
			// A leading space followed by milliseconds since the epoch; the call branch builds it
			// the same way.
			String time_now1 = " " + nowDate1.getTime();

			mContanctBean = new ContactPropBean();
			mContanctBean.propId = mPropId;
			mContanctBean.propCoverUrl = mDetailBean.orderdPics[0];
			mContanctBean.propTitle = mDetailBean.propTitle;
			mContanctBean.propDist = mDetailBean.propDist;
			mContanctBean.estateName = mDetailBean.estateName;
			mContanctBean.bedRoomNum = mDetailBean.bedRoom;
			mContanctBean.sitRoomNum = mDetailBean.sitRoom;
			mContanctBean.propArea = mDetailBean.bArea;
			mContanctBean.propPrice = mDetailBean.propPrice;
			mContanctBean.saleType = saleType;

			mContanctBean.agent_name = mDetailBean.agentName;
			mContanctBean.contact_time = time_now1;
			mContanctBean.contactType = Constant.MESSAGE_CONTACT;

			DBHelper mcontactHelper2 = new DBHelper(this, "mth.db", null, 1);
			// The insert result is not checked; the SMS composer opens either way.
			mcontactHelper2.insertContactBean(mContanctBean);

			String mMobile_num1 = mDetailBean.agentMobile;
			// SENDTO with an smsto: URI opens a message composer addressed to the agent; nothing
			// is sent automatically.
			Intent myIntentDial1 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mMobile_num1));

			startActivity(myIntentDial1);
			StatService.onEvent(PropDetailActivity.this, saleType == Constant.SALE_TYPE_SH ? "16" : "24", "短信");
			break;

		case R.id.detail_phone:
			doStatistics(mPropId, "2", APPTYPE);

			Date nowDate = new Date();
			String time_now = " " + nowDate.getTime();

			mContanctBean = new ContactPropBean();
			mContanctBean.propId = mPropId;
			mContanctBean.propCoverUrl = mDetailBean.orderdPics[0];
			mContanctBean.propTitle = mDetailBean.propTitle;
			mContanctBean.propDist = mDetailBean.propDist;
			mContanctBean.estateName = mDetailBean.estateName;
			mContanctBean.bedRoomNum = mDetailBean.bedRoom;
			mContanctBean.sitRoomNum = mDetailBean.sitRoom;
			mContanctBean.propArea = mDetailBean.bArea;
			mContanctBean.propPrice = mDetailBean.propPrice;
			mContanctBean.saleType = saleType;

			mContanctBean.agent_name = mDetailBean.agentName;
			mContanctBean.contact_time = time_now;
			mContanctBean.contactType = Constant.PHONE_CONTACT;

			DBHelper mcontactHelper = new DBHelper(this, "mth.db", null, 1);
			mcontactHelper.insertContactBean(mContanctBean);

			// The contact is logged before the user confirms; the call itself is placed only from
			// the dialog's confirm button.
			CenterDialogFragment dialogFragment = new CenterDialogFragment("经纪人电话", mDetailBean.agentMobile);
			dialogFragment.show(getSupportFragmentManager(), "phone");

			StatService.onEvent(PropDetailActivity.this, saleType == Constant.SALE_TYPE_SH ? "17" : "25", "电话");
			break;

		case R.id.detail_book:
			// The booking screen gets the id and a summary built like the favourite one, minus the
			// badge flags.
			ListPropBean reservebean = new ListPropBean();
			reservebean.propId = mPropId;
			reservebean.propCoverUrl = mDetailBean.orderdPics[0];
			reservebean.propTitle = mDetailBean.propTitle;
			reservebean.propDist = mDetailBean.propDist;
			reservebean.estateName = mDetailBean.estateName;
			reservebean.bedRoomNum = mDetailBean.bedRoom;
			reservebean.sitRoomNum = mDetailBean.sitRoom;
			reservebean.propArea = mDetailBean.bArea;
			reservebean.propPrice = mDetailBean.propPrice;
			reservebean.saleType = saleType;

			Intent intent = new Intent(this, BookPropActivity.class);
			intent.putExtra("propId", mPropId);
			// The key is spelt "resverBean"; the receiving screen must read the same key.
			intent.putExtra("resverBean", reservebean);
			startActivity(intent);
			StatService.onEvent(PropDetailActivity.this, saleType == Constant.SALE_TYPE_SH ? "18" : "26", "预约");
			break;
		}
	}

	/**
	 * Static with an empty constructor so the framework can recreate it; title and phone travel in
	 * the arguments bundle and survive that.
	 */
	public static class CenterDialogFragment extends DialogFragment {

		public String titleString;
		public String phoneString;

		/** For the framework, which recreates the dialog from its arguments. */
		public CenterDialogFragment() {
		}

		public CenterDialogFragment(String title, String phone) {
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("phone", phone);
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Reread from the arguments on every creation, so recreated instances show the same
			// title and number.
			titleString = getArguments().getString("title");
			phoneString = getArguments().getString("phone");
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_center, null);

			TextView titleTV = (TextView) layout.findViewById(R.id.title);
			titleTV.setText(titleString);

			TextView msgTV = (TextView) layout.findViewById(R.id.message);
			msgTV.setText("拨打号码：" + phoneString);
			builder.setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					String mMobile_num = phoneString;
					// ACTION_CALL dials at once without a dialer screen, which Android allows only
					// with the call-phone permission.
					Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mMobile_num));

					startActivity(myIntentDial);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Cancel just dismisses the dialog; the contact record written earlier stays.
					CenterDialogFragment.this.getDialog().cancel();
				}
			});

			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	public void doShare() {
		// Fixed options: show the platform picker, no preselected platform, no screenshot.
		boolean silent = false;
		String platform = null;
		boolean captureView = false;

		showShare(silent, platform, captureView);
	}

	/**
	 * 统计
	 */
	public void doStatistics(String propId, String statype, String appType) {
		// Posted as a form by StatisticsTask; keys are propId, type and appType.
		Map<String, String> params = new HashMap<String, String>();
		params.put("propId", propId);
		params.put("type", statype);
		params.put("appType", appType);

		// Only one post runs at a time; cancel(true) may interrupt an earlier one that has not
		// finished.
		if (mStatiTask != null) {
			mStatiTask.cancel(true);
			mStatiTask = null;
		}

		mStatiTask = new StatisticsTask();
		mStatiTask.execute(params);
	}

	/**
	 * 统计结果
	 */
	public void StatisticResult(String json) {
		// Expects the same array-with-statusCode shape as the detail reply; null input shows the
		// network toast.
		if (json != null) {
			try {
				JSONArray jsonArray = new JSONArray(json);
				JSONObject object = jsonArray.getJSONObject(0);
				String statusCode = object.getString("statusCode");
				object.getString("msg");
				statusCode.equalsIgnoreCase("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 销毁,退出时删除分享里图片
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removes the shared image when the page closes.
		File file = new File("sdcard/share.png");
		file.delete();

		// Cancelling keeps a late reply from calling reloadView after the activity is destroyed.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
	}
	
	
	private void showShare(boolean silent, String platform, boolean captureView) {

		// City name and id come from preferences, falling back to "广州" and "20"; the id picks the
		// subdomain through MTHUtil.getCityLetter.
		SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		String cur_cityName = preferences.getString("KEY_PRE_CITYNAME", "广州");
		String cur_cityId = preferences.getString("KEY_PRE_CITYID", "20");
		String sale_type = "";
		String flag = "";
		if(saleType == Constant.SALE_TYPE_RENT){
			sale_type = "租房";
			flag = "#安居坊租房#";
		}
		else{
			sale_type = "二手房";
			flag = "#安居坊笋盘推荐#";
		}
		
		// E.g. 3 bedrooms, 2 living rooms and area 89 give "3室2厅  89m²".
		String room = mDetailBean.bedRoom + "室" + mDetailBean.sitRoom + "厅  " + mDetailBean.bArea + "m²";
		String url = String.format("http://%s.anjufang.example/prop/view/%s.html", MTHUtil.getCityLetter(cur_cityId), mPropId);
		
		// Ten placeholders filled in order: city, sale type, estate, room text, price, title,
		// agent name, agent mobile, listing URL and hashtag.
		String shareTextString = String.format("#%s%s#%s，%s，%s，欢迎来电咨询:%s，%s，%s，%s %s", 
				cur_cityName , sale_type,mDetailBean.estateName,room, mDetailBean.propPrice,mDetailBean.propTitle,mDetailBean.agentName,mDetailBean.agentMobile,url,flag);
			
		String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdcard/share.png";
		
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getApplicationContext().getString(R.string.app_name));
		oks.setTitle(shareTextString);
		oks.setTitleUrl(url);
		oks.setText(shareTextString);
		oks.setUrl(url);
		// Global flag set just before the share dialog opens.
		Config.WXTP = true;
		oks.setComment(getApplicationContext().getString(R.string.share));

		oks.setSite(getApplication().getString(R.string.app_name));
		oks.setSiteUrl(url);

		oks.setVenueName("安居坊");
		oks.setSilent(silent);

		// Shows the share choices as a dialog and turns off single sign-on during authorisation.
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(getApplicationContext());
	}

	/***
	 * 加载房源详情的异步任务
	 */
	private class RequestTask extends AsyncTask<String, Integer, String> {

		/**
		 * Runs the GET on a worker thread; any protocol or IO error yields null, and a non-200
		 * body is still returned for reloadView's JSON and statusCode checks to judge.
		 */
		@Override
		protected String doInBackground(String... params) {

			String resultString = null;
			try {
				HttpGet httpGet = new HttpGet(params[0]);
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

		@Override
		protected void onPostExecute(String result) {
			// cancel dialog
			reloadView(result);
		}
	}

	/****
	 * 统计
	 */
	private class StatisticsTask extends AsyncTask<Map<String, String>, Integer, String> {
		@Override
		protected String doInBackground(Map<String, String>... params) {
			// The result stays "未返回数据" unless the server answers 200.
			HttpResponse httpResponse = null;
			String resultString = "未返回数据";

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// A null or empty map still sends a POST with an empty form.
			if (params[0] != null && !params[0].isEmpty()) {
				for (Map.Entry<String, String> param : params[0].entrySet()) {
					parameters.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
			}

			try {
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
				HttpPost httppost = new HttpPost("http://api.anjufang.example/service/propJourVisit.do");

				httppost.setEntity(formEntity);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpResponse = httpClient.execute(httppost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					resultString = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return resultString;
		}
	}
}
