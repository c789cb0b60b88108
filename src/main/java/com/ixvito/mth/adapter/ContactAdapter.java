/*
 * Turns a list of ContactPropBean records into rows. Each row shows the property's cover, title,
 * price, district and estate, and its layout and area. It also shows the agent's name, a phone or
 * SMS icon, and how long ago the contact took place. Row recycling, the distance display, image
 * loading and the editing-mode delete button work the same way as in BookRcordAdapter. Only the
 * layout, the holder fields and the contact details differ.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.bean.ContactPropBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

	public static final int LIST_TYPE_AROUND = 0;
	public static final int LIST_TYPE_NORMAL = 1;

	/**
	 * Holder kept in the row's tag. Besides the property views, it carries the agent name, the
	 * contact method icon and the contact time.
	 */
	public class ListHouseItemView extends LinearLayout {
		public RelativeLayout rightContainer;
		public ImageButton deleteBtn;
		// 封面图片
		public ImageView coverImageView;
		// 标题
		public TextView titleTextView;
		// 地点
		public TextView distTextView;
		// 距离
		public TextView distanceTextView;
		// 户型和面积
		public TextView roomareaTextView;
		// 价格
		public TextView priceTextView;
		// 地图定位标示
		public ImageView placeImageView;
		// 经纪人
		public TextView agent_name;
		// 方式
		public ImageView contact_method;
		// 时间
		public TextView contact_time;

		public ListHouseItemView(Context context) {
			super(context);
		}
	}

	private LayoutInflater mInflater;

	/**
	 * Public, so callers may read or replace it directly. setmDataSource swaps it without
	 * notifying the list.
	 */
	public ArrayList<ContactPropBean> mDataSource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	Context mContext;
	/**
	 * When true, each bound row gets a delete button aligned to the right.
	 */
	private boolean isEditingMode;
	public View.OnClickListener onDeleteListener;

	public int listType;

	public void setmDataSource(ArrayList<ContactPropBean> mDataSource) {
		this.mDataSource = mDataSource;
	}

	/**
	 * Triggers a rebind so the delete buttons appear or disappear at once.
	 */
	public void setEditingMode(boolean isEditingMode) {
		this.isEditingMode = isEditingMode;
		notifyDataSetChanged();
	}

	public ContactAdapter(Context context, ArrayList<ContactPropBean> data,
			int type, ImageLoader imageLoader) {
		mInflater = LayoutInflater.from(context);
		mDataSource = data;
		mContext = context;
		listType = type;
		this.imageLoader = imageLoader;
		initDisplayOption();
	}

	/**
	 * A single default drawable covers loading, an empty URL and failure. Images are cached in
	 * memory and on disk.
	 */
	private void initDisplayOption() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		return (mDataSource == null) ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the record itself, so click handlers can fetch it by position.
		return mDataSource.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ListHouseItemView itemView = null;
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.list_contact_item, null);
			itemView = new ListHouseItemView(mContext);
			itemView.coverImageView = (ImageView) contentView
					.findViewById(R.id.house_item_cover);
			itemView.titleTextView = (TextView) contentView
					.findViewById(R.id.house_item_title);
			itemView.distTextView = (TextView) contentView
					.findViewById(R.id.house_item_dist);
			itemView.distanceTextView = (TextView) contentView
					.findViewById(R.id.house_item_distance);
			itemView.roomareaTextView = (TextView) contentView
					.findViewById(R.id.house_item_roomarea);
			itemView.priceTextView = (TextView) contentView
					.findViewById(R.id.house_item_price);
			itemView.distanceTextView = (TextView) contentView
					.findViewById(R.id.house_item_distance);
			itemView.rightContainer = (RelativeLayout) contentView
					.findViewById(R.id.right_container);
			itemView.placeImageView = (ImageView) contentView
					.findViewById(R.id.house_item_place);
			itemView.agent_name = (TextView) contentView
					.findViewById(R.id.house_item_agent_name);
			itemView.contact_method = (ImageView) contentView
					.findViewById(R.id.contact_method);
			itemView.contact_time = (TextView) contentView
					.findViewById(R.id.contact_time);
			contentView.setTag(itemView);
		} else {
			itemView = (ListHouseItemView) contentView.getTag();
		}
		ContactPropBean prop = mDataSource.get(position);
		itemView.titleTextView.setText(prop.propTitle);
		itemView.priceTextView.setText(prop.propPrice);
		// For example, district A and estate B give "[A]B", and 3 bedrooms, 2 living rooms and an
		// area of 120 give "3房2厅  120平方".
		String distest = "[" + prop.propDist + "]" + prop.estateName;
		itemView.distTextView.setText(distest);
		String arearoom = prop.bedRoomNum + "房" + prop.sitRoomNum + "厅  "
				+ prop.propArea + "平方";
		itemView.roomareaTextView.setText(arearoom);

		// 经纪人，方式
		itemView.agent_name.setText("经纪人：" + prop.agent_name);
		// Any contactType other than PHONE_CONTACT gets the SMS icon.
		if (prop.contactType == Constant.PHONE_CONTACT) {
			itemView.contact_method.setImageResource(R.drawable.tel_record_sign);
		} else {
			itemView.contact_method.setImageResource(R.drawable.sms_record_sign);
		}


 		// 超过一天显示完整时间，否则显示相对时间
        long time2=Long.parseLong(prop.contact_time);
		// contact_time is epoch milliseconds stored as text, and the age is measured in whole
		// seconds. Over 86,400 s shows the full date. Over 3600 s shows whole hours, so 5,400 s
		// gives 1. Over 60 s shows whole minutes. Anything less shows 0 minutes.
		long result=System.currentTimeMillis()-time2;
		
		if(result/1000>24*3600){
			 SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		      String dd1 = sdf1.format(time2);
		      itemView.contact_time.setText(dd1);
		}else if(result/1000>3600){
			itemView.contact_time.setText(result/3600000+"小时前");
		}else if(result/1000>60){
			itemView.contact_time.setText(result/1000/60+"分钟前");
		}else{
			itemView.contact_time.setText("0分钟前");
		}

		// Both branches set visibility, because recycled rows keep the last row's state.
		if (listType == LIST_TYPE_AROUND) {
			itemView.placeImageView.setVisibility(View.VISIBLE);
			itemView.distanceTextView.setVisibility(View.VISIBLE);
			itemView.distanceTextView.setText(prop.distance + "米");
		} else {
			itemView.distanceTextView.setVisibility(View.GONE);
			itemView.placeImageView.setVisibility(View.GONE);
		}
		// Runs on every bind so a reused cover view loads this row's image.
		imageLoader.displayImage(prop.propCoverUrl, itemView.coverImageView,
				options);
		if (isEditingMode) {
			// Clears any button from an earlier bind before adding a fresh one, so a recycled row
			// holds at most one.
			if (itemView.deleteBtn != null) {
				itemView.rightContainer.removeView(itemView.deleteBtn);
				itemView.deleteBtn = null;
			}
			ImageButton delBtn = new ImageButton(mContext);
			// Without this, the focusable button would take focus and stop ListView row clicks.
			delBtn.setFocusable(false);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			delBtn.setLayoutParams(params);
			// The row position lets the shared onDeleteListener find the matching record.
			delBtn.setTag(position);
			delBtn.setImageResource(R.drawable.collect_del);
			delBtn.setBackgroundColor(Color.TRANSPARENT);
			itemView.rightContainer.addView(delBtn);
			itemView.deleteBtn = delBtn;
			delBtn.setOnClickListener(onDeleteListener);

		} else {
			// When editing mode is off, the button is removed from each recycled row as it is
			// rebound.
			if (itemView.deleteBtn != null) {
				itemView.rightContainer.removeView(itemView.deleteBtn);
				itemView.deleteBtn = null;
			}
		}
		return contentView;
	}

	/**
	 * Affects only rows bound afterwards. Buttons already created keep the listener they were
	 * given.
	 */
	public void setOnDeleteListener(View.OnClickListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

}
