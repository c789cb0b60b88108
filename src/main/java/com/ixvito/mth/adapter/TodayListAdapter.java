/*
 * Lays property listings out two per row. getCount returns half the list size rounded up, and
 * getView binds entries 2·position and 2·position+1 into the two halves of a list_today_item row.
 * Each half's container holds its bean in its tag and carries the shared touch listener, so a
 * touch hands over a view whose tag is the listing shown there. Covers load through the given
 * ImageLoader with options built once in the constructor. When the list length is odd, the last
 * row hides its second half.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.view.ListTodayItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class TodayListAdapter extends BaseAdapter {

	private ArrayList<ListPropBean> mDataSource;
	private Context mContext;

	private LayoutInflater mInflater;

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	/**
	 * Attached to both containers only when a row is first inflated, so setItemTouchListener
	 * reaches only rows inflated after the call.
	 */
	public View.OnTouchListener itemTouchListener;

	public TodayListAdapter(Context context, ArrayList<ListPropBean> list,
			ImageLoader imgloader, View.OnTouchListener listener) {

		this.mDataSource = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.imageLoader = imgloader;

		this.itemTouchListener = listener;

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build(); // 创建配置过得DisplayImageOption对象

	}

	/**
	 * Replaces the list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setmDataSource(ArrayList<ListPropBean> mDataSource) {
		this.mDataSource = mDataSource;
	}

	public void setItemTouchListener(View.OnTouchListener itemTouchListener) {
		this.itemTouchListener = itemTouchListener;
	}

	@Override
	public int getCount() {

		// Five listings give ceil(5 / 2.0) = 3 rows, four give 2, and a null list gives 0.
		return (int) (mDataSource == null ? 0.0 : Math
				.ceil(mDataSource.size() / 2.0f));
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

		ListTodayItemView itemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_today_item, null);

			itemView = new ListTodayItemView(mContext);

			itemView.container1 = (RelativeLayout) convertView
					.findViewById(R.id.item_container1);
			itemView.distestTextView1 = (TextView) convertView
					.findViewById(R.id.item_today_distest1);
			itemView.propCoverImageView1 = (ImageView) convertView
					.findViewById(R.id.item_today_cover1);
			itemView.titleTextView1 = (TextView) convertView
					.findViewById(R.id.item_today_title1);
			itemView.roomareaTextView1 = (TextView) convertView
					.findViewById(R.id.item_today_arearoom1);
			itemView.priceTextView1 = (TextView) convertView
					.findViewById(R.id.item_today_price1);

			// second item of the row
			itemView.container2 = (RelativeLayout) convertView
					.findViewById(R.id.item_container2);
			itemView.distestTextView2 = (TextView) convertView
					.findViewById(R.id.item_today_distest2);
			itemView.propCoverImageView2 = (ImageView) convertView
					.findViewById(R.id.item_today_cover2);
			itemView.titleTextView2 = (TextView) convertView
					.findViewById(R.id.item_today_title2);
			itemView.roomareaTextView2 = (TextView) convertView
					.findViewById(R.id.item_today_arearoom2);
			itemView.priceTextView2 = (TextView) convertView
					.findViewById(R.id.item_today_price2);

			itemView.container1.setOnTouchListener(itemTouchListener);
			itemView.container2.setOnTouchListener(itemTouchListener);

			convertView.setTag(itemView);
		} else {

			itemView = (ListTodayItemView) convertView.getTag();
		}

		// Index position*2 always lies within the list because getCount rounds up; with 5
		// listings, row 2 reads index 4.
		ListPropBean bean1 = mDataSource.get(position * 2);
		Log.i("TAT", "propDist=" + bean1.propDist);
		Log.i("TAT", "propDist=" + bean1.bedRoomNum);
		Log.i("TAT", "propDist=" + bean1.sitRoomNum);
		// propDist A and estateName B give [A]B.
		String title = "[" + bean1.propDist + "]" + bean1.estateName;
		itemView.distestTextView1.setText(title);
		imageLoader.displayImage(bean1.propCoverUrl,
				itemView.propCoverImageView1, options);
		itemView.titleTextView1.setText(bean1.propTitle);
		String arearoom = bean1.bedRoomNum + "房" + bean1.sitRoomNum + "厅 "
				+ bean1.propArea + "m²";
		itemView.roomareaTextView1.setText(arearoom);
		itemView.priceTextView1.setText(bean1.propPrice);
		// The tag lets a touch on this half be mapped back to its listing.
		itemView.container1.setTag(bean1);
		// container2
		ListPropBean bean2 = position * 2 + 1 < mDataSource.size() ? mDataSource
				.get(position * 2 + 1) : null;
		if (bean2 != null) {
			itemView.container2.setVisibility(View.VISIBLE);
			String title2 = "[" + bean2.propDist + "]" + bean2.estateName;
			itemView.distestTextView2.setText(title2);
			imageLoader.displayImage(bean2.propCoverUrl,
					itemView.propCoverImageView2, options);
			itemView.titleTextView2.setText(bean2.propTitle);
			String arearoom2 = bean2.bedRoomNum + "房" + bean2.sitRoomNum + "厅 "
					+ bean2.propArea + "m²";
			itemView.roomareaTextView2.setText(arearoom2);
			itemView.priceTextView2.setText(bean2.propPrice);
			itemView.container2.setTag(bean2);
		} else {

			// INVISIBLE rather than GONE, so the hidden half still takes up its space in the row.
			itemView.container2.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
