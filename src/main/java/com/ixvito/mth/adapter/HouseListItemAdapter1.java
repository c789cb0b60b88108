/*
 * Binds ListPropBean listings to rows inflated from list_house_item1, a simpler row with no tag
 * icons or new-sale label. getView looks up or creates a ListHouseItemView holder stored in the
 * row's tag. It writes the title and price, and chooses the district and room text by sale type.
 * Distance shows only when listType is LIST_TYPE_AROUND, and the cover comes from the caller's
 * ImageLoader with a shared placeholder. In editing mode, set by setEditingMode, each bound row
 * gets a delete ImageButton tagged with its position and wired to the listener from
 * setOnDeleteListener.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.ListPropBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HouseListItemAdapter1 extends BaseAdapter {
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private boolean isEditingMode;

	/**
	 * Swapping the list through setmDataSource does not redraw; call notifyDataSetChanged
	 * afterwards. A null list yields zero rows.
	 */
	public ArrayList<ListPropBean> mDataSource;
	Context mContext;
	/**
	 * Compared only against LIST_TYPE_AROUND; every other value gets the plain layout without
	 * distance.
	 */
	public int listType;
	public static final int LIST_TYPE_AROUND = 0;
	public static final int LIST_TYPE_NORMAL = 1;
	public void setmDataSource(ArrayList<ListPropBean> mDataSource) {
		this.mDataSource = mDataSource;
	}

	public void setEditingMode(boolean isEditingMode) {
		this.isEditingMode = isEditingMode;
		this.notifyDataSetChanged();
	}

	public HouseListItemAdapter1(Context context, ArrayList<ListPropBean> array,
			int type, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		mDataSource = array;
		mContext = context;
		listType = type;
		imageLoader = loader;
		initDisplayOption();
	}

	/**
	 * One placeholder covers loading, an empty URL and failure; covers are cached in memory and on
	 * disk.
	 */
	private void initDisplayOption() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	public Object getItem(int pos) {
		return mDataSource.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		ListHouseItemView houseItemView;
		// Child views are looked up once per inflated row and kept in the holder tag for reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_house_item1, null);
			houseItemView = new ListHouseItemView(mContext);
			houseItemView.coverImageView = (ImageView) convertView
					.findViewById(R.id.house_item_cover);
			houseItemView.titleTextView = (TextView) convertView
					.findViewById(R.id.house_item_title);
			houseItemView.distTextView = (TextView) convertView
					.findViewById(R.id.house_item_dist);
			houseItemView.distanceTextView = (TextView) convertView
					.findViewById(R.id.house_item_distance);
			houseItemView.roomareaTextView = (TextView) convertView
					.findViewById(R.id.house_item_roomarea);
			houseItemView.priceTextView = (TextView) convertView
					.findViewById(R.id.house_item_price);
			houseItemView.distanceTextView  = (TextView) convertView
					.findViewById(R.id.house_item_distance);
			houseItemView.rightContainer =  (RelativeLayout) convertView
					.findViewById(R.id.right_container);
			houseItemView.placeImageView = (ImageView) convertView
					.findViewById(R.id.house_item_place);
			convertView.setTag(houseItemView);
		} else {
			houseItemView = (ListHouseItemView) convertView.getTag();
		}

		ListPropBean propBean = mDataSource.get(pos);
		houseItemView.titleTextView.setText(propBean.propTitle);
		houseItemView.priceTextView.setText(propBean.propPrice);
		// For new sales the district is shown as is and propArea becomes a count before "人已报名",
		// e.g. 30 gives "30人已报名".
		if(propBean.saleType == Constant.SALE_TYPE_NEW){
			String distest = propBean.propDist;
			houseItemView.distTextView.setText(distest);
			String arearoom = propBean.propArea + "人已报名";
			houseItemView.roomareaTextView
					.setText(arearoom);
		}else {
			// Otherwise the district is bracketed before the estate name, e.g. "[A]B", and rooms,
			// halls and area form a line like "3房2厅  120平方".
			String distest = "[" + propBean.propDist + "]"+propBean.estateName;
			houseItemView.distTextView.setText(distest);
			String arearoom = propBean.bedRoomNum + "房" + propBean.sitRoomNum
					+ "厅  " + propBean.propArea + "平方";
			houseItemView.roomareaTextView.setText(arearoom);
		}
		// Both branches set visibility because a recycled row may have shown the distance before;
		// 500 gives "500米".
		if(listType == LIST_TYPE_AROUND){
			houseItemView.placeImageView.setVisibility(View.VISIBLE);
			houseItemView.distanceTextView.setVisibility(View.VISIBLE);
			houseItemView.distanceTextView.setText(propBean.distance+"米");
		}else{
			houseItemView.distanceTextView.setVisibility(View.GONE);
			houseItemView.placeImageView.setVisibility(View.GONE);
		}

		imageLoader.displayImage(
				propBean.propCoverUrl,
				houseItemView.coverImageView, options);
		// Removing an existing button first keeps one button per row however often it is rebound.
		if (isEditingMode) {
			if (houseItemView.deleteBtn != null) {
				houseItemView.rightContainer.removeView(houseItemView.deleteBtn);
				houseItemView.deleteBtn = null;
			}
			ImageButton delBtn = new ImageButton(mContext);
			// Kept unfocusable so the row stays clickable as a list item.
			delBtn.setFocusable(false);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			delBtn.setLayoutParams(params);
			// The listener reads this tag to map a tap back to a data index; the listener is
			// captured here, so set it before rows are bound in editing mode.
			delBtn.setTag(pos);
			delBtn.setImageResource(R.drawable.collect_del);
			delBtn.setBackgroundColor(Color.TRANSPARENT);
			houseItemView.rightContainer.addView(delBtn);
			houseItemView.deleteBtn = delBtn;
			delBtn.setOnClickListener(onDeleteListener);
		} else {
			if (houseItemView.deleteBtn != null) {
				houseItemView.rightContainer
						.removeView(houseItemView.deleteBtn);
				houseItemView.deleteBtn = null;
			}
		}

		return convertView;
	}

	public OnClickListener onDeleteListener;

	public void setOnDeleteListener(OnClickListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/**
	 * Holder of one row's views, reached only through the row's tag; deleteBtn is null while the
	 * row has no delete button.
	 */
	public class ListHouseItemView extends LinearLayout {
		public ImageView coverImageView;
		public TextView titleTextView;
		public TextView distTextView;
		public TextView roomareaTextView;
		public TextView priceTextView;
		public TextView distanceTextView;
		public ImageButton deleteBtn;
		public RelativeLayout rightContainer;
		public ImageView placeImageView;

		public ListHouseItemView(Context context) {
			super(context);
		}
	}
}
