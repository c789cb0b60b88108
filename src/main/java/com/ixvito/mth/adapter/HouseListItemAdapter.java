/*
 * Binds a list of ListPropBean listings to rows inflated from list_house_item, loading each cover
 * through the ImageLoader the caller passes in. getView takes a row's ListHouseItemView holder
 * from the view tag or builds it. It fills title and price, then picks the tag icons and the text
 * layout by sale type, and shows the place icon and distance only for the around list type.
 * Editing mode, switched by setEditingMode, adds a delete ImageButton to each bound row's right
 * container. That button's clicks go to the listener set through setOnDeleteListener, and its tag
 * carries the row position.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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

public class HouseListItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Read on every bind; setEditingMode toggles it and redraws the visible rows so delete buttons
	 * appear or vanish together.
	 */
	private boolean isEditingMode;

	/**
	 * Public and replaced by setmDataSource without a redraw, so callers must call
	 * notifyDataSetChanged after swapping or changing it; a null list counts as zero rows.
	 */
	public ArrayList<ListPropBean> mDataSource;
	Context mContext;
	/**
	 * getView only tests for LIST_TYPE_AROUND; any other value, including LIST_TYPE_NORMAL, hides
	 * the distance text and place icon.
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

	public HouseListItemAdapter(Context context, ArrayList<ListPropBean> array,
			int type, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		mDataSource = array;
		mContext = context;
		listType = type;
		imageLoader = loader;
		initDisplayOption();
	}

	/**
	 * The same placeholder drawable stands in while loading, for an empty URL and on failure, and
	 * covers are cached in memory and on disk so scrolling back to a row does not refetch them.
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

	/**
	 * Ids are just positions, so they do not follow a listing when the data source changes.
	 */
	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		ListHouseItemView houseItemView;
		// First use of a row: inflate the layout and keep each child view in a holder stored as
		// the view's tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_house_item, null);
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
			houseItemView.newPropTextView = (TextView) convertView
					.findViewById(R.id.new_prop_text);
			houseItemView.metroIcon = (ImageView)convertView.findViewById(R.id.metro_icon);
			houseItemView.onlyIcon = (ImageView)convertView.findViewById(R.id.only_icon);
			houseItemView.freeIcon = (ImageView)convertView.findViewById(R.id.isfive_icon);
			houseItemView.uniqIcon = (ImageView)convertView.findViewById(R.id.uniq_icon);			
			houseItemView.teleIcon = (ImageView)convertView.findViewById(R.id.tele_icon);
			convertView.setTag(houseItemView);
		} else {
			houseItemView = (ListHouseItemView) convertView.getTag();
		}
		
		// A recycled row still shows the previous listing's state, so every visibility below is
		// set explicitly in both branches.
		ListPropBean propBean = mDataSource.get(pos);
		
		houseItemView.titleTextView.setText(propBean.propTitle);
		houseItemView.priceTextView.setText(propBean.propPrice);
		//设置标签可见性
		if(propBean.saleType == Constant.SALE_TYPE_NEW){
			houseItemView.newPropTextView.setVisibility(View.VISIBLE);
			houseItemView.distTextView.setVisibility(View.GONE);
			houseItemView.metroIcon.setVisibility(View.GONE);
			houseItemView.onlyIcon.setVisibility(View.GONE);
			houseItemView.teleIcon.setVisibility(View.GONE);
			houseItemView.freeIcon.setVisibility(View.GONE);
			houseItemView.uniqIcon.setVisibility(View.GONE);
		}else{
			houseItemView.newPropTextView.setVisibility(View.GONE);
			houseItemView.distTextView.setVisibility(View.VISIBLE);
			// metroInfo is checked for null before length and equals, so a listing without metro
			// data hides the icon instead of throwing; the literal "暂无" also hides it.
			if(propBean.metroInfo == null || propBean.metroInfo.length() == 0 || propBean.metroInfo.equals("暂无")){
				houseItemView.metroIcon.setVisibility(View.GONE);
			}else{
				houseItemView.metroIcon.setVisibility(View.VISIBLE);
			}
			if(propBean.isOnly.equals("1")){
				houseItemView.onlyIcon.setVisibility(View.VISIBLE);
			}else{
				houseItemView.onlyIcon.setVisibility(View.GONE);
			}
			// The telecom icon shows for either "1" or "2"; the other flags show only for "1", so
			// a value such as "0" or "2" hides them.
			if(propBean.telecom.equals("1") || propBean.telecom.equals("2")){
				houseItemView.teleIcon.setVisibility(View.VISIBLE);
			}else{
				houseItemView.teleIcon.setVisibility(View.GONE);
			}
			if(propBean.is5Years.equals("1")){
				houseItemView.freeIcon.setVisibility(View.VISIBLE);
			}else{
				houseItemView.freeIcon.setVisibility(View.GONE);
			}
			if(propBean.uniqueFlag.equals("1")){
				houseItemView.uniqIcon.setVisibility(View.VISIBLE);
			}else{
				houseItemView.uniqIcon.setVisibility(View.GONE);
			}
			
		}
		Log.e("TAT","bean.metroInfo="+propBean.metroInfo);
		Log.e("TAT","beantele="+propBean.telecom);
		Log.e("TAT","beanisonly="+propBean.isOnly);
		Log.e("TAT","beanisfivie="+propBean.is5Years);
		Log.e("TAT","beaniuniq="+propBean.uniqueFlag);
		// New-sale rows treat propArea as a sign-up count, e.g. 12 gives "12人已报名"; the district is
		// written to both text views even though distTextView is hidden in this case.
		if(propBean.saleType == Constant.SALE_TYPE_NEW){
			String distest = propBean.propDist;
			houseItemView.newPropTextView.setText(distest);
			houseItemView.distTextView.setText(distest);
			String arearoom = propBean.propArea + "人已报名";
			houseItemView.roomareaTextView
					.setText(arearoom);
		}else {
			// Other rows put the district in brackets before the estate name, e.g. district A and
			// estate B give "[A]B"; bedrooms 2, sitting rooms 1 and area 89 give "2房1厅  89平方".
			String distest = "[" + propBean.propDist + "]"+propBean.estateName;
			houseItemView.distTextView.setText(distest);
			String arearoom = propBean.bedRoomNum + "房" + propBean.sitRoomNum
					+ "厅  " + propBean.propArea + "平方";
			houseItemView.roomareaTextView.setText(arearoom);
		}
		// Distance is followed by "米", e.g. 350 gives "350米"; both branches set visibility because
		// a recycled row may have shown it before.
		if(listType == LIST_TYPE_AROUND){
			houseItemView.placeImageView.setVisibility(View.VISIBLE);
			houseItemView.distanceTextView.setVisibility(View.VISIBLE);
			houseItemView.distanceTextView.setText(propBean.distance+"米");
		}else{
			houseItemView.distanceTextView.setVisibility(View.GONE);
			houseItemView.placeImageView.setVisibility(View.GONE);
		}

		// Loading is asynchronous; the placeholder from options fills the view until the cover
		// arrives.
		imageLoader.displayImage(
				propBean.propCoverUrl,
				houseItemView.coverImageView, options);
		Log.i("TAT", "IMAGEUSRL="+propBean.propCoverUrl);
		// Any earlier button is removed first so a recycled row never ends up with two, then a
		// fresh one is built for this position.
		if (isEditingMode) {
			if (houseItemView.deleteBtn != null) {
				houseItemView.rightContainer.removeView(houseItemView.deleteBtn);
				houseItemView.deleteBtn = null;
			}
			ImageButton delBtn = new ImageButton(mContext);
			// Not focusable, so the button does not take focus from the row and the list's own
			// item clicks keep working.
			delBtn.setFocusable(false);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			delBtn.setLayoutParams(params);
			// The position tag lets the shared delete listener find which row was tapped; the
			// listener is read at bind time, so setOnDeleteListener must run before rows are bound
			// in editing mode.
			delBtn.setTag(pos);
			delBtn.setImageResource(R.drawable.collect_del);
			delBtn.setBackgroundColor(Color.TRANSPARENT);
			houseItemView.rightContainer.addView(delBtn);
			houseItemView.deleteBtn = delBtn;
			delBtn.setOnClickListener(onDeleteListener);
		} else {
			// Leaving editing mode strips the button from recycled rows as well.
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
	 * Holder for one row's child views, kept in the row's tag; deleteBtn is null whenever the row
	 * has no delete button.
	 */
	public class ListHouseItemView extends LinearLayout {
		public ImageView coverImageView;
		public TextView titleTextView;
		public TextView distTextView;
		public TextView roomareaTextView;
		public TextView priceTextView;
		public TextView distanceTextView;
		public ImageButton deleteBtn;
		public TextView newPropTextView;
		public RelativeLayout rightContainer;
		public ImageView placeImageView;
		public ImageView metroIcon;
		public ImageView onlyIcon;
		public ImageView freeIcon;
		public ImageView uniqIcon;
		public ImageView teleIcon;

		public ListHouseItemView(Context context) {
			super(context);
		}
	}
}
