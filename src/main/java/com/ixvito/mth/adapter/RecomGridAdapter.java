/*
 * Shows up to six agents from a list of SearchAgentInfoBean, each cell with name, shop, mobile, a
 * bracketed area and a photo loaded through the ImageLoader passed in. Cells are recycled through
 * a ListHouseItemView holder stored in the inflated view's tag. Image options are built once in
 * the constructor and reused for every cell, showing image_default while loading, for an empty URI
 * and on failure. setEditingMode calls notifyDataSetChanged, and getView then adds a delete button
 * to each cell's right container, or removes it when editing is off; each button is tagged with
 * its position and wired to onDeleteListener.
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
import com.ixvito.mth.bean.SearchAgentInfoBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecomGridAdapter extends BaseAdapter {

	/**
	 * Values for listType, passed to the constructor and kept in the public field.
	 */
	public static final int LIST_TYPE_AROUND = 0;

	public static final int LIST_TYPE_NORMAL = 1;

	public ArrayList<SearchAgentInfoBean> mDataSource;
	Context mContext;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	public int listType;

	private LayoutInflater mInflater;

	public View.OnClickListener onDeleteListener;

	private boolean isEditingMode;

	/**
	 * Replaces the list without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setmDataSource(
			ArrayList<SearchAgentInfoBean> searchArrayByPoiList) {
		this.mDataSource = searchArrayByPoiList;
	}

	public void setEditingMode(boolean isEditingMode) {

		this.isEditingMode = isEditingMode;
		this.notifyDataSetChanged();
	}

	public RecomGridAdapter(Context context,
			ArrayList<SearchAgentInfoBean> array, int theListType,
			ImageLoader loader) {

		mInflater = LayoutInflater.from(context);
		this.mDataSource = array;
		this.mContext = context;
		this.listType = theListType;
		this.imageLoader = loader;

		// Must run here, since getView passes options to every image load.
		initDisplayOption();
	}

	private void initDisplayOption() {

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {

		// Reports at most 6 cells once a list is set; a shorter list shows all its entries.
		return mDataSource == null ? 0 : Math.min(6, mDataSource.size());
	}

	@Override
	public Object getItem(int po) {

		// Returns the bean itself; with no list set this dereferences null, so call it only while
		// getCount is above zero.
		return mDataSource.get(po);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ListHouseItemView itemView;
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.list_recom_item, null);

			// ListHouseItemView is a LinearLayout, but this method only uses it as a holder stored
			// in the tag.
			itemView = new ListHouseItemView(mContext);
			itemView.agentImageView = (ImageView) contentView
					.findViewById(R.id.agentImage);
			itemView.agentName = (TextView) contentView
					.findViewById(R.id.agent_name);
			itemView.angentShop = (TextView) contentView
					.findViewById(R.id.agent_shop);
			itemView.agentMobile = (TextView) contentView
					.findViewById(R.id.agent_mobile);
			itemView.agentArea = (TextView) contentView
					.findViewById(R.id.agent_area);
			itemView.rightContainer = (RelativeLayout) contentView
					.findViewById(R.id.right_container);
			contentView.setTag(itemView);
		} else {
			itemView = (ListHouseItemView) contentView.getTag();
		}

		SearchAgentInfoBean bean = mDataSource.get(position);
		itemView.agentName.setText(bean.agentName);
		// Wraps the area in brackets, so an area X shows as [X].
		String area = "[" + bean.userArea + "]";
		itemView.agentArea.setText(area);
		itemView.angentShop.setText(bean.agentShop);
		itemView.agentMobile.setText(bean.agentMobile);
		// Runs on every bind, recycled cells included, so the cell's image is set again for this
		// agent, with image_default shown while it loads.
		imageLoader.displayImage(bean.agentPic, itemView.agentImageView,
				options);
		if (isEditingMode) {

			// A recycled cell may still carry a button tagged with its previous position; removing
			// it leaves one button per cell, tagged with the current position.
			if (itemView.deleteBtn != null) {

				itemView.rightContainer.removeView(itemView.deleteBtn);
				itemView.deleteBtn = null;
			}

			ImageButton delBtn = new ImageButton(mContext);
			// Not focusable, so the cell can still take focus and item clicks.
			delBtn.setFocusable(false);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			delBtn.setLayoutParams(params);
			// The position is an index into mDataSource, which lets a shared onDeleteListener tell
			// which agent was tapped.
			delBtn.setTag(position);
			delBtn.setImageResource(R.drawable.collect_del);
			delBtn.setBackgroundColor(Color.TRANSPARENT);
			itemView.rightContainer.addView(delBtn);

			itemView.deleteBtn = delBtn;

			delBtn.setOnClickListener(onDeleteListener);

		} else {

			// Leaving editing mode strips the button from recycled cells as well.
			if (itemView.deleteBtn != null) {

				itemView.rightContainer.removeView(itemView.deleteBtn);
				itemView.deleteBtn = null;
			}
		}

		return contentView;
	}

	public void setOnDeleteListener(View.OnClickListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	/**
	 * Holder for one cell's views; deleteBtn is null whenever the cell has no delete button.
	 */
	public class ListHouseItemView extends LinearLayout {

		public ImageView agentImageView;

		public TextView agentName;
		public TextView angentShop;
		public TextView agentMobile;
		public TextView agentArea;

		public RelativeLayout rightContainer;
		public ImageButton deleteBtn;

		public ListHouseItemView(Context context) {
			super(context);
		}
	}

}
