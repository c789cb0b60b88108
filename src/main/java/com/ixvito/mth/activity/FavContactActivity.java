/*
 * Lists contacts saved in the local database and lets the user open, delete one, or delete all of
 * them. readFavData loads favArrayList from DBHelper and shows the edit button only when rows
 * exist. reloadListView copies that list into nowArrayList, which the adapter displays. Because of
 * that, initView must run before readFavData, and readFavData before reloadListView. Each delete
 * goes to the database first, and the list is then rebuilt from it.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.ContactAdapter;
import com.ixvito.mth.bean.ContactPropBean;
import com.ixvito.mth.util.DBHelper;

import java.util.ArrayList;

public class FavContactActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	//收藏ListView
	public ListView favListView;
	private ContactAdapter favListAdapter;
	
	private ArrayList<ContactPropBean> favArrayList;
	private ArrayList<ContactPropBean> nowArrayList;
	MTHApplication application;

	public int saleType;

	public boolean isEditing;	
	public TextView editBtn;
	public TextView favNumTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		application = (MTHApplication)getApplication();
		initView();
		
		readFavData();
		reloadListView();
	}
	public void initView(){
		//返回按钮
		ImageButton backBtn = (ImageButton) findViewById(R.id.fav_back_btn);
		backBtn.setOnClickListener(this);
		
		//编辑按钮
		
		editBtn = (TextView) findViewById(R.id.fav_edit_btn);
		editBtn.setOnClickListener(this);
		
		//收藏数字
		favNumTextView = (TextView) findViewById(R.id.fav_favnum_tv);
		
		//收藏ListView
		favListView = (ListView)this.findViewById(R.id.fav_listview);
		favListView.setOnItemClickListener(this);
        favListAdapter = new ContactAdapter(this,null,ContactAdapter.LIST_TYPE_NORMAL,application.mImageLoader);
        favListAdapter.setOnDeleteListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The clicked row's position is read from the view's tag and looked up in
				// nowArrayList. The row is then deleted by propId.
				int index = (Integer)v.getTag();
				ContactPropBean bean = nowArrayList.get(index);
				String ipid = bean.propId;
				DBHelper favHelper = new DBHelper(FavContactActivity.this, "mth.db", null, 1);
				favHelper.deleteContactBean(ipid);
				// Reloads from the database instead of removing the row in memory, so both lists
				// match what is stored.
				readFavData();
				reloadListView();
			}
        	
        });
        
        favListView.setAdapter(favListAdapter);
	}
	//获取收藏夹数据
	public void readFavData(){
		DBHelper favHelper = new DBHelper(this, "mth.db", null, 1);
		favArrayList = favHelper.getContactList();
		// An empty store hides the edit button.
		if(favArrayList.size()>0){
			editBtn.setVisibility(View.VISIBLE);
		}else{
			editBtn.setVisibility(View.GONE);
		}
	}
	
	//重载ListView内容
	public void reloadListView(){
		// The same nowArrayList object is reused. On later calls it is cleared and the adapter is
		// refreshed before the list is filled again from favArrayList.
		if(nowArrayList==null){
			nowArrayList = new ArrayList<ContactPropBean>();
		}else{
			nowArrayList.clear();
			favListAdapter.setmDataSource(nowArrayList);
			favListAdapter.notifyDataSetChanged();
		}
		for(int i=0;i<favArrayList.size();i++){
			ContactPropBean bean = favArrayList.get(i);
			nowArrayList.add(bean);
		}
		favListAdapter.setmDataSource(nowArrayList);
		favListAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fav_back_btn:
			this.finish();
			break;
		case R.id.fav_edit_btn:
			// Clears the shown list before deleting every stored contact. favArrayList and the
			// edit button's visibility are not updated here.
			nowArrayList.clear();
			favListAdapter.setmDataSource(nowArrayList);
			favListAdapter.notifyDataSetChanged();
			DBHelper conHelper = new DBHelper(this, "mth.db", null, 1);
			conHelper.deleteallContact();
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ContactPropBean bean = nowArrayList.get(pos);
		Intent i = new Intent(this, PropDetailActivity.class);
		i.putExtra("propId", bean.propId);
		// The sale type comes from each saved contact, so one list can open both rent and sale
		// details.
		i.putExtra("saleType",bean.saleType);
		startActivity(i);
	}
	

}
