/*
 * Feeds a list of favourite places into an Android list, one row per FavPlaceBean, showing its
 * poi, a count of listings and a date. Rows are recycled through a FavPlaceCell holder kept in the
 * row view's tag. setEditingMode stores a flag and calls notifyDataSetChanged, so visible rows are
 * bound again. In editing mode getView then adds a fresh delete ImageButton to each row, tagged
 * with its position and wired to onDeleteListener; outside editing mode it removes any button left
 * on a recycled row. The listener is read during getView, so set it before turning editing on.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.FavPlaceBean;

import java.util.ArrayList;

public class PlaceListAdapter extends BaseAdapter {

	public ArrayList<FavPlaceBean> mDataSource;
	public Context mContext;

	/**
	 * Given to each delete button made in editing mode; the button's tag holds the row position as
	 * an Integer for the listener to read.
	 */
	public View.OnClickListener onDeleteListener;

	private boolean isEditingMode;

	public void setEditingMode(boolean isEditingMode) {

		this.isEditingMode = isEditingMode;
		this.notifyDataSetChanged();
	}

	public PlaceListAdapter(Context context, ArrayList<FavPlaceBean> array) {

		this.mDataSource = array;
		this.mContext = context;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list shows no rows.
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int po) {

		// Returns null for every position; getView reads rows from mDataSource directly.
		return null;
	}

	/**
	 * Replaces the list without notifying; call notifyDataSetChanged afterwards for the list to
	 * refresh.
	 */
	public void setmDataSource(ArrayList<FavPlaceBean> mDataSource) {
		this.mDataSource = mDataSource;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FavPlaceCell cellView;
		// Only a new row is inflated and searched for its views; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {

			cellView = new FavPlaceCell();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fav_place_cell, null);
			cellView.poiTV = (TextView) convertView
					.findViewById(R.id.place_cell_poi);
			cellView.numTV = (TextView) convertView
					.findViewById(R.id.place_cell_num);
			cellView.dateTV = (TextView) convertView
					.findViewById(R.id.place_cell_date);
			cellView.container = (RelativeLayout) convertView
					.findViewById(R.id.cell_container);

			convertView.setTag(cellView);
		} else {

			cellView = (FavPlaceCell) convertView.getTag();
		}

		FavPlaceBean placeBean = mDataSource.get(position);
		cellView.poiTV.setText(placeBean.poi);
		// With propNum 3 the text reads 共有3条房源.
		cellView.numTV.setText("共有" + placeBean.propNum + "条房源");
		cellView.dateTV.setText(placeBean.fDate);

		if (isEditingMode) {

			// A recycled row may still carry a button from the position it showed before, tagged
			// with that old position; removing it first leaves one button per row, tagged with the
			// current position.
			if (cellView.deleteBtn != null) {

				cellView.container.removeView(cellView.deleteBtn);
				cellView.deleteBtn = null;
			}

			ImageButton delBtn = new ImageButton(mContext);
			// Not focusable, so the row itself can still take focus and item clicks in the list.
			delBtn.setFocusable(false);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			delBtn.setLayoutParams(params);
			delBtn.setTag(position);
			delBtn.setImageResource(R.drawable.collect_del);
			delBtn.setBackgroundColor(Color.TRANSPARENT);
			cellView.container.addView(delBtn);

			cellView.deleteBtn = delBtn;

			delBtn.setOnClickListener(onDeleteListener);

		} else {

			// Leaving editing mode strips the button from recycled rows as well.
			if (cellView.deleteBtn != null) {

				cellView.container.removeView(cellView.deleteBtn);
				cellView.deleteBtn = null;
			}
		}

		return convertView;
	}

	public void setOnDeleteListener(View.OnClickListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/**
	 * Holder for one row's views, stored in the row's tag; deleteBtn is null whenever the row has
	 * no delete button.
	 */
	public class FavPlaceCell {

		public TextView poiTV;
		public TextView numTV;
		public TextView dateTV;
		public RelativeLayout container;
		public ImageButton deleteBtn;
	}
}
