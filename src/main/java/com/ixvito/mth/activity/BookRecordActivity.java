/*
 * Shows the bookings stored in the local database and lets them be opened, removed one by one or
 * cleared. reloadListView is the single refresh path: it re-reads the table into bookArrayList,
 * hands that list to the adapter and switches between the empty hint and the edit and clear
 * buttons. Each delete path writes to the database first and then calls reloadListView, so the
 * list on screen follows the table.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.BookRcordAdapter;
import com.ixvito.mth.bean.BookBean;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.util.DBHelper;

import java.util.ArrayList;

/**
 * 预约记录: the stored bookings; the edit button shows a delete button on each row, 清空 deletes them
 * all, and a row opens the property.
 */
public class BookRecordActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public ListView bookListView;
	private BookRcordAdapter bookListAdapter;
	private ArrayList<BookBean> bookArrayList;
	private RelativeLayout hintLayout;
	public ImageButton editBtn;
	public TextView clearBtn;
	public boolean isEditing;
	MTHApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);
		application = (MTHApplication) getApplication();
		ImageButton backBtn = (ImageButton) findViewById(R.id.fav_back_btn);
		backBtn.setOnClickListener(this);
		editBtn = (ImageButton) findViewById(R.id.fav_edit_btn);
		editBtn.setOnClickListener(this);
		clearBtn = (TextView) findViewById(R.id.book_clear_btn);
		clearBtn.setOnClickListener(this);
		hintLayout = (RelativeLayout) findViewById(R.id.fav_hint_layout);

		bookListView = (ListView) findViewById(R.id.fav_listview);
		bookListView.setOnItemClickListener(this);
		// The adapter starts with no data; reloadListView supplies it right after the adapter is
		// attached.
		bookListAdapter = new BookRcordAdapter(this, null, BookRcordAdapter.LIST_TYPE_NORMAL, application.mImageLoader);
		bookListAdapter.setOnDeleteListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button's tag holds its row index into bookArrayList.
				int index = (Integer) v.getTag();
				DBHelper helper = new DBHelper(BookRecordActivity.this, "mth.db", null, 1);
				// Rows are deleted by property id, and the list is re-read afterwards so row
				// indices stay in step with bookArrayList.
				helper.deleteReservBean(bookArrayList.get(index).propId);
				reloadListView();
			}
		});
		bookListView.setAdapter(bookListAdapter);
		reloadListView();
	}

	public void reloadListView() {
		DBHelper helper = new DBHelper(this, "mth.db", null, 1);
		bookArrayList = helper.getReservList();
		bookListAdapter.setmDataSource(bookArrayList);
		bookListAdapter.notifyDataSetChanged();
		// With no bookings the hint shows, and the edit and clear buttons hide.
		if (bookArrayList.size() > 0) {
			hintLayout.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			hintLayout.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.GONE);
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fav_back_btn:
			finish();
			break;
		case R.id.fav_edit_btn:
			// Editing mode only changes the adapter's rows and the button icon; emptying the list
			// does not reset it.
			isEditing = !isEditing;
			editBtn.setImageResource(isEditing ? R.drawable.nav_done : R.drawable.nav_edit);
			bookListAdapter.setEditingMode(isEditing);
			break;
		case R.id.book_clear_btn:
			DBHelper helper = new DBHelper(this, "mth.db", null, 1);
			// Removes every booking and then refreshes, which brings back the empty hint.
			helper.deleteallRecord();
			reloadListView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		BookBean bean = bookArrayList.get(pos);
		Intent i;
		// New-sale bookings open the group detail screen with just the id. Other sale types open
		// the property detail and also pass their sale type.
		if (bean.saleType == Constant.SALE_TYPE_NEW) {
			i = new Intent(this, GroupDetailActivity.class);
		} else {
			i = new Intent(this, PropDetailActivity.class);
			i.putExtra("saleType", bean.saleType);
		}
		i.putExtra("propId", bean.propId);
		startActivity(i);
	}
}
