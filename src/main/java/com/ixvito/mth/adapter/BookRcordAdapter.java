/*
 * Turns a list of BookBean records into rows showing a cover image, title, price, location, a room
 * or sign-up line, how long ago the record was made, and the viewing time. Rows are recycled
 * through a holder kept in each view's tag. Images load through the shared ImageLoader, using one
 * set of display options built in the constructor. listType decides whether the distance and map
 * pin are shown. Editing mode, switched by setEditingMode, adds a delete button to each row, and
 * its clicks go to the listener set by setOnDeleteListener.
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
import com.ixvito.mth.bean.BookBean;
import com.ixvito.mth.bean.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BookRcordAdapter extends BaseAdapter {

    public static final int LIST_TYPE_AROUND = 0;
    public static final int LIST_TYPE_NORMAL = 1;
    
    /**
     * Used only as a holder stored in the row's tag. It is built with the context but is not added
     * to any layout here.
     */
    public class ListHouseItemView extends LinearLayout {
        
        public TextView book_timeTextView;
        public TextView look_timeTextView;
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

        public RelativeLayout rightContainer;
        /**
         * The delete button added in editing mode. It is remembered so that a recycled row can
         * remove it before adding a new one, or remove it when editing ends.
         */
        public ImageButton deleteBtn;

        public ListHouseItemView(Context context) {
            super(context);
        }

    }

    private LayoutInflater mInflater;

    public ArrayList<BookBean> mDataSource;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    Context mContext;
    /**
     * When true, getView adds a delete button to every row it binds.
     */
    private boolean isEditingMode;
    public View.OnClickListener onDeleteListener;

    public int listType;

    /**
     * Only swaps the list reference; it does not call notifyDataSetChanged.
     */
    public void setmDataSource(ArrayList<BookBean> mDataSource) {
		this.mDataSource = mDataSource;
	}
    
    /**
     * Notifies the list so every visible row is rebound and gains or loses its delete button.
     */
    public void setEditingMode(boolean isEditingMode) {
        this.isEditingMode = isEditingMode;
        notifyDataSetChanged();
    }

    public BookRcordAdapter(Context context, ArrayList<BookBean> data, int type, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        mDataSource = data;
        mContext = context;
        listType = type;
        this.imageLoader = imageLoader;
        initDisplayOption();
    }

    /**
     * The default drawable is shown while an image loads, when the URL is empty, and when loading
     * fails. Images are cached both in memory and on disk.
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
            contentView = mInflater.inflate(R.layout.list_book_item, null);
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
            itemView.book_timeTextView=(TextView)contentView.findViewById(R.id.book_time);
            itemView.look_timeTextView=(TextView)contentView.findViewById(R.id.look_time);
            contentView.setTag(itemView);
        } else {
            itemView = (ListHouseItemView) contentView.getTag();
        }
        BookBean prop = mDataSource.get(position);
        itemView.titleTextView.setText(prop.propTitle);
        itemView.priceTextView.setText(prop.propPrice);
        
        // 超过一天显示完整时间，否则显示相对时间
        long time2=Long.parseLong(prop.book_time);
		// book_time holds epoch milliseconds as text, and a non-numeric value makes parseLong
		// throw. The age is compared in whole seconds. For example, 7,200,000 ms is 7200 s, which
		// is over 3600, so it shows 2 hours. 90,000 ms is 90 s, which shows 1 minute. Exactly 3600
		// s is not over 3600, so it shows 60 minutes. Anything under a minute shows 0 minutes.
		long result=System.currentTimeMillis()-time2;
		
		if(result/1000>24*3600){
			 // A new formatter is made on each call, and it uses the device's default time zone
			 // and locale.
			 SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		      String dd1 = sdf1.format(time2);
		      itemView.book_timeTextView.setText(dd1);
		}else if(result/1000>3600){
			itemView.book_timeTextView.setText(result/3600000+"小时前");
		}else if(result/1000>60){
			itemView.book_timeTextView.setText(result/1000/60+"分钟前");
		}else{
			itemView.book_timeTextView.setText("0分钟前");
		}
		itemView.look_timeTextView.setText("看房时间:"+prop.Look_time);
        
        
        // For new-sale records, the location line is only the district, and propArea is shown as a
        // count rather than an area.
        if (prop.saleType == Constant.SALE_TYPE_NEW) {
            // //拼租房，显示小区，显示已报名人数
            String distest = prop.propDist;
            itemView.distTextView.setText(distest);
            String arearoom = prop.propArea + "人已报名";
            itemView.roomareaTextView.setText(arearoom);
        } else {
            // Other sale types show "[district]estate" and bedrooms, living rooms and area. For
            // example, 2, 1 and 89 give "2房1厅  89平方".
            String distest = "[" + prop.propDist + "]" + prop.estateName;
            itemView.distTextView.setText(distest);
            String arearoom = prop.bedRoomNum + "房" + prop.sitRoomNum + "厅  "
                    + prop.propArea + "平方";
            itemView.roomareaTextView.setText(arearoom);
        }
        // Visibility is set in both branches on every bind, because a recycled row may still carry
        // the previous row's state.
        if (listType == LIST_TYPE_AROUND) {
            itemView.placeImageView.setVisibility(View.VISIBLE);
            itemView.distanceTextView.setVisibility(View.VISIBLE);
            itemView.distanceTextView.setText(prop.distance + "米");
        } else {
            itemView.distanceTextView.setVisibility(View.GONE);
            itemView.placeImageView.setVisibility(View.GONE);
        }
        // Called on every bind so that a recycled cover view is pointed at this row's URL.
        imageLoader.displayImage(prop.propCoverUrl, itemView.coverImageView,
                options);
        if (isEditingMode) {
            // Removes any button left over from an earlier bind, so a recycled row never holds two
            // buttons.
            if (itemView.deleteBtn != null) {
                itemView.rightContainer.removeView(itemView.deleteBtn);
                itemView.deleteBtn = null;
            }
            ImageButton delBtn = new ImageButton(mContext);
            // Keeps the button from taking focus, which in a ListView would otherwise stop row
            // clicks.
            delBtn.setFocusable(false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            delBtn.setLayoutParams(params);
            // The position tag tells the shared delete listener which row was tapped.
            delBtn.setTag(position);
            delBtn.setImageResource(R.drawable.collect_del);
            delBtn.setBackgroundColor(Color.TRANSPARENT);
            itemView.rightContainer.addView(delBtn);
            itemView.deleteBtn = delBtn;
            // Attaches whichever listener is set at bind time, so set the listener before turning
            // on editing mode.
            delBtn.setOnClickListener(onDeleteListener);

        } else {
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

}
