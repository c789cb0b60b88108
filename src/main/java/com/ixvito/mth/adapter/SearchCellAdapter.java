/*
 * Binds a list of maps to rows, showing the String under key "title" in one text view and the
 * String under "value" in the other. Rows are recycled through a SearchCell holder kept in the
 * row's tag.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvito.mth.R;

import java.util.ArrayList;
import java.util.Map;

public class SearchCellAdapter extends BaseAdapter {

	private ArrayList<Map<String, Object>> mDataSource;
	private Context mContext;

	/**
	 * Replaces the list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setmDataSource(ArrayList<Map<String, Object>> mDataSource) {
		this.mDataSource = mDataSource;
	}

	public SearchCellAdapter(Context context,
			ArrayList<Map<String, Object>> data) {

		mDataSource = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchCell itemCell;

		if (convertView == null) {

			itemCell = new SearchCell();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_search_cell, null);
			itemCell.titleTextView = (TextView) convertView
					.findViewById(R.id.search_cell_title);
			itemCell.valueTextView = (TextView) convertView
					.findViewById(R.id.search_cell_value);

			itemCell.indicatorImageView = (ImageView) convertView
					.findViewById(R.id.search_cell_indicator);

			convertView.setTag(itemCell);
		} else {

			itemCell = (SearchCell) convertView.getTag();
		}

		Map<String, Object> item = mDataSource.get(position);

		// The cast needs a String here; a value of any other type throws ClassCastException, and a
		// missing key yields null.
		String text = (String) item.get("title");
		itemCell.titleTextView.setText(text);

		String value = (String) item.get("value");
		itemCell.valueTextView.setText(value);

		return convertView;
	}

	public class SearchCell {

		public TextView titleTextView;
		public TextView valueTextView;
		public ImageView indicatorImageView;
	}

}
