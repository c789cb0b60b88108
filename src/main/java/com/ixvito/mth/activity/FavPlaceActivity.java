/*
 * Lists saved places read from the local database, lets the user delete them in editing mode, and
 * opens the area-around screen for a tapped place. initView builds the adapter and its delete
 * handler; readPlaceList must run after it, since it feeds that adapter. placeArrayList is the
 * list the adapter shows, so row positions and delete-button tags index into it. A delete removes
 * the row locally after the database succeeds, rather than rereading.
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
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.PlaceListAdapter;
import com.ixvito.mth.bean.FavPlaceBean;
import com.ixvito.mth.util.DBHelper;

import java.util.ArrayList;

/**
 * 收藏地点列表
 */
public class FavPlaceActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ImageButton editBtn;
	private TextView hintTextView;
	PlaceListAdapter placeAdapter;
	private ListView placeListView;
	private boolean isEditing;

	private ArrayList<FavPlaceBean> placeArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_place);
		isEditing = false;
		initView();
		readPlaceList();

	}

	public void initView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.place_back_btn);
		backBtn.setOnClickListener(this);
		editBtn = (ImageButton) findViewById(R.id.place_edit_btn);
		editBtn.setOnClickListener(this);
		// This text view shows the place count and is updated after every load and delete.
		hintTextView = (TextView) findViewById(R.id.fav_favnum_tv);

		placeListView = (ListView) findViewById(R.id.place_listview);
		placeListView.setOnItemClickListener(this);
		placeAdapter = new PlaceListAdapter(this,null);
		placeAdapter.setOnDeleteListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int tag = (Integer)v.getTag();
				FavPlaceBean bean = placeArrayList.get(tag);
				DBHelper helper = new DBHelper(FavPlaceActivity.this, "mth.db" , null, 1);
				// Places are matched in the database by coordinates as truncated integer
				// micro-degrees, e.g. latitude 31.2304567 becomes 31230456.
				boolean dr = helper.deletePlaceBean((int)(bean.latitude*1e6), (int)(bean.longitude*1e6));	
				if (dr) {
					// Only after the database delete succeeds is the row removed by its position;
					// on failure the list is untouched and a toast is shown.
					placeArrayList.remove(tag);
					placeAdapter.setmDataSource(placeArrayList);
					placeAdapter.notifyDataSetChanged();
					hintTextView.setText("共有"+placeArrayList.size()+"个关注地");
					// Hides the edit button once the last place is gone.
					if (placeArrayList.size() == 0) {
						editBtn.setVisibility(View.GONE);
					}
				} else {

					Toast.makeText(FavPlaceActivity.this, "删除关注地失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		placeListView.setAdapter(placeAdapter);
	}

	/**
	 * Replaces placeArrayList with the database result, hands it to the adapter and shows the
	 * count; the edit button appears only when at least one place exists.
	 */
	public void readPlaceList() {
		if (placeArrayList == null) {
			placeArrayList = new ArrayList<FavPlaceBean>();
		} else {
			placeArrayList.clear();
		}
		DBHelper helper = new DBHelper(FavPlaceActivity.this, "mth.db", null, 1);
		placeArrayList = helper.getPlaceList();
		placeAdapter.setmDataSource(placeArrayList);
		placeAdapter.notifyDataSetChanged();
		hintTextView.setText("共有"+placeArrayList.size()+"个关注地");
		if (placeArrayList.size() > 0) {
			editBtn.setVisibility(View.VISIBLE);
		} else {
			editBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.place_back_btn:
			finish();
			break;
		case R.id.place_edit_btn:
			if (!isEditing) {
				isEditing = true;
				editBtn.setImageResource(R.drawable.nav_done);
				placeAdapter.setEditingMode(true);
			} else {
				isEditing = false;
				editBtn.setImageResource(R.drawable.nav_edit);
				placeAdapter.setEditingMode(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

		
		// Passes the tapped place bean to the around screen, then records an analytics event.
		FavPlaceBean placeBean = placeArrayList.get(pos);

		Intent i = new Intent(this, AroundActivity.class);
		i.putExtra("placeBean", placeBean);
		startActivity(i);
		StatService.onEvent(this, "43", "关注地列表");
	}
}
