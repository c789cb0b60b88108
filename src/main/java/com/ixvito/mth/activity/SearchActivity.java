/*
 * Runs the house-search filter screen. It holds a keyword box, a list of filter rows (area,
 * subway, price, size, layout), a collapsible second list (orientation, age, lift), search
 * history, and an agent-search tab that calls a server over HTTP. Each filter row opens a picker
 * activity with a request code, and onActivityResult writes the chosen index back into mSelIndexs,
 * oIndex or the subway fields before getData/getData2 rebuild the row texts. The search button
 * turns this shared state into intent extras; it then either opens the listing screen and saves a
 * Base64-serialized copy to the history database, or returns the extras to the caller. What each
 * mSelIndexs slot means depends on mFilterType, so onClick, getData, getMapFromIntent and
 * onActivityResult must agree on the slot layout.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixvito.mth.GuideActivity;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.HistoryCellAdapter1;
import com.ixvito.mth.adapter.RecomGridAdapter;
import com.ixvito.mth.adapter.SearchCellAdapter;
import com.ixvito.mth.adapter.agentAdapter;
import com.ixvito.mth.bean.Agentbean;
import com.ixvito.mth.bean.CityAreaBean;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.HistoryCellAdapter;
import com.ixvito.mth.bean.SearchAgentInfoBean;
import com.ixvito.mth.bean.SearchHistoryBean;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.DBHelper;
import com.ixvito.mth.util.MTHUtil;
import com.ixvito.mth.view.MthAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and as the item listener for all lists and the grid;
 * both callbacks branch on the id of the view that fired.
 */
public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * cell跟随的title变量声明
	 */
	String[] mTitleArray2;
	/**
	 * 更多搜索条件的展开/收起状态标志
	 */
	private  boolean flag;
	/**
	 * Values read from the filterType extra. SEARCH and NORMAL show area, subway, price, size and
	 * layout rows plus the second list; any other value, such as AR, shows a six-row price-to-lift
	 * list with no area or subway rows.
	 */
	public static final int FILTER_TYPE_SEARCH = 0;
	public static final int FILTER_TYPE_AR = 1;
	public static final int FILTER_TYPE_NORMAL = 2;
	/**
	 * Holds 4; the agent tab puts the literal 4 into mSalesType, not into mFilterType.
	 */
	public static final int FILTER_TYPE_AGENTSH = 4;

	/**
	 * Selected option index per filter row, where 0 means unrestricted. In SEARCH/NORMAL the slots
	 * are 0 district, 1 sub-district, 2 price, 3 size, 4 layout, 5 age, 6 lift. In other modes
	 * slots 0 to 4 are price, size, layout, age, lift. Orientation is kept apart in oIndex.
	 */
	public int[] mSelIndexs;
	/**
	 * Row titles for the main list; getData makes one row per title and reads tmpText at the same
	 * index, so both arrays must have the same length.
	 */
	String[] mTitleArray;

	/**
	 * Area names and ids taken from the city's area list, headed by the unrestricted entry with id
	 * -1.
	 */
	ArrayList<String> areaTexts;
	ArrayList<String> areaValues;
	/**
	 * Sub-districts of the selected district, refilled by reloadSubDist and indexed by
	 * mSelIndexs[1].
	 */
	String[] mSubDistInTexts;
	String[] mSubDistInValues;
	/**
	 * District texts and values indexed by mSelIndexs[0]; slot 0 is set to the unrestricted label
	 * and -1.
	 */
	String[] mDistInTexts;
	String[] mDistInValues;
	/**
	 * One-element array whose only entry is the text shown in the subway row: the unrestricted
	 * label, a line name, or line plus station.
	 */
	String[] mSubwayTexts;
	String[] mSubwayValues;

	/**
	 * Option arrays for the remaining filters, loaded from resources. Texts and values run in
	 * parallel, so one selected index picks both the label and the value sent on.
	 */
	String[] mPriceInTexts;
	String[] mPriceInValues;
	String[] mBAreaInTexts;
	String[] mBAreaInValues;
	String[] mRoomInTexts;
	String[] mRoomInValues;
	String[] mAgeInTexts;
	String[] mAgeInValues;
	String[] mLiftInTexts;
	String[] mLiftInValues;
	/**
	 * Fixed orientation options; index 0 is unrestricted and values run "0" to "4".
	 */
	String[] orientationTexts;
	String[] orientationValues;
	/**
	 * Selected orientation index, held outside mSelIndexs; 0 sends no orientationID extra.
	 */
	int oIndex;
	/**
	 * 地铁线路和站点的选择
	 */
	String lineValue;
	String mstation;
	/**
	 * Station id from the subway picker, sent with the line id as metroStationID.
	 */
	String mstationValue;

	private MTHApplication application;
	public EditText searchEditText;
	private GridView recomGridView;  //推荐经济人的gridview
	private ListView listView,listView_agent;
	public ListView listView2;//此处listView2指代非地图搜索中的第二个listview
	private ListView historyListView;
	private ListView historyListView1;//此处histortyListView1指代经济人搜索记录
	public LinearLayout tabContainer;
	public LinearLayout mlistview2_layout;
	public RelativeLayout mstretch_shrink_dt;
	public LinearLayout historyContainer;
	RelativeLayout mlistview_layout ;
	public Button okButton;
	public Button resetButton;
	public Button tabRentButton;
	public Button tabSHButton;
	public Button tabAgentButton;
	private TextView pageTitle;
	private TextView recomText;
	private ProgressDialog mpDialog;

	int mFilterType;
	int mSalesType;
	public int onSelectingRow = -1;
	int mtitleType;
	ArrayList<SearchHistoryBean> historyArrayList;
	HistoryCellAdapter historyAdapter;
	HistoryCellAdapter1 historyAdapter1;
	private RecomGridAdapter rGridAdapter;
	ArrayList<String> historyArrayList1;
	/**
	 * Endpoint that agentTask posts the city id and keyword form to.
	 */
	public  String agentSearchurlString = "http://api.homes.example/service/queryPropJourForAgent.do";

	/**
	 * Endpoint for recommended agents; RecomTask adds a cityId query parameter on top of the
	 * posted form.
	 */
	public  String agentRcomurl = "http://api.homes.example/service/getAgentPromote.do";

	/**
	 * Agents from the last keyword search that returned two or more matches; a tap's position in
	 * listView_agent indexes into this list.
	 */
	private ArrayList<Agentbean> agentBeanList;
	private agentAdapter agent_Adapter;//搜索出来的经济人的列表数据适配器
    public ArrayList <SearchAgentInfoBean> recomDataArray;//用来装推荐的经济人
	private ImageView stretch_shrink_btn;			//箭头
	private TextView  stretch_text;					//文本


	/**
	 * Only the latest agent search is kept: doRquest cancels the previous task before it starts a
	 * new one. mRecomTask is handled the same way by doRecomRequest.
	 */
	public agentTask mRequestTask;
	public RecomTask mRecomTask;

	/**
	 * Set to the agent's id when a keyword search returns a single match.
	 */
	public String userID;

	/**
	 * Keyword captured at search time for the history summary text.
	 */
	String KEYword;
	public boolean agentFlag;//判断此时是否在搜索经济人
	boolean edittextFlag;//判断listview_agent是否已经显示
	String station_text_init;//记录地铁搜索的初始地铁名称
	int station_init;//记录地铁搜索的初始索引
	int line_init;//记录地铁搜索的初始线路索引
	/**
	 * Starts at 0 so the first onResume skips the recommendation request. RecomTask sets it to 9,
	 * after which every onResume reloads recommendations.
	 */
	int recomRequested=0;
	/**
	 * Adapter for the main filter list; rebuilt in onResume and refreshed after each selection
	 * change.
	 */
	private SearchCellAdapter searchAdapter;
	/**
	 * Adapter for the orientation/age/lift list, created only in SEARCH and NORMAL modes. Other
	 * modes leave it null, so every use sits behind the same mode check.
	 */
	private SearchCellAdapter searchAdapter2;
	boolean hisFlag;//判断搜索记录是否已经显示
	boolean mapFlag;//判断此时是否是 由地图模式跳转过来的定位搜索
	public boolean estateFlag;//判断是否由楼盘模式进入搜索，是则直接跳转到SHRentActivity

	/**
	 * Reads the launch extras, wires each view to this listener, sets up option arrays for the
	 * chosen mode and builds both adapters. Order matters: the subway defaults and the district
	 * and sub-district arrays must exist before getData runs, and the price arrays must be loaded
	 * before the adapters are made. With estateFlag set, the screen forwards straight to the
	 * listing and finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		application = (MTHApplication)getApplication();

		Intent i = getIntent();
		flag = true; //初始为收起状态
		hisFlag = true;//此处记录是否显示过历史纪录
		mFilterType = i.getIntExtra("filterType", FILTER_TYPE_SEARCH);
		mSalesType = i.getIntExtra("salesType", Constant.SALE_TYPE_SH);
		mSelIndexs = i.getIntArrayExtra("initIndex");

		mSubwayTexts = new String[] { "不限" };
		// The caller's subway text replaces the placeholder. If the extra is absent the slot
		// becomes null and is restored further down.
		mSubwayTexts[0] = i.getStringExtra("shSubwayText");
		lineValue = i.getStringExtra("shLineID");
		mstationValue = i.getStringExtra("shStationID");
		mtitleType = i.getIntExtra("titleType",0);
		mapFlag = i.getBooleanExtra("mapFlag",false);
		oIndex = i.getIntExtra("orientationIndex", 0);
		String keyword = i.getStringExtra("keyword");
		estateFlag = i.getBooleanExtra("estateFlag",false);
		if (keyword != null) {
			// The keyword arrives URL-encoded and is decoded before it is put in the edit box.
			keyword = URLDecoder.decode(keyword);
		}
		//标题设置
		if(mFilterType == FILTER_TYPE_NORMAL){
			pageTitle = (TextView) findViewById(R.id.search_title);
			if (mSalesType == Constant.SALE_TYPE_RENT) {
			pageTitle.setText(R.string.title_activity_rent_search);
			}
			else {
			pageTitle.setText(R.string.title_activity_sale_search);
			}

		}else if(mFilterType == FILTER_TYPE_AR){
			if(mtitleType == 4){    //4代表显示搜索模式
				pageTitle = (TextView) findViewById(R.id.search_title);
				if (mSalesType == Constant.SALE_TYPE_RENT) {
				pageTitle.setText(R.string.title_activity_rent_search);
				}
				else {
				pageTitle.setText(R.string.title_activity_sale_search);
				}			}
			else{
				pageTitle = (TextView) findViewById(R.id.search_title);
				if (mSalesType == Constant.SALE_TYPE_RENT) {
				pageTitle.setText(R.string.title_activity_around_rent_search);
				}
				else {
				pageTitle.setText(R.string.title_activity_around_sale_search);
				}
			}
		}

		/**
		 * 取到搜索界面的布局和对下面listview2的布局进行设置
		 */
		mlistview_layout = (RelativeLayout) findViewById(R.id.listview_layout);
		mlistview2_layout = (LinearLayout) findViewById(R.id.listview2_layout);
		mstretch_shrink_dt = (RelativeLayout) findViewById(R.id.stretch_shrink_dt);
		mlistview2_layout.setOnClickListener(this);
		mstretch_shrink_dt.setOnClickListener(this);

		/**
		 * 地铁参数初始化，千万要放到下面listview2的初始化之前
		 * */
		if (mSubwayTexts[0] == null) {
			mSubwayTexts = new String[] { "不限" };
			mSubwayValues = new String[] { "1" };
		}
		orientationTexts = new String[] { "不限", "东", "南", "西", "北" };
		orientationValues = new String[] { "0", "1", "2", "3", "4" };

		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));

		listView = (ListView) findViewById(R.id.search_listview);
		listView.setOnItemClickListener(this);

		listView2 = (ListView) findViewById(R.id.search_listview2);
		listView2.setOnItemClickListener(this); //此处为点击下拉后条件选择的监听

		tabContainer = (LinearLayout) findViewById(R.id.search_saletype_tab);
		tabRentButton = (Button) findViewById(R.id.search_tab_rent);
		tabSHButton = (Button) findViewById(R.id.search_tab_sh);
		tabAgentButton = (Button)findViewById(R.id.search_tab_agent);
		tabAgentButton.setOnClickListener(this);
		tabRentButton.setOnClickListener(this);
		tabSHButton.setOnClickListener(this);

		Button searchButton = (Button) findViewById(R.id.search_search_btn);
		searchButton.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.search_ok_btn);
		okButton.setOnClickListener(this);
		resetButton = (Button) findViewById(R.id.search_reset_btn);
		resetButton.setOnClickListener(this);

		historyContainer = (LinearLayout) findViewById(R.id.search_history_container);
		historyListView = (ListView) findViewById(R.id.search_history_listview);
		historyListView.setOnItemClickListener(this);

		historyListView1 = (ListView) findViewById(R.id.angent_history_listview);
		historyListView1.setOnItemClickListener(this);
		/**
		 * listview 放到经济人搜素结果在searchedittext下面
		 */
		agentBeanList = new ArrayList<Agentbean>();
		listView_agent = (ListView)findViewById(R.id.agent_listview);
		listView_agent.setOnItemClickListener(this);
		agent_Adapter = new agentAdapter(this,agentBeanList);
		listView_agent.setAdapter(agent_Adapter);
		// Claims the touch sequence on ACTION_DOWN so the scrolling parent does not take over the
		// list's scroll, and releases it on ACTION_UP. Every event is passed to the list's own
		// handler, and returning true consumes it here.
		listView_agent.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			    case MotionEvent.ACTION_DOWN:
				 v.getParent().requestDisallowInterceptTouchEvent(true);
				  break;
			    case MotionEvent.ACTION_UP:
				  v.getParent().requestDisallowInterceptTouchEvent(false);
				  break;
			}
			v.onTouchEvent(event);
			return true;
		}

		});

		/**
		 * 推荐经济人的Gridview的设置
		 */

		recomGridView = (GridView)findViewById(R.id.recommend_gridview);
		recomGridView.setOnItemClickListener(this);
        recomGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉点击选中的背景
		recomText = (TextView)findViewById(R.id.recomText);
		searchEditText = (EditText) findViewById(R.id.search_edittext);
		searchEditText.setText(keyword);
		searchEditText.setOnClickListener(this);
		edittextFlag =false;
		/**
		 * 伸/缩控件对象引用
		 */
		stretch_shrink_btn = (ImageView)findViewById(R.id.stretch_shrink_btn);
		stretch_text = (TextView) findViewById(R.id.stretch_shrink_text);


		if (mSalesType == Constant.SALE_TYPE_RENT) {
			tabSHButton.setBackgroundResource(R.drawable.second_hand);
			tabRentButton.setBackgroundResource(R.drawable.rent_h);
		}else {
			tabSHButton.setBackgroundResource(R.drawable.second_hand_h);
			tabRentButton.setBackgroundResource(R.drawable.rent_);
		}

		ImageButton backBtn = (ImageButton) findViewById(R.id.search_back_btn);
		backBtn.setOnClickListener(this);

		// SEARCH and NORMAL share the district/subway layout. NORMAL also hides the tabs and
		// history and shows the back button.
		if (mFilterType == FILTER_TYPE_NORMAL || mFilterType == FILTER_TYPE_SEARCH) {

			if(mFilterType == FILTER_TYPE_NORMAL){
				backBtn.setVisibility(View.VISIBLE);
				tabContainer.setVisibility(View.GONE);
				historyContainer.setVisibility(View.GONE);
			}

			if (mSelIndexs == null) {
				// Nine slots, enough for the seven indices used in this mode.
				mSelIndexs = new int[9];
			}

			mTitleArray = new String[] { "区域", "地铁", "价格", "面积", "户型"};

			//基于区域、板块的初始化
			MTHApplication application = (MTHApplication)getApplication();

			areaTexts = new ArrayList<String>();
			areaTexts.add("不限");
			areaValues = new ArrayList<String>();
			areaValues.add("-1");
			// Without loaded city info the district list falls back to the single unrestricted
			// entry, which keeps mSelIndexs[0] = 0 a valid index.
			if(application.mCityInfo!=null && application.mCityInfo.areaList!=null)
			{
				for(CityAreaBean areaBen : application.mCityInfo.areaList){
					areaTexts.add(areaBen.areaName);
					areaValues.add(areaBen.areaId);
				}
			// Index 0 of the application's area arrays is used as the unrestricted slot and
			// relabelled here; the loop above fills the separate areaTexts lists.
			mDistInTexts = application.getCityAreasText();
			mDistInTexts[0] = "不限";
			mDistInValues = application.getCityAreasValue();
			mDistInValues[0] = "-1";
			}
			else {
				mDistInTexts = new String[] { "不限"};
				mDistInValues = new String[] { "-1" };
			}

			// Must follow the district setup, because it reads mSelIndexs[0] to choose the
			// sub-district array.
			reloadSubDist();

			ViewGroup.LayoutParams params  = listView.getLayoutParams();
			// Fixed height for the five rows of this mode; the other branch uses 272dp for six
			// rows.
			params.height = MTHUtil.dip2px(this, 233.0F);
			listView.setLayoutParams(params);


		} else {
			backBtn.setVisibility(View.VISIBLE);
			tabContainer.setVisibility(View.GONE);
			historyContainer.setVisibility(View.GONE);
			mstretch_shrink_dt.setVisibility(View.GONE);
			listView2.setVisibility(View.GONE);//隐藏更多条件列表

			mTitleArray = new String[] { "价格", "面积", "户型","朝向", "房龄", "电梯"};  //AR搜索
			if (mSelIndexs == null) {
				// Five slots: price, size, layout, age, lift.
				mSelIndexs = new int[5];
			}
			ViewGroup.LayoutParams params  = listView.getLayoutParams();
			params.height = MTHUtil.dip2px(this, 272.0F);
			listView.setLayoutParams(params);

		}



		Resources res = getResources();

		if (mSalesType == Constant.SALE_TYPE_RENT) {
			mPriceInTexts = res.getStringArray(R.array.array_filter_price_r);
			// The first price option is relabelled so index 0 shows the unrestricted label. Rent
			// and sale use different price arrays.
			mPriceInTexts[0] = "不限";
			mPriceInValues = res.getStringArray(R.array.array_filter_price_r_v);
		}
		else {
			mPriceInTexts = res.getStringArray(R.array.array_filter_price_s);
			mPriceInTexts[0] = "不限";
			mPriceInValues = res.getStringArray(R.array.array_filter_price_s_v);
		}
		mBAreaInTexts =  res.getStringArray(R.array.array_filter_barea);
		mBAreaInValues = res.getStringArray(R.array.array_filter_barea_v);

		mRoomInTexts= res.getStringArray(R.array.array_filter_room);
		mRoomInValues= res.getStringArray(R.array.array_filter_room_v);

		mAgeInTexts = res.getStringArray(R.array.array_filter_age);
		mAgeInValues = res.getStringArray(R.array.array_filter_age_v);

		mLiftInTexts = res.getStringArray(R.array.array_filter_lift);
		mLiftInValues = res.getStringArray(R.array.array_filter_lift_v);

		// getData reads the price, size and layout arrays, so the adapter must be built after the
		// resources are loaded.
		searchAdapter = new SearchCellAdapter(this, getData());
		listView.setAdapter(searchAdapter);
		if(mFilterType == FILTER_TYPE_NORMAL || mFilterType == FILTER_TYPE_SEARCH){
			searchAdapter2 = new SearchCellAdapter(this, getData2());
			listView2.setAdapter(searchAdapter2);
		}

		/**
		 * 点击listView的listener的设置*/

		if(mFilterType == FILTER_TYPE_SEARCH )
		{
			historyListView.setOnItemClickListener(this);
			historyListView1.setOnItemClickListener(this);
		}
		// Entered from an estate screen: filters are skipped and the listing opens with
		// unrestricted district and price plus the current keyword. This screen is finished so it
		// is not kept behind the listing.
		if(estateFlag)//如果是由楼盘进入
		{
			Intent intent = new Intent();
			intent.putExtra("filter_dist_index", 0);
			intent.putExtra("filter_dist_text", "不限");
			intent.putExtra("filter_dist_value", "-1");
			intent.putExtra("filter_price_index", "0");
			intent.putExtra("filter_price_text", "不限");
			intent.putExtra("filter_price_value", "-1");
			String keyword_est = searchEditText.getText().toString();

			// An empty keyword adds no filter_keyword extra.
			if (keyword_est.length() > 0) {
				try {
					intent.putExtra("filter_keyword", URLEncoder.encode(keyword_est, "UTF-8"));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			finish();
			intent.setClass(this, SHRentActivity.class);
			intent.putExtra("saleType", mSalesType);
			intent.putExtra("param", 1);
			startActivity(intent);
		}
	}

	/**
	 * Refreshes whatever may have changed while another screen was on top: the recommendation grid
	 * (once a first request has run), the keyword from Config.LOUPAN, both history lists and the
	 * district arrays. The filter adapters are then rebuilt from the current selections.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// A fresh list on every resume; recomResult fills it and hands it to the grid adapter.
		recomDataArray =new ArrayList<SearchAgentInfoBean>();
		if(recomRequested!=0)
		{
			// Skipped until RecomTask has run once and set recomRequested to a non-zero value.
			doRecomRequest(Config.CITYID);
		}
		// Config.LOUPAN carries the last searched keyword across screens; null empties the box.
		if(Config.LOUPAN!=null)
		{
			searchEditText.setText(Config.LOUPAN);
		}
		else {
			searchEditText.setText("");
		}
		// Only the first resume forces the history list visible. Later resumes keep the visibility
		// the tabs set.
		if(hisFlag)
		{
			historyListView.setVisibility(View.VISIBLE);
			hisFlag =false;
		}
		if(mFilterType == FILTER_TYPE_SEARCH )
		{
			DBHelper helper=new DBHelper(this,"mth.db", null,1);
			if (historyArrayList!= null) {
				historyArrayList.clear();
			}
			historyArrayList = helper.getHistoryList();
			historyAdapter = new HistoryCellAdapter(this, historyArrayList);
			historyListView.setAdapter(historyAdapter);
			/*按记录条数计算搜索历史列表的高度*/
            int MARGIN=0;
            // Height is 45dp per record, minus 8dp when there is at least one record. Three
            // records give 3*45-8 = 127dp before conversion; an empty history gives 0, so the list
            // takes no space.
            if(historyArrayList.size()>0)
            {
            	MARGIN = 8;
            }
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,MTHUtil.dip2px(this,(historyArrayList.size())*45-MARGIN)
					);
			Log.i("TAT", "MTHUtil1="+MTHUtil.dip2px(this,(historyArrayList.size())*45));
			// The 10dp margin on all four sides is converted to pixels once and reused.
			int TEN =MTHUtil.dip2px(this, 10);//四周间隔为10dp
			params.setMargins(TEN, TEN, TEN, TEN);
			Log.e("TAT", "TEN="+TEN );
			historyListView.setLayoutParams(params);

			/* 这里是计算经纪人搜索历史纪录的高度*/

			DBHelper helper1=new DBHelper(this,"mth.db", null,1);
			if (historyArrayList1!= null) {
				historyArrayList1.clear();
			}
			historyArrayList1 = helper1.getAgentHistoryList();
			historyAdapter1 = new HistoryCellAdapter1(this, historyArrayList1);
			historyListView1.setAdapter(historyAdapter1);
			// Agent records use 38dp rows with the same 8dp trim: two records give 2*38-8 = 68dp.
			int item_number=historyArrayList1.size();
			int MARGIN1=0;
			if(item_number>0)
			{
				MARGIN1 = 8;
			}
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,MTHUtil.dip2px(this,historyArrayList1.size()*38-MARGIN1)
					);
			Log.i("TAT", "historyArrayList1.size()="+historyArrayList1.size() );
			Log.i("TAT", "MTHUtil2="+MTHUtil.dip2px(this,historyArrayList1.size()*38) );
			int TEN1 =MTHUtil.dip2px(this, 10);
			params1.setMargins(TEN1, TEN1, TEN1, TEN1);
			Log.e("TAT", "TEN1="+TEN1 );
			historyListView1.setLayoutParams(params1);
		}
		searchAdapter = new SearchCellAdapter(this, getData());
		listView.setAdapter(searchAdapter);
		// Only SEARCH/NORMAL have a second list and district rows to refresh.
		if (mFilterType == FILTER_TYPE_NORMAL|| mFilterType == FILTER_TYPE_SEARCH) {
			searchAdapter2 = new SearchCellAdapter(this, getData2());
			listView2.setAdapter(searchAdapter2);
			MTHApplication application = (MTHApplication)getApplication();

			areaTexts = new ArrayList<String>();
			areaTexts.add("不限");
			areaValues = new ArrayList<String>();
			areaValues.add("-1");
			if(application.mCityInfo!=null && application.mCityInfo.areaList!=null)
			{
				for(CityAreaBean areaBen : application.mCityInfo.areaList){
					areaTexts.add(areaBen.areaName);
					areaValues.add(areaBen.areaId);
				}
			}
			// Re-reads the district arrays from the application, whose city info may have loaded
			// since onCreate.
			mDistInTexts = application.getCityAreasText();
			mDistInTexts[0] = "不限";
			mDistInValues = application.getCityAreasValue();
			mDistInValues[0] = "-1";
		}
		// Rebuilt once more after the district arrays are refreshed, so the district row shows the
		// current text.
		searchAdapter = new SearchCellAdapter(this, getData());
		listView.setAdapter(searchAdapter);
		searchAdapter.notifyDataSetChanged();
	}


	/**
	 * Dispatches on view id. Tab switches reset the filters for the new sale type; search/ok
	 * builds the query; the stretch controls animate the second list; reset clears all selections.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.search_back_btn:
			    finish();
				break;
		   case R.id.search_tab_sh:
			   // Tapping the active tab does nothing. Switching resets every selection and the
			   // subway choice, loads the sale price arrays and rebuilds the main rows.
			   if(mSalesType!=Constant.SALE_TYPE_SH)
			   {
			    searchEditText.setText("");
			   	mlistview_layout.setBackgroundResource(R.drawable.corner_shape);
			   	listView_agent.setVisibility(View.GONE);
				historyListView.setVisibility(View.VISIBLE);
				historyListView1.setVisibility(View.GONE);
				searchEditText.setHint("关键字(楼盘名或路段名)");
				// The box is cleared first and then refilled with the shared last keyword, so a
				// tab switch keeps the property keyword.
				searchEditText.setText(Config.LOUPAN);
				recomGridView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				agentFlag = false; //切换完按钮 变回假
			  		mSalesType = Constant.SALE_TYPE_SH;
			  		tabSHButton.setBackgroundResource(R.drawable.second_hand_h);
			  		tabRentButton.setBackgroundResource(R.drawable.rent_);
			  		tabAgentButton.setBackgroundResource(R.drawable.agent);
			  		tabAgentButton.setTextColor(0xff555555);
			  		tabSHButton.setTextColor(0xffff0000);
			  		tabRentButton.setTextColor(0xff555555);
			  		listView.setVisibility(View.VISIBLE);
			  		historyListView.setVisibility(View.VISIBLE);
					okButton.setVisibility(View.VISIBLE);
					resetButton.setVisibility(View.VISIBLE);
					listView2.setVisibility(View.VISIBLE);
					mstretch_shrink_dt.setVisibility(View.VISIBLE);
					recomText.setVisibility(View.GONE);
				// Rent and sale price arrays differ, so all selections go back to 0 to keep each
				// index inside its new array.
				mPriceInTexts = getResources().getStringArray(R.array.array_filter_price_s);
				mPriceInValues = getResources().getStringArray(R.array.array_filter_price_s_v);
				mPriceInTexts[0] = "不限";
				for(int i=0;i<mSelIndexs.length;i++)
				{
					mSelIndexs[i] =0;
				}
				oIndex = 0;
				mSubwayTexts[0] ="不限";
				lineValue=null;
				mstation=null;
				mstationValue =null;
				searchAdapter.setmDataSource(getData());
				searchAdapter.notifyDataSetChanged();
				// Reports the tab switch to the analytics service.
				StatService.onEvent(this,"12","二手房");

			  	}
				break;
		   case R.id.search_tab_rent:
			   if(mSalesType!=Constant.SALE_TYPE_RENT)
			   {
				searchEditText.setText("");
			   	mlistview_layout.setBackgroundResource(R.drawable.corner_shape);
			   	listView_agent.setVisibility(View.GONE);
				historyListView.setVisibility(View.VISIBLE);
				historyListView1.setVisibility(View.GONE);
				searchEditText.setHint("关键字(楼盘名或路段名)");
				searchEditText.setText(Config.LOUPAN);

				recomGridView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				agentFlag = false; //切换完按钮 变回假
				mSalesType =Constant.SALE_TYPE_RENT;
			  		tabSHButton.setBackgroundResource(R.drawable.second_hand);
			  		tabSHButton.setTextColor(0xff555555);
			  		tabRentButton.setBackgroundResource(R.drawable.rent_h);
			  		tabRentButton.setTextColor(0xffff0000);
			  		tabAgentButton.setBackgroundResource(R.drawable.agent);
			  		tabAgentButton.setTextColor(0xff555555);
			  		listView.setVisibility(View.VISIBLE);
			  		historyListView.setVisibility(View.VISIBLE);
					okButton.setVisibility(View.VISIBLE);
					resetButton.setVisibility(View.VISIBLE);
					listView2.setVisibility(View.VISIBLE);
					mstretch_shrink_dt.setVisibility(View.VISIBLE);
					recomText.setVisibility(View.GONE);
			  		Log.e("TAT", "rent =" + mSalesType);
				// Loads the rent price arrays; the selection reset below keeps the price index in
				// range.
				mPriceInTexts = getResources().getStringArray(R.array.array_filter_price_r);
				mPriceInValues = getResources().getStringArray(R.array.array_filter_price_r_v);
				mPriceInTexts[0] = "不限";
				for(int i=0;i<mSelIndexs.length;i++)
				{
					mSelIndexs[i] =0;
				}
				oIndex = 0;
				mSubwayTexts[0] ="不限";
				lineValue=null;
				mstation=null;
				mstationValue =null;
				searchAdapter.setmDataSource(getData());
				searchAdapter.notifyDataSetChanged();
				StatService.onEvent(this,"13","租房");
			   }
			  	break;
			  	/**
			  	 * 切换到经济人搜索
			  	 * */
		   case R.id.search_tab_agent:
			    // Agent mode is marked by the literal 4 in mSalesType and by agentFlag. The filter
			    // list, ok/reset buttons and second list are hidden, and the recommendation grid
			    // is shown.
			    if(mSalesType!=4)
			    {
				searchEditText.setText("");
				mlistview_layout.setBackgroundResource(0);
				historyListView.setVisibility(View.GONE);
				historyListView1.setVisibility(View.VISIBLE);
				// recomResult dismisses this dialog when the reply arrives.
				mpDialog.show();
                listView2.setVisibility(View.GONE);
				searchEditText.setHint("请输入经纪人姓名或手机号");
		      	recomGridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				agentFlag = true;
				mSalesType =4;
				tabAgentButton.setBackgroundResource(R.drawable.agent_h);
				tabSHButton.setBackgroundResource(R.drawable.second_hand);
				tabRentButton.setBackgroundResource(R.drawable.rent_);
				tabAgentButton.setTextColor(0xffff0000);
				tabRentButton.setTextColor(0xff555555);
				tabSHButton.setTextColor(0xff555555);
				listView.setVisibility(View.GONE);
			  	okButton.setVisibility(View.GONE);
				resetButton.setVisibility(View.GONE);
				mstretch_shrink_dt.setVisibility(View.GONE);
				recomText.setVisibility(View.VISIBLE);
				// Created with no data; recomResult supplies the parsed list.
				rGridAdapter = new RecomGridAdapter(SearchActivity.this,null,RecomGridAdapter.LIST_TYPE_NORMAL,application.mImageLoader);
				recomGridView.setAdapter(rGridAdapter);
				SharedPreferences preference1 = getSharedPreferences("KEY_PREFERENCE_NAME",MODE_PRIVATE);
				// City id comes from preferences with default "20"; the reload on resume uses
				// Config.CITYID instead.
				String cityID1 = preference1.getString("KEY_PRE_CITYID","20");
				doRecomRequest(cityID1);
				}
			   break;
		   case R.id.search_edittext:
			   // Tapping the box hides an open agent result list; edittextFlag records whether
			   // that list is showing.
			   if(edittextFlag)
			   {
				   edittextFlag=false;
				   listView_agent.setVisibility(View.GONE);
			   }
			   break;
		case R.id.search_search_btn:
		case R.id.search_ok_btn: {
			StatService.onEvent(this,"11","搜索");
		        Intent intent = new Intent();
			
			// In agent mode an empty box only shows a hint. Otherwise the keyword is saved to
			// agent history and sent to the server, and no extras go to the listing screen.
			if(agentFlag)
			{
				SharedPreferences preference = getSharedPreferences("KEY_PREFERENCE_NAME",MODE_PRIVATE);
				String cityID = preference.getString("KEY_PRE_CITYID","20");
				String keyword = searchEditText.getText().toString();
				if(keyword.length()==0)
				{
				Toast.makeText(this, "请输入经纪人姓名或手机号", Toast.LENGTH_SHORT).show();
				// This break leaves the whole switch, so Config.LOUPAN is left unchanged for an
				// empty agent keyword.
				break;
				}
				else{
					DBHelper agenthelper=new DBHelper(this,"mth.db", null,1);
					agenthelper.insertAgentHistory(keyword);
					doRquest(cityID,keyword);
				}
			}
			else
			{

			// i walks mSelIndexs in slot order. In SEARCH/NORMAL it passes district and
			// sub-district and stops at 2 for price; in other modes price is slot 0.
			int i = 0;

			if (mFilterType == FILTER_TYPE_NORMAL|| mFilterType == FILTER_TYPE_SEARCH) {
				intent.putExtra("filter_dist_index", mSelIndexs[i]);
				intent.putExtra("filter_dist_text", mDistInTexts[mSelIndexs[i]]);
				intent.putExtra("filter_dist_value", mDistInValues[mSelIndexs[i]]);
				i++;
				// Unrestricted rows (index 0) add no extras, except district and price, which are
				// always sent.
				if (mSelIndexs[i] != 0) {
					intent.putExtra("filter_subdist_index", mSelIndexs[i]);
					intent.putExtra("filter_subdist_text", mSubDistInTexts[mSelIndexs[i]]);
					intent.putExtra("filter_subdist_value", mSubDistInValues[mSelIndexs[i]]);
				}
				i++;
			}

			intent.putExtra("filter_price_index", mSelIndexs[i]);
			intent.putExtra("filter_price_text", mPriceInTexts[mSelIndexs[i]]);
			intent.putExtra("filter_price_value", mPriceInValues[mSelIndexs[i]]);
			i++;
			if (mSelIndexs[i] != 0) {
				intent.putExtra("filter_barea_index", mSelIndexs[i]);
				intent.putExtra("filter_barea_text", mBAreaInTexts[mSelIndexs[i]]);
				intent.putExtra("filter_barea_value", mBAreaInValues[mSelIndexs[i]]);
			}
			i++;
			if (mSelIndexs[i] != 0) {
				intent.putExtra("filter_room_index", mSelIndexs[i]);
				intent.putExtra("filter_room_text", mRoomInTexts[mSelIndexs[i]]);
				intent.putExtra("filter_room_value", mRoomInValues[mSelIndexs[i]]);
			}
			i++;
			if (mSelIndexs[i] != 0) {
				intent.putExtra("filter_age_index", mSelIndexs[i]);
				intent.putExtra("filter_age_text", mAgeInTexts[mSelIndexs[i]]);
				intent.putExtra("filter_age_value", mAgeInValues[mSelIndexs[i]]);
			}
			i++;
			if (mSelIndexs[i] != 0) {
				intent.putExtra("filter_lift_index", mSelIndexs[i]);
				intent.putExtra("filter_lift_text", mLiftInTexts[mSelIndexs[i]]);
				intent.putExtra("filter_lift_value", mLiftInValues[mSelIndexs[i]]);
			}
			// The metro ids are null when no subway line was picked; the subway row text is sent
			// as it stands.
			intent.putExtra("metroLineID",lineValue);
			intent.putExtra("metroStationID",mstationValue);
			intent.putExtra("shSubway",mSubwayTexts[0]);

			if (oIndex != 0) {
				intent.putExtra("orientationID", orientationValues[oIndex]);
			}

			String keyword = searchEditText.getText().toString();
			KEYword = keyword;
			if (!agentFlag && keyword.length() > 0) {
				try {
					// The keyword is URL-encoded as UTF-8 before it is passed on.
					intent.putExtra("filter_keyword", URLEncoder.encode(keyword, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// SEARCH mode opens the listing itself and records the query. Other modes return the
			// extras to the caller and finish.
			if (mFilterType == FILTER_TYPE_SEARCH) {
				intent.setClass(this, SHRentActivity.class);
				intent.putExtra("saleType", mSalesType);
				intent.putExtra("param", 1);
				startActivity(intent);

				/* 存储搜索结果 **/
				Map<String, Object> param = getMapFromIntent(intent);
				param.put("filter_dist_value", mDistInValues[mSelIndexs[0]]);
				String text1 = "区域 " + mDistInTexts[mSelIndexs[0]]
						+"|板块 " + mSubDistInTexts[mSelIndexs[1]]
								+"|关键词 " + KEYword;
				String text2 = "地铁 " + mSubwayTexts[0]
						+"|价格 " + mPriceInTexts[mSelIndexs[2]]
								+"|面积 " + mBAreaInTexts[mSelIndexs[3]]
										+"|户型 " + mRoomInTexts[mSelIndexs[4]]
												+"|朝向 " + orientationTexts[oIndex]
														+"|房龄 " + mAgeInTexts[mSelIndexs[5]]
																+"|电梯 " + mLiftInTexts[mSelIndexs[6]];

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					// The map is Java-serialized and Base64-encoded so it fits a text column; a
					// history tap later rebuilds an intent from the stored map.
					ObjectOutputStream objOut = new ObjectOutputStream(baos);
					objOut.writeObject(param);
				} catch (IOException e) {
					e.printStackTrace();
				}

				String paramBase64 = new String(Base64.encodeBase64(baos.toByteArray()));

				DBHelper helper=new DBHelper(this,"mth.db", null,1);
				helper.insertHistory(text1, text2, paramBase64);
			} else {
				// Clears the shared keyword, and the break skips the assignment below.
				setResult(RESULT_OK, intent);
				finish();
				Config.LOUPAN = null;
				break;
			}
			}
			// Reached after an agent search or a SEARCH-mode search; the box text becomes the
			// shared keyword for the next screen.
			Config.LOUPAN = searchEditText.getText().toString();
		}
			break;
		/**
		 * 展开或收起更多搜索条件的业务
		 */
		case R.id.stretch_shrink_dt:
		case R.id.stretch_shrink_btn:
		case R.id.stretch_shrink_text:
			 // flag true means collapsed. The first branch expands the second list to 137dp over
			 // 500ms; the second shrinks it back to 0.
			 if(flag){
						// 向下展开
						DropDownAnim a = new DropDownAnim(mlistview2_layout,
								MTHUtil.dip2px(this, 137), true);
						a.setDuration(500);
						mlistview2_layout.startAnimation(a);
						Log.e("TAT", "DOWN");
						Log.e("TAT", "flag="+flag);

						stretch_shrink_btn.setImageResource(R.drawable.shrink_sign);
						stretch_text.setText("收起");
						flag =false;    //用flag 来判断 是否已经展开
			 }else{
				 //向上收起
				DropDownAnim a = new DropDownAnim(mlistview2_layout,
						MTHUtil.dip2px(this, 137), false);
				a.setDuration(500);
			    mlistview2_layout.startAnimation(a);

			    stretch_shrink_btn.setImageResource(R.drawable.stretch_sign);
			    stretch_text.setText("展开更多搜索条件");
				flag=true;
			 }
			// Rebuilds the main rows after the toggle.
			searchAdapter.setmDataSource(getData());
			searchAdapter.notifyDataSetChanged();
			break;
		case R.id.search_reset_btn:
			// Clears every slot, the orientation, the keyword and the subway choice. The
			// sub-district array itself is not reloaded; index 0 still selects its first entry.
			for(int index=0;index<mSelIndexs.length;index++)
				mSelIndexs[index] = 0;
			searchEditText.setText("");
			oIndex = 0;
			mSubwayTexts[0] ="不限";
			lineValue=null;
			mstation=null;
			mstationValue =null;
			searchAdapter.setmDataSource(getData());
			searchAdapter.notifyDataSetChanged();
			if (mFilterType == FILTER_TYPE_NORMAL|| mFilterType == FILTER_TYPE_SEARCH) {
			    searchAdapter2.setmDataSource(getData2());
			    searchAdapter2.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 展开更多搜索条件的动画类
	 *
	 */
	public class DropDownAnim extends Animation {
	    /**
	     * Height in pixels the view reaches when fully expanded.
	     */
	    int targetHeight;
	    View view;
	    boolean down;
	    /**
	     * view 作用的view
	     * targetHeight 变化的大小
	     * down 方向
	     */
	    public  DropDownAnim(View view, int targetHeight, boolean down){
	        // down true grows the view from 0 to targetHeight; false shrinks it from targetHeight
	        // to 0.
	        this.view = view;
	        this.targetHeight = targetHeight;
	        this.down = down;
	    }

	    /**
	     * Sets the height each frame from the interpolated time t: targetHeight*t when expanding,
	     * targetHeight*(1-t) when collapsing, truncated to int. With targetHeight 274 and t 0.25,
	     * expanding gives 68 and collapsing gives 205.
	     */
	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        int newHeight;
	        if (down) {
	            newHeight = (int) (targetHeight * interpolatedTime);
	        } else {
	            newHeight = (int) (targetHeight * (1 - interpolatedTime));
	        }
	        view.getLayoutParams().height = newHeight;
	        // requestLayout makes the new height take effect in the next layout pass.
	        view.requestLayout();
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth,
	            int parentHeight) {
	        super.initialize(width, height, parentWidth, parentHeight);
	    }

	    /**
	     * Tells the framework that this animation changes the view's bounds.
	     */
	    @Override
	    public boolean willChangeBounds() {
	        return true;
	    }

	}

	/**
	 *getdata()为shlistview 设置数据源
	 */
	public ArrayList<Map<String, Object>> getData() {
		// Builds one title/value map per main row from the current selections. In SEARCH/NORMAL
		// the first row joins district and sub-district with a space, so district "A" and
		// sub-district "B" show "A B", while an unrestricted district shows only its label. The
		// other mode lists price, size, layout, orientation, age and lift, with age and lift in
		// slots 3 and 4.
		String[] tmpText;
		if (mFilterType == FILTER_TYPE_NORMAL|| mFilterType == FILTER_TYPE_SEARCH) {    //第一种情状
			String dist_subString;
			if (mDistInTexts[mSelIndexs[0]].equals("不限")){
				dist_subString = mDistInTexts[mSelIndexs[0]];
			}else {
			dist_subString = mDistInTexts[mSelIndexs[0]]+" "+mSubDistInTexts[mSelIndexs[1]];
			}
			tmpText = new String[] {dist_subString,
					mSubwayTexts[0],
					mPriceInTexts[mSelIndexs[2]],
					mBAreaInTexts[mSelIndexs[3]],
					mRoomInTexts[mSelIndexs[4]],
			};

		} else {
			tmpText = new String[] {
					mPriceInTexts[mSelIndexs[0]],
					mBAreaInTexts[mSelIndexs[1]],
					mRoomInTexts[mSelIndexs[2]],
					orientationTexts[oIndex],
					mAgeInTexts[mSelIndexs[3]],
					mLiftInTexts[mSelIndexs[4]],

			};
		}

		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mTitleArray.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", mTitleArray[i]);
			map.put("value", tmpText[i]);
			data.add(map);
		}
		return data;
	}
	public ArrayList<Map<String, Object>> getData2() {
		// Reads slots 5 and 6, the SEARCH/NORMAL layout. Each call site is guarded by that mode
		// check.
		mTitleArray2 = new String[] { "朝向", "房龄", "电梯",};
		String[] tmpText = new String[] {
					orientationTexts[oIndex],
					mAgeInTexts[mSelIndexs[5]],
					mLiftInTexts[mSelIndexs[6]],

			};

		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mTitleArray2.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", mTitleArray2[i]);
			map.put("value", tmpText[i]);
			data.add(map);
		}
		return data;
	}


	public Map<String, Object> getMapFromIntent(Intent intent) {

		Map<String, Object> param = new HashMap<String, Object>();

		// Collects the current selections into a map using the SEARCH/NORMAL slot layout.
		// Unrestricted rows are left out; here this also applies to price, which the search intent
		// always carries.
		int i = 0;
		param.put("filter_dist_index", mSelIndexs[i]);
		param.put("filter_dist_text", mDistInTexts[mSelIndexs[i]]);
		param.put("filter_dist_value", mDistInValues[mSelIndexs[i]]);
		i++;
		if (mSelIndexs[i] != 0) {
			param.put("filter_subdist_index", mSelIndexs[i]);
			param.put("filter_subdist_text", mSubDistInTexts[mSelIndexs[i]]);
			param.put("filter_subdist_value", mSubDistInValues[mSelIndexs[i]]);
		}
		i++;
		if (mSelIndexs[i]!= 0) {
			param.put("filter_price_index", mSelIndexs[i]);
			param.put("filter_price_text", mPriceInTexts[mSelIndexs[i]]);
			param.put("filter_price_value", mPriceInValues[mSelIndexs[i]]);
		}
		i++;
		if (mSelIndexs[i] != 0) {
			param.put("filter_barea_index", mSelIndexs[i]);
			param.put("filter_barea_text", mBAreaInTexts[mSelIndexs[i]]);
			param.put("filter_barea_value",mBAreaInValues[mSelIndexs[i]]);
		}
		i++;
		if (mSelIndexs[i] != 0) {
			param.put("filter_room_index", mSelIndexs[i]);
			param.put("filter_room_text", mRoomInTexts[mSelIndexs[i]]);
			param.put("filter_room_value", mRoomInValues[mSelIndexs[i]]);
		}
		i++;
		if (mSelIndexs[i] != 0) {
			param.put("filter_age_index", mSelIndexs[i]);
			param.put("filter_age_text", mAgeInTexts[mSelIndexs[i]]);
			param.put("filter_age_value", mAgeInValues[mSelIndexs[i]]);
		}
		i++;
		if (mSelIndexs[i] != 0) {
			param.put("filter_lift_index", mSelIndexs[i]);
			param.put("filter_lift_text", mLiftInTexts[mSelIndexs[i]]);
			param.put("filter_lift_value", mLiftInValues[mSelIndexs[i]]);
		}
		// Metro ids go in even when null, matching the extras the search intent carries.
		param.put("metroLineID",lineValue);
		param.put("metroStationID",mstationValue);

		if (oIndex != 0) {
			param.put("orientationID", orientationValues[oIndex]);
		}

		String keyword = searchEditText.getText().toString();
		// The keyword is stored URL-encoded, just as it is put into the intent.
		if (keyword.length() > 0) {
			try {
				param.put("filter_keyword", URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return param;
	}

	public Intent readIntentFromMap(Map<String, Object> map) {

		// Copies every known key from a stored history map into extras; keys missing from the map,
		// such as unrestricted filters, are put with null values.
		Intent intent = new Intent();
		intent.putExtra("filter_dist_index", (Integer) map.get("filter_dist_index"));
		intent.putExtra("filter_dist_text", (String) map.get("filter_dist_text"));
		intent.putExtra("filter_dist_value", (String) map.get("filter_dist_value"));

		intent.putExtra("filter_subdist_index", (Integer) map.get("filter_subdist_index"));
		intent.putExtra("filter_subdist_text", (String) map.get("filter_subdist_text"));
		intent.putExtra("filter_subdist_value", (String) map.get("filter_subdist_value"));

		intent.putExtra("filter_price_index", (Integer) map.get("filter_price_index"));
		intent.putExtra("filter_price_text", (String) map.get("filter_price_text"));
		intent.putExtra("filter_price_value",(String) map.get("filter_price_value"));

		intent.putExtra("filter_barea_index", (Integer) map.get("filter_barea_index"));
		intent.putExtra("filter_barea_text", (String) map.get("filter_barea_text"));
		intent.putExtra("filter_barea_value", (String) map.get("filter_barea_value"));

		intent.putExtra("filter_room_index", (Integer) map.get("filter_room_index"));
		intent.putExtra("filter_room_text",(String)  map.get("filter_room_text"));
		intent.putExtra("filter_room_value",(String) map.get("filter_room_value"));

		intent.putExtra("filter_age_index", (Integer) map.get("filter_age_index"));
		intent.putExtra("filter_age_text", (String) map.get("filter_age_text"));
		intent.putExtra("filter_age_value",(String) map.get("filter_age_value"));

		intent.putExtra("filter_lift_index", (Integer) map.get("filter_lift_index"));
		intent.putExtra("filter_lift_text", (String) map.get("filter_lift_text"));
		intent.putExtra("filter_lift_value", (String) map.get("filter_lift_value"));

		intent.putExtra("metroLineID",(String) map.get("metroLineID"));
		intent.putExtra("metroStationID",(String) map.get("metroStationID"));

		intent.putExtra("orientationID", (String)map.get("orientationID"));

		intent.putExtra("filter_keyword", (String)map.get("filter_keyword"));
		return intent;

	}


	/**
	 * Handles taps on every list and on the grid. Each block checks the parent's id, and filter
	 * rows open a picker whose request code onActivityResult maps back to a selection slot. In
	 * SEARCH/NORMAL, row 0 uses code 0, the subway row 11, and rows 2 to 4 their position. In the
	 * other mode orientation uses 12, and age and lift use 3 and 4.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.search_listview)
		{
/**
 * 此处分为两种情状 第一种情状 0 ：区域板块 1：地铁 单独跳转
 * 其余为条件筛选，跳转到OptionsActivity
 */
        Intent i = new Intent(this, OptionsActivity.class);
		ArrayList<String[]> entryText = new ArrayList<String[]>();
		ArrayList<String[]> entryValue = new ArrayList<String[]>();
		if(mFilterType == FILTER_TYPE_NORMAL || mFilterType == FILTER_TYPE_SEARCH) {
			if(position == 0 &&(mFilterType == FILTER_TYPE_NORMAL || mFilterType == FILTER_TYPE_SEARCH))
			{
				MTHApplication application = (MTHApplication)getApplication();
				// The sub-area picker needs the city info, so the tap is refused until it has
				// loaded.
				if(application.mCityInfo  == null){
					Toast.makeText(this,"正在更新城市信息",Toast.LENGTH_SHORT).show();
					return;
				}

				Intent i1 = new Intent(this,SubAreaFilterActivity.class);
				i1.putExtra("area_pos", mSelIndexs[0]);
				i1.putExtra("subArea_text",mSubDistInTexts[mSelIndexs[1]]);
				i1.putExtra("subArea_pos",mSelIndexs[1]);

				startActivityForResult(i1, position);
			}else if(position == 1 &&(mFilterType == FILTER_TYPE_NORMAL|| mFilterType ==FILTER_TYPE_SEARCH) ){
				// Subway filtering is refused for searches launched from the map and for cities
				// with no metro lines.
				if (mapFlag)
				{
					Toast.makeText(this,"暂不支持地铁模式",Toast.LENGTH_SHORT).show();
				}else if(application.metroLineText!=null){
					Log.e("TAT", "metroLineText"+application.metroLineText);
					Intent i2 = new Intent(this,TrainFilterActivity.class);
					i2.putExtra("line_init",line_init);
					i2.putExtra("station_text", station_text_init);
					i2.putExtra("station_pos", station_init);

					// 1 + 10 = 11, the subway request code.
					startActivityForResult(i2, position+10);
				}else {
					Toast.makeText(this,"该城市暂未开通地铁",Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// Lists are indexed by position. Only positions 2 to 4 reach this branch, so the
				// district and subway entries here only keep the indices lined up.
				String[] title = new String[] { "区域", "地铁", "价格", "面积", "户型"};
			entryText.add(mDistInTexts);
			entryValue.add(mDistInValues);
			entryText.add(mSubwayTexts);
			entryValue.add(mSubwayValues);
			entryText.add(mPriceInTexts);
			entryValue.add(mPriceInValues);
			entryText.add(mBAreaInTexts);
			entryValue.add(mBAreaInValues);
			entryText.add(mRoomInTexts);
			entryValue.add(mRoomInValues);
			i.putExtra("text", entryText.get(position));
			i.putExtra("value", entryValue.get(position));
			i.putExtra("title", title[position]);
			// Both cases pass the current index and use the position as the request code; for
			// price, size and layout the position equals the mSelIndexs slot.
			switch (position) {
			case 3:
			case 4:
				i.putExtra("index", mSelIndexs[position]);
				startActivityForResult(i, position);
				break;
			default:
				i.putExtra("index", mSelIndexs[position]);
				startActivityForResult(i, position);
				break;
			}
		}
		}
		else {
			String[] title = new String[] { "价格", "面积", "户型","朝向", "房龄", "电梯"};
		entryText.add(mPriceInTexts);
		entryValue.add(mPriceInValues);
		entryText.add(mBAreaInTexts);
		entryValue.add(mBAreaInValues);
		entryText.add(mRoomInTexts);
		entryValue.add(mRoomInValues);
		entryText.add(orientationTexts);
		entryValue.add(orientationValues);
		entryText.add(mAgeInTexts);
		entryValue.add(mAgeInValues);
		entryText.add(mLiftInTexts);
		entryValue.add(mLiftInValues);
		i.putExtra("text", entryText.get(position));
		i.putExtra("value", entryValue.get(position));
		i.putExtra("title", title[position]);
		switch (position) {
		case 3:		//朝向单独保存在oIndex中
			i.putExtra("index", oIndex);
			// 3 + 9 = 12, the orientation request code.
			startActivityForResult(i, position+9);
			break;
		// Age and lift sit at positions 4 and 5 but in slots 3 and 4, because orientation has no
		// slot; the request code is the slot.
		case 4:
			i.putExtra("index", mSelIndexs[position-1]);
			startActivityForResult(i, position-1);
			break;
			case 5:
				i.putExtra("index", mSelIndexs[position-1]);
				startActivityForResult(i, position-1);
				break;
		default:
			i.putExtra("index", mSelIndexs[position]);
			startActivityForResult(i, position);
			break;
		}
		}
		}

		/** 另外判断有没有在listview中添加历史记录
		 *
		 */
		if(parent.getId() == R.id.search_history_listview)
		{

			// Rebuilds the filter intent saved with the tapped history record and opens the
			// listing under the current sale type.
			Intent intent = readIntentFromMap(historyArrayList.get(position).bundle);
			intent.setClass(this, SHRentActivity.class);
			intent.putExtra("saleType", mSalesType);
			intent.putExtra("param", 1);
			startActivity(intent);
		}
		if(parent.getId() == R.id.angent_history_listview)
		{
			SharedPreferences preference = getSharedPreferences("KEY_PREFERENCE_NAME",MODE_PRIVATE);
			String cityID = preference.getString("KEY_PRE_CITYID","20");

			// Runs the agent search again for the tapped history keyword, using the city id from
			// preferences.
			String agentkeyword = historyArrayList1.get(position);
				doRquest(cityID,agentkeyword);
			}
		/**
		 * 经济人查询的跳转界面
		 */
		if(parent.getId()== R.id.recommend_gridview)
		{
			// Read from the grid, which shows the last loaded result until a reload on resume
			// replaces it.
			SearchAgentInfoBean tempBean = (SearchAgentInfoBean) rGridAdapter.getItem(position);
			// Opens the recommended agent's listings by user id, with default district and price
			// filters.
			Intent intent = new Intent();
			intent.putExtra("filter_dist_index", 0);
			intent.putExtra("filter_dist_text", "不限");
			intent.putExtra("filter_dist_value", "-1");
			intent.putExtra("filter_price_index", "0");
			intent.putExtra("filter_price_text", "不限");
			intent.putExtra("filter_price_value", "-1");
			intent.setClass(this, AgentSHRentActivity.class);
			intent.putExtra("saleType", mSalesType);
			intent.putExtra("userID", tempBean.userId);
			intent.putExtra("param", 1);
			startActivity(intent);
		}
		/**
		 * 非地图的listview2的设置
		 */
		if(parent.getId() == R.id.search_listview2)
		{
			Intent i = new Intent(this, OptionsActivity.class);
			ArrayList<String[]> entryText = new ArrayList<String[]>();
			ArrayList<String[]> entryValue = new ArrayList<String[]>();
			String[] title = new String[] {"朝向", "房龄", "电梯"};
			entryText.add(orientationTexts);
			entryValue.add(orientationValues);
			entryText.add(mAgeInTexts);
			entryValue.add(mAgeInValues);
			entryText.add(mLiftInTexts);
			entryValue.add(mLiftInValues);
			i.putExtra("value", entryValue.get(position));
			i.putExtra("text", entryText.get(position));
			i.putExtra("title", title[position]);
			Log.e("TAT", "list2position="+position);
			// Row 0 of the second list is orientation (request 12); rows 1 and 2 map to slots 5
			// and 6 for age and lift, used as both index and request code.
			switch (position) {
			case 0:
				i.putExtra("index", oIndex);
				startActivityForResult(i, position+12);
				break;
			case 1:
			case 2:
				i.putExtra("index", mSelIndexs[position+4]);
				startActivityForResult(i, position+4);
				break;
			default:
				i.putExtra("index", mSelIndexs[position]);
				startActivityForResult(i, position);
				break;
			}
		}
		if(parent.getId() == R.id.agent_listview)
		{

			// Opens the tapped agent's listings, always as second-hand sales, and hides the result
			// list.
			Intent intent = new Intent();
			intent.putExtra("filter_dist_index", 0);
			intent.putExtra("filter_dist_text", "不限");
			intent.putExtra("filter_dist_value", "-1");
			intent.putExtra("filter_price_index", "0");
			intent.putExtra("filter_price_text", "不限");
			intent.putExtra("filter_price_value", "-1");
			intent.setClass(this, AgentSHRentActivity.class);
			intent.putExtra("saleType", Constant.SALE_TYPE_SH);
			intent.putExtra("userID", agentBeanList.get(position).agentId);
			intent.putExtra("param", 1);
			startActivity(intent);
			listView_agent.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {

		// Writes a picker's choice back according to the request code: codes below 11 are
		// mSelIndexs slots, 11 is the subway picker and 12 is orientation. Cancelled results
		// change nothing. Afterwards both lists are rebuilt from the updated state.
		if (resultCode == RESULT_OK) {
			if(requestCode <11)
			{
			// Only the index is used; the text and value are looked up again from the local
			// arrays.
			int selIndex = i.getIntExtra("selIndex", 0);
			i.getStringExtra("selText");
			i.getStringExtra("selValue");

			mSelIndexs[requestCode] = selIndex;

			if (requestCode == 0 && (mFilterType == FILTER_TYPE_NORMAL || mFilterType == FILTER_TYPE_SEARCH)) {
				// The district picker also returns the sub-district index, which goes into slot 1.
				mSelIndexs[1] = i.getIntExtra("subareaIndex", 0);
			}
			}
			else
			{
				if(requestCode==11)
				{
					String linename = i.getStringExtra("LineName");
					lineValue = i.getStringExtra("LineVaule");
					mstation = i.getStringExtra("StationName");
					String stationname = mstation;
					// A line with no station shows only the line name; otherwise the row shows
					// "line station".
					if(mstation==null)
					{
						mSubwayTexts[0] =linename;
					}
					else
					{
						mSubwayTexts[0] =linename + " " + stationname;
					}
					mstationValue = i.getStringExtra("StationVaule");
					// The picker positions are kept so the next subway tap reopens the picker at
					// the same line and station.
					line_init = i.getIntExtra("line_init", -1);
					station_text_init = i.getStringExtra("station_text");
					station_init = i.getIntExtra("station_pos", -1);
					Log.e("TAT" , "mSubwayTexts"+mSubwayTexts[0]);
				    // Picking a line resets the district to unrestricted, so district and subway
				    // filters are never both active.
				    if(lineValue != null)
				    {
				     mSelIndexs[0] = 0;
				     reloadSubDist();
				    }

				}
				else if(requestCode==12)
				{
					oIndex = i.getIntExtra("selIndex", 0);
				}
			}
			// The reverse also holds: a district result reloads the sub-districts and clears the
			// subway choice along with its saved picker positions.
			if((mFilterType == FILTER_TYPE_NORMAL|| mFilterType == FILTER_TYPE_SEARCH) && requestCode == 0) {
				reloadSubDist();

				mSubwayTexts[0] ="不限";
				lineValue=null;
				mstationValue =null;
				line_init = -1;
				station_text_init = null;
				station_init = -1;
			}
			searchAdapter.setmDataSource(getData());
			Log.e("TAT", "requestCode"+requestCode);
			searchAdapter.notifyDataSetChanged();

			if(mFilterType == FILTER_TYPE_NORMAL || mFilterType == FILTER_TYPE_SEARCH)
			{

				searchAdapter2.setmDataSource(getData2());
				searchAdapter2.notifyDataSetChanged();

			}
		}
	}

	public void reloadSubDist() {
		// Replaces the sub-district arrays for the district in mSelIndexs[0]. District index n
		// maps to city area n-1, because slot 0 is the unrestricted entry; index 3, for example,
		// loads the sub-areas at position 2. An unrestricted district, or one with no sub-areas,
		// gets the single unrestricted entry and slot 1 goes back to 0.
		if (mFilterType == FILTER_TYPE_NORMAL|| mFilterType == FILTER_TYPE_SEARCH) {
			int distIndex = mSelIndexs[0];
			if (distIndex == 0) {
				mSubDistInTexts = new String[] {"不限"};
				mSubDistInValues = new String[] {"-1"};
				mSelIndexs[1] = 0;
			} else {
				MTHApplication application = (MTHApplication)getApplication();
				mSubDistInTexts = application.getCitySubAreasTextWithIndex(distIndex-1);
				mSubDistInValues = application.getCitySubAreasValueWithIndex(distIndex-1);
				if(mSubDistInTexts==null)
				{
					mSubDistInTexts = new String[] {"不限"};
					mSubDistInValues = new String[] {"-1"};
					mSelIndexs[1] = 0;
				}
			}
		}
	}
	/**
	 * 按关键字搜索经济人
	 */
	public void doRquest(String mCtiy,String mkeyword)
	{
		// Shows the progress dialog, cancels any running agent search and starts a new one. A
		// cancelled AsyncTask does not reach onPostExecute, so only the newest reply is handled,
		// and reuestResult dismisses the dialog.
		mpDialog.show();
		Map<String, String> params = new HashMap<String,String>();
		params.put("cityId", mCtiy);
		params.put("keyWord",mkeyword);


		if (mRequestTask!= null ){
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new agentTask();
		mRequestTask.execute(params);
		agent_Adapter.notifyDataSetChanged();
	}

	//请求推荐经济人的异步方法
	public void doRecomRequest(String mCitiy){
		// Cancels any running recommendation request before it starts a new one for the given
		// city, so at most one reply reaches recomResult.
		Map<String, String> params = new HashMap<String,String>();
		params.put("cityId", mCitiy);

		if (mRecomTask != null ){
			mRecomTask.cancel(true);
			mRecomTask = null;
		}
		mRecomTask =new RecomTask();
		mRecomTask.execute(params);
		searchAdapter.notifyDataSetChanged();

	}

	/**
	 * handle the recommend result!!
	 * @param json
	 */
	public void recomResult(String json)
	{
		// Expects a JSON array whose first object carries statusCode and msg. Status "1" refills
		// recomDataArray from userList and hands it to the grid. Any other status shows msg. Text
		// that is not valid JSON, including the task's placeholder after a non-200 reply or an I/O
		// error, shows the generic failure toast.
		if(mpDialog.isShowing())
		{
			mpDialog.dismiss();
		}
		if(json==null)
		{
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		else
		{
			try {
				JSONArray jsonArray = new JSONArray(json);
				JSONObject result = jsonArray.getJSONObject(0);
				String statusString = result.getString("statusCode");
				String msg = result.getString("msg");
				if (statusString.equalsIgnoreCase("1"))
				{
					JSONArray userList = result.getJSONArray("userList");
					JSONObject userInfObject;
				    SearchAgentInfoBean userInfoBean;
				    if(recomDataArray == null)
				    {
				    	recomDataArray = new ArrayList<SearchAgentInfoBean>();
					}
				    // Each reply replaces the entries of the one before.
				    recomDataArray.clear();
				    for (int j=0; j<userList.length(); j++)
				    {
				    	userInfObject = userList.getJSONObject(j);
				    	userInfoBean =new SearchAgentInfoBean() ;
				    	userInfoBean.agentMobile = userInfObject.getString("mobile");
				    	userInfoBean.agentName = userInfObject.getString("trueName");
				    	userInfoBean.agentShop = userInfObject.getString("shopName");
				    	userInfoBean.agentPic = userInfObject.getString("agentPic");
				    	userInfoBean.userId = userInfObject.getString("userId");
				    	userInfoBean.userArea = userInfObject.getString("areaName");
				    	recomDataArray.add(userInfoBean);
				    }
				    rGridAdapter.setmDataSource(recomDataArray);
				    rGridAdapter.notifyDataSetChanged();

 				}
				else {
					Toast.makeText(this, "失败:"+msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * handle the sreach result!!
	 * @param json
	 */

	public void reuestResult(String json)
	{
		// Two or more matches show the agent list under the box; a single match opens that agent's
		// listings directly. An empty userList makes getJSONObject(0) throw, which ends in the
		// failure toast.
		mpDialog.dismiss();
		if(json==null)
		{
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		else
		{
			try {
				JSONArray jsonArray = new JSONArray(json);
				JSONObject result = jsonArray.getJSONObject(0);
				String statusString = result.getString("statusCode");
				String msg = result.getString("msg");
				if (!statusString.equalsIgnoreCase("1"))
				{

					Toast.makeText(this, "查找失败:"+msg, Toast.LENGTH_SHORT).show();
					}
				else
				{
					JSONArray userList = result.getJSONArray("userList");
					if(userList.length()>=2)
				{
					listView_agent.setVisibility(View.VISIBLE);
					edittextFlag = true;   //listview 没有被隐藏
					// A new list replaces the old one; the adapter gets it and is set on the list
					// again.
					agentBeanList = new ArrayList<Agentbean>();
				    	for (int j=0; j<userList.length(); j++)
				    	{
				    		Agentbean tempbean = new Agentbean();
				    		JSONObject agentObject = userList.getJSONObject(j);
				    		tempbean.agentName = agentObject.getString("agentName");
				    		tempbean.agentId = agentObject.getString("userId");
				    		tempbean.agentmobile = agentObject.getString("mobile");
					   agentBeanList.add(tempbean);
							}

				    	agent_Adapter.setmDataSource(agentBeanList);
						listView_agent.setAdapter(agent_Adapter);
				}
				    else{

				    	userID = userList.getJSONObject(0).getString("userId");
				    	Intent intent = new Intent();
						intent.putExtra("filter_dist_index", 0);
						intent.putExtra("filter_dist_text", "不限");
						intent.putExtra("filter_dist_value", "-1");
						intent.putExtra("filter_price_index", "0");
						intent.putExtra("filter_price_text", "不限");
						intent.putExtra("filter_price_value", "-1");
						intent.setClass(this, AgentSHRentActivity.class);
						intent.putExtra("saleType", Constant.SALE_TYPE_SH);
					    intent.putExtra("userID", userID);
					    intent.putExtra("param", 1);
					    startActivity(intent);
					}
				}
			} catch (JSONException e) {
				Toast.makeText(this, "查找失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	//请求查找经济人异步方法-查找经济人
	private class agentTask extends AsyncTask<Map<String,String>, Integer, String>{
		/**
		 * Runs on a worker thread and posts the parameters as a UTF-8 form to
		 * agentSearchurlString. A non-200 status or an I/O error returns the placeholder text,
		 * which is not JSON, so reuestResult reports failure.
		 */
		@Override
		protected String doInBackground(Map<String, String>... params) {
			String resultString = "未返回数据";
			List <NameValuePair> list = new ArrayList<NameValuePair>();
			// The parameters come from the single map passed to execute; a null or empty map posts
			// an empty form.
			if(params[0]!=null && !params[0].isEmpty())
			{
				for(Map.Entry<String, String> param: params[0].entrySet())
				{
					list.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
				Log.e("TAT", "LIST" + list);
			}
			UrlEncodedFormEntity entity;


			try {
				Log.e("TAT", "A");
				entity = new UrlEncodedFormEntity(list,"UTF-8");
				HttpPost httpPost = new HttpPost(agentSearchurlString);
				httpPost.setEntity(entity);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					resultString = EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}      return resultString;
		}
		/**
		 * Runs on the UI thread, so reuestResult may touch views.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			/**
			 * 处理查询结果
			 */
			reuestResult(result);
	}}
	//请求查找经济人异步方法-推荐经济人
	private class RecomTask extends AsyncTask<Map<String,String>, Integer, String>{
		/**
		 * Same form post as agentTask, to the recommendation endpoint; its result goes to
		 * recomResult.
		 */
		@Override
		protected String doInBackground(Map<String, String>... params) {
			// Marks that recommendations have been requested, so later onResume calls reload them.
			// The write happens on the worker thread.
			recomRequested=9;
			String resultString = "未返回数据";
			List <NameValuePair> list = new ArrayList<NameValuePair>();
			if(params[0]!=null && !params[0].isEmpty())
			{
				for(Map.Entry<String, String> param: params[0].entrySet())
				{
					list.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
				Log.e("TAT", "LIST" + list);
			}
			UrlEncodedFormEntity entity;
			try {
				Log.e("TAT", "A");
				entity = new UrlEncodedFormEntity(list,"UTF-8");
				// The query string uses Config.CITYID, while the form body carries the city id
				// passed to doRecomRequest.
				String url = agentRcomurl + "?cityId=" + Config.CITYID;
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(entity);
				DefaultHttpClient client = new DefaultHttpClient();
				Log.e("TAT", "DO");
				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					resultString = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result)
		{
			/**
			 * 处理推荐结果
			 */
			recomResult(result);
	}}
	/**
	 * Unless the user opted out earlier, back asks for confirmation first. Confirming finishes the
	 * live GuideActivity instance, if any, and then this screen. Ticking the dialog's box stores
	 * KEY_PREFERENCE_EXIT, so later presses of back finish without asking.
	 */
	@Override
	public void onBackPressed()
	{
		boolean ischeck = getSharedPreferences("KEY_PREFERENCE_NAME",MODE_PRIVATE).getBoolean("KEY_PREFERENCE_EXIT", false);
		if(!ischeck)
		{
		MthAlertDialog dialog = new MthAlertDialog(this);
		dialog.setConfirmListener(new MthAlertDialog.ConfirmListener() {

			@Override
			public void onConfirm(boolean checked) {
				if(checked)
				{
					SharedPreferences preference = SearchActivity.this.getSharedPreferences("KEY_PREFERENCE_NAME",MODE_PRIVATE);
					preference.edit().putBoolean("KEY_PREFERENCE_EXIT", true).commit();
				}
				if(GuideActivity.instance!=null)
				{
					GuideActivity.instance.finish();
				}
				SearchActivity.this.finish();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
		}
		else
		{
			finish();
		}
	}

}
