/*
 * Shows agents in rows, the agent name in one text view and the mobile number in the other,
 * recycling row views through a SearchCell holder kept in the view's tag.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.Agentbean;

import java.util.ArrayList;

public class agentAdapter extends BaseAdapter {

	private ArrayList<Agentbean> mDataSource;

	private Context mContext;

	/**
	 * Replaces the list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setmDataSource(ArrayList<Agentbean> datasrc) {
		mDataSource = datasrc;
	}

	public agentAdapter(Context context, ArrayList<Agentbean> datasrc) {
		this.mDataSource = datasrc;
		this.mContext = context;
	}

	@Override
	public int getCount() {

		// A null list counts as empty.
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// SearchCell here is this class's own two-field holder, not the one in SearchCellAdapter.
		SearchCell itemCell;

		if (convertView == null) {

			itemCell = new SearchCell();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.agent_cell, null);
			itemCell.text1 = (TextView) convertView
					.findViewById(R.id.textview1);
			itemCell.text2 = (TextView) convertView
					.findViewById(R.id.textview2);

			convertView.setTag(itemCell);
		} else {

			itemCell = (SearchCell) convertView.getTag();
		}

		Agentbean item = mDataSource.get(position);

		itemCell.text1.setText(item.agentName);
		itemCell.text2.setText(item.agentmobile);

		return convertView;
	}

	public class SearchCell {

		public TextView text1;
		public TextView text2;
	}
}
