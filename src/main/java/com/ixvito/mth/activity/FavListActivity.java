/*
 * Shows saved favourites under four tabs: three tabs filter the stored property favourites by
 * saleType into one list, and the fourth shows saved agents in a second list. favArrayList and
 * agentArrayList hold what DBHelper returned, while nowArrayList and agentNowArrayList hold what
 * the adapters display, so row positions and delete-button tags index into those. initView must
 * run before any reload, because the reloads use its views and adapters, and each read method must
 * run before its matching reload. A delete removes the row from the database, then rereads and
 * redraws the tab. A tap opens a screen chosen by list and sale type.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.FavAgentAdapter;
import com.ixvito.mth.adapter.HouseListItemAdapter;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.bean.SearchAgentInfoBean;
import com.ixvito.mth.util.DBHelper;

import java.util.ArrayList;

/**
 * 收藏房源列表
 */
public class FavListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * favArrayList holds every stored property favourite; nowArrayList holds only those whose
	 * saleType matches the current tab and is the list the adapter shows.
	 */
	private ArrayList<ListPropBean> favArrayList,nowArrayList;
	public ListView favListView,FavAgentListView;									//展示列表框
	private HouseListItemAdapter favListAdapter;
	private ArrayList<SearchAgentInfoBean> agentArrayList;
	private ArrayList<SearchAgentInfoBean> agentNowArrayList;
	public FavAgentAdapter agentAdapter;
	public TextView favNumTextView;
	public ImageButton editBtn;
	public boolean isEditing;
	public Button tab0Btn,tab1Btn,tab2Btn,tab3Btn;
	private RelativeLayout fav_hint_layout;
	private ImageView fav_hint_imageView;
	private TextView fav_hint_texTextView1,fav_hint_texTextView2;
	/**
	 * Current tab: one of the Constant sale types, or 4 once the agent tab is chosen; it is also
	 * passed on to the screens opened from a row.
	 */
	public int saleType;
	public int agentType;
	MTHApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_list);
		application = (MTHApplication)getApplication();
		// Starts on the second-hand tab, so the first reload shows only second-hand favourites.
		saleType = Constant.SALE_TYPE_SH;
		initView();
		readFavData();
		reloadListView();

	}
	
	public void initView(){
		ImageButton backBtn = (ImageButton)findViewById(R.id.fav_back_btn);
		backBtn.setOnClickListener(this);
		editBtn = (ImageButton)findViewById(R.id.fav_edit_btn);
		editBtn.setOnClickListener(this);
		favNumTextView = (TextView)findViewById(R.id.fav_favnum_tv);
		
		tab0Btn = (Button)findViewById(R.id.fav_tab0);
		tab0Btn.setOnClickListener(this);
		tab1Btn = (Button)findViewById(R.id.fav_tab1);
		tab1Btn.setOnClickListener(this);
		tab2Btn = (Button)findViewById(R.id.fav_tab2);
		tab2Btn.setOnClickListener(this);
		tab3Btn = (Button)findViewById(R.id.fav_tab3);
		tab3Btn.setOnClickListener(this);
		
		

		
		fav_hint_layout = (RelativeLayout)findViewById(R.id.fav_hint_layout);
	    fav_hint_imageView = (ImageView)findViewById(R.id.fav_hint_image);
	    fav_hint_texTextView1 = (TextView)findViewById(R.id.fav_hint_title);
	    fav_hint_texTextView2 = (TextView)findViewById(R.id.fav_hint_text1);
		
		
	
		favListView = (ListView)findViewById(R.id.fav_listview);
		favListView.setOnItemClickListener(this);
		// The adapter starts with no data; reloadListView supplies nowArrayList later.
		favListAdapter = new HouseListItemAdapter(this,null,HouseListItemAdapter.LIST_TYPE_NORMAL,application.mImageLoader);
		favListAdapter.setOnDeleteListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The delete button's tag is a row position in nowArrayList, not in favArrayList,
				// so the lookup must use the filtered list.
				int tag = (Integer)v.getTag();
				String pidString = nowArrayList.get(tag).propId;
				DBHelper helper = new DBHelper(FavListActivity.this, "mth.db" , null, 1);
				helper.deleteFavBean(pidString);
				// Rereads from the database instead of removing locally, so both lists and the
				// count text stay in step with what was stored.
				readFavData();
				reloadListView();
			}
		});
		favListView.setAdapter(favListAdapter);
		FavAgentListView = (ListView)findViewById(R.id.fav_agent_listview);
		FavAgentListView.setOnItemClickListener(this);
		agentAdapter = new FavAgentAdapter(this, null, FavAgentAdapter.LIST_TYPE_NORMAL, application.mImageLoader);
		agentAdapter.setOnDeleteListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int tag = (Integer)v.getTag();
				String useridString = agentNowArrayList.get(tag).userId;
				DBHelper helper = new DBHelper(FavListActivity.this, "mth.db" , null, 1);
				helper.deleteAgentBean(useridString);
				readAgentData();
				reloadAgentListView();
			}
		});
		FavAgentListView.setAdapter(agentAdapter);
	}

	/**
	 * Replaces favArrayList with a fresh list from the database; it must be called before
	 * reloadListView, which iterates it.
	 */
	public void readFavData(){
		DBHelper dbHelper = new DBHelper(FavListActivity.this, "mth.db", null, 1);
		favArrayList = dbHelper.getFavList();	
	}

	/**
	 * Rebuilds nowArrayList from favArrayList, keeping only beans whose saleType equals the
	 * current tab. It then updates the count text and switches between the list and the
	 * empty-state hint.
	 */
	public void reloadListView(){
		if(nowArrayList == null){
			nowArrayList = new ArrayList<ListPropBean>();
		}else{
			// The same list object is reused; it is emptied and the adapter notified before
			// refilling.
			nowArrayList.clear();
			favListAdapter.setmDataSource(nowArrayList);
			favListAdapter.notifyDataSetChanged();
		}

		// Example: stored favourites with sale types SH, RENT, SH on the SH tab give two rows and
		// the text 共有2条收藏.
		for(int i=0;i<favArrayList.size();i++){
			ListPropBean bean = favArrayList.get(i);
			if(bean.saleType==saleType){
				nowArrayList.add(bean);		
			}

		}
	

		favNumTextView.setText("共有"+nowArrayList.size()+"条收藏");
		// With no matching rows the edit button is hidden and the hint is shown, with its image
		// and texts chosen by the current tab.
		if(nowArrayList.size()>0){
			fav_hint_layout.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
		}else{
			editBtn.setVisibility(View.GONE);
			fav_hint_layout.setVisibility(View.VISIBLE);

			if(saleType == Constant.SALE_TYPE_SH){
				fav_hint_imageView.setImageResource(R.drawable.used_house_background);
				fav_hint_texTextView1.setText(R.string.fav_hint_title);
				fav_hint_texTextView2.setText(R.string.fav_hint_text1);
			}
			
			if(saleType == Constant.SALE_TYPE_RENT){
				fav_hint_imageView.setImageResource(R.drawable.rent_house_background);
				fav_hint_texTextView1.setText(R.string.fav_hint_title_rent);
				fav_hint_texTextView2.setText(R.string.fav_hint_text_rent);
			}
			
			if(saleType == Constant.SALE_TYPE_NEW){
				fav_hint_imageView.setImageResource(R.drawable.new_house_background);
				fav_hint_texTextView1.setText(R.string.fav_hint_title_new);
				fav_hint_texTextView2.setText(R.string.fav_hint_text_new);
			}			
		}

		
		
	

		

		favListAdapter.setmDataSource(nowArrayList);
		favListAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Loads every saved agent into agentArrayList; reloadAgentListView depends on it having run.
	 */
	public void readAgentData(){		
		
		DBHelper dbHelper = new DBHelper(FavListActivity.this, "mth.db", null, 1);
		agentArrayList = dbHelper.getAgentList();	
		Log.e("TAT","agentArrayList+");
	}
	/*循环遍历经纪人数据*/
	public void reloadAgentListView(){
		
		// Unlike reloadListView, no filtering is done here: every saved agent is copied into
		// agentNowArrayList, the list the agent adapter shows.
		if(agentNowArrayList == null){
			agentNowArrayList = new ArrayList<SearchAgentInfoBean>();
		}else{
			agentNowArrayList.clear();
			agentAdapter.setmDataSource(agentNowArrayList);
			agentAdapter.notifyDataSetChanged();
		}
		for(int i=0;i<agentArrayList.size();i++){
			SearchAgentInfoBean bean = agentArrayList.get(i);
			agentNowArrayList.add(bean);					
		}	
		// Shares the hint layout and edit button with the property tabs, so this overwrites
		// whatever the last property reload set.
		if(agentNowArrayList.size()>0){
			fav_hint_layout.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
		}else{
			editBtn.setVisibility(View.GONE);
			fav_hint_layout.setVisibility(View.VISIBLE);

				fav_hint_imageView.setImageResource(R.drawable.agent_background);
				fav_hint_texTextView1.setText(R.string.fav_hint_title_agent);
				fav_hint_texTextView2.setText(R.string.fav_hint_text_agent);
			
		}	
		agentAdapter.setmDataSource(agentNowArrayList);
		agentAdapter.notifyDataSetChanged();
	}

	

	/**
	 * Handles the back button, the edit toggle and the four tab buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fav_back_btn:
			finish();
			break;
		// One toggle puts both adapters in or out of editing mode together, whichever list is
		// visible.
		case R.id.fav_edit_btn:
			if (!isEditing) {
				isEditing = true;
				editBtn.setImageResource(R.drawable.nav_done);
				favListAdapter.setEditingMode(true);
				agentAdapter.setEditingMode(true);
			} else {
				isEditing = false;
				editBtn.setImageResource(R.drawable.nav_edit);
				favListAdapter.setEditingMode(false);
				agentAdapter.setEditingMode(false);
			}
			break;
		case R.id.fav_tab0:
			// Tab clicks only act when the tab changes; tapping the current tab does nothing.
			if (saleType != Constant.SALE_TYPE_SH) {
				saleType = Constant.SALE_TYPE_SH;
				tab0Btn.setBackgroundResource(R.drawable.second_hand_h);
				tab1Btn.setBackgroundResource(R.drawable.rent_);
				tab2Btn.setBackgroundResource(R.drawable.new_house);
				tab3Btn.setBackgroundResource(R.drawable.agent);
				FavAgentListView.setVisibility(View.GONE);
				favListView.setVisibility(View.VISIBLE);
				reloadListView();
			}
			break;
		case R.id.fav_tab1:
			if (saleType != Constant.SALE_TYPE_RENT) {
				saleType = Constant.SALE_TYPE_RENT;

				tab0Btn.setBackgroundResource(R.drawable.second_hand);
				tab1Btn.setBackgroundResource(R.drawable.rent_h);
				tab2Btn.setBackgroundResource(R.drawable.new_house);
				tab3Btn.setBackgroundResource(R.drawable.agent);
				FavAgentListView.setVisibility(View.GONE);
				favListView.setVisibility(View.VISIBLE);
				reloadListView();
			}

			break;

		case R.id.fav_tab2:
			if (saleType != Constant.SALE_TYPE_NEW) {
				saleType = Constant.SALE_TYPE_NEW;
				tab0Btn.setBackgroundResource(R.drawable.second_hand);
				tab1Btn.setBackgroundResource(R.drawable.rent_);
				tab2Btn.setBackgroundResource(R.drawable.new_house_h);
				tab3Btn.setBackgroundResource(R.drawable.agent);
				tab0Btn.setTextColor(Color.GRAY);
				tab1Btn.setTextColor(Color.GRAY);
				tab3Btn.setTextColor(Color.GRAY);
				tab2Btn.setTextColor(Color.RED);
				FavAgentListView.setVisibility(View.GONE);
				favListView.setVisibility(View.VISIBLE);
				reloadListView();
			}
			break;
		case R.id.fav_tab3:
			
			// Sets saleType to 4, which matches none of the property sale types, then shows the
			// agent list and reloads agents from the database.
			if (agentType != 4) {
				saleType = 4;
				
				tab0Btn.setBackgroundResource(R.drawable.second_hand);
				tab1Btn.setBackgroundResource(R.drawable.rent_);
				tab2Btn.setBackgroundResource(R.drawable.new_house);
				tab3Btn.setBackgroundResource(R.drawable.agent_h);
				FavAgentListView.setVisibility(View.VISIBLE);
				readAgentData();
				favListView.setVisibility(View.GONE);
				reloadAgentListView();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The parent's id tells which list was tapped; pos indexes the displayed list of that view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		
		if (parent.getId() == R.id.fav_listview) {
			ListPropBean bean = nowArrayList.get(pos);

			// New-house favourites open the group detail screen; every other sale type opens the
			// property detail screen along with the current saleType.
			if (bean.saleType == Constant.SALE_TYPE_NEW){			
				Intent i = new Intent(this,GroupDetailActivity.class);
				i.putExtra("propId", bean.propId);
				startActivity(i);
			} else {
				Intent i = new Intent(this,PropDetailActivity.class);
				i.putExtra("propId", bean.propId);
				i.putExtra("saleType", saleType);
				startActivity(i);
			}
		}

		// Opens the agent's listings with filters set to their "no limit" defaults, passing
		// saleType (4 on this tab) and the agent's userId.
		if (parent.getId() == R.id.fav_agent_listview) {
			SearchAgentInfoBean bean = agentNowArrayList.get(pos);
			Intent intent = new Intent();
			intent.putExtra("filter_dist_index", 0);
			intent.putExtra("filter_dist_text", "不限");
			intent.putExtra("filter_dist_value", "-1");
			// The price index is put as a String while the district index is an int, so the
			// receiving screen must read each with the matching type.
			intent.putExtra("filter_price_index", "0");
			intent.putExtra("filter_price_text", "不限");
			intent.putExtra("filter_price_value", "-1");
			intent.setClass(this, AgentSHRentActivity.class);
			intent.putExtra("saleType", saleType);
			intent.putExtra("userID", bean.userId);
			intent.putExtra("param", 1);
			startActivity(intent);	
		}
	}
}
