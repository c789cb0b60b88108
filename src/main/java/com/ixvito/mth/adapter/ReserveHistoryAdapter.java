/*
 * Lists reservation history entries; each row shows a title, a rooms and area line, a price, a
 * refresh time and a cancel button. Rows are recycled through a ReserveHistoryCellView holder
 * stored in the view's tag. The cancel listener is attached only when a row is first inflated,
 * while the button's tag is set to the current position on every bind so one shared listener can
 * tell which entry was tapped. setOnCancelListener must therefore be called before rows are first
 * drawn; rows already inflated keep the listener they got.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.ReserveHistoryBean;

import java.util.ArrayList;

public class ReserveHistoryAdapter extends BaseAdapter {

	Context mContext;

	View.OnClickListener onCanelListener;

	private ArrayList<ReserveHistoryBean> mDataSource;

	public ReserveHistoryAdapter(Context context,
			ArrayList<ReserveHistoryBean> array) {
		this.mDataSource = array;
		this.mContext = context;
	}

	public void setOnCancelListener(View.OnClickListener oncancelListener) {
		this.onCanelListener = oncancelListener;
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

	/**
	 * Replaces the list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setmDataSource(ArrayList<ReserveHistoryBean> mDataSource) {
		this.mDataSource = mDataSource;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ReserveHistoryCellView cell;

		if (convertView == null) {

			cell = new ReserveHistoryCellView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_reserve_history_cell, null);

			cell.propTitleTV = (TextView) convertView
					.findViewById(R.id.reserve_title);

			cell.roombareTV = (TextView) convertView
					.findViewById(R.id.reserve_roomarea);

			cell.priceTV = (TextView) convertView
					.findViewById(R.id.reserve_price);

			cell.rDateTV = (TextView) convertView
					.findViewById(R.id.reserve_refresh_time);

			cell.cancelBtn = (ImageButton) convertView
					.findViewById(R.id.reserve_cancel_btn);

			cell.cancelBtn.setOnClickListener(onCanelListener);

			convertView.setTag(cell);
		} else {

			cell = (ReserveHistoryCellView) convertView.getTag();
		}

		ReserveHistoryBean bean = mDataSource.get(position);

		cell.propTitleTV.setText(bean.propTitle);
		// bedroomNum 2, sitroomNum 1 and bArea 89 give 2房1厅  89m².
		cell.roombareTV.setText(bean.bedroomNum + "房" + bean.sitroomNum + "厅  "
				+ bean.bArea + "m²");
		cell.priceTV.setText(bean.price);
		cell.rDateTV.setText("预约刷新时间" + bean.refreshDate);

		cell.cancelBtn.setTag(position);

		return convertView;
	}

	public class ReserveHistoryCellView {

		public TextView propTitleTV;
		public TextView roombareTV;
		public TextView priceTV;
		public TextView rDateTV;
		public ImageButton cancelBtn;

	}
}
