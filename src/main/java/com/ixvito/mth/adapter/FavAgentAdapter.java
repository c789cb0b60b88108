/*
 * Binds a list of SearchAgentInfoBean agents to rows showing photo, name, shop, area and mobile,
 * with call and SMS icons and an optional delete button. getView inflates a row only when it is
 * given no recycled view, keeps the child views in a ListHouseItemView holder stored as the row
 * tag, and then rebinds text and photo on every call. setEditingMode switches editing on or off
 * and refreshes the list, so each bound row either gains a delete button wired to onDeleteListener
 * or loses it. The caller supplies the ImageLoader, and the display options are built once in the
 * constructor.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

public class FavAgentAdapter extends BaseAdapter {
 
    /**
     * Shared by every row: the default drawable shows while loading, for an empty URI and on
     * failure, and results are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    
	private LayoutInflater mInflater;
	public ArrayList<SearchAgentInfoBean> mDataSource;
	Context mContext;
	public int listType;
	private boolean isEditingMode;
	private ImageLoader imageLoader;
	public static final int LIST_TYPE_AROUND = 0;
	public static final int LIST_TYPE_NORMAL = 1;
	
	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the list
	 * after swapping data.
	 */
	public void setmDataSource(ArrayList<SearchAgentInfoBean> mDataSource) {
		this.mDataSource = mDataSource;
	}
	
    public void setEditingMode(boolean isEditingMode) {
		this.isEditingMode = isEditingMode;
		// Rebinds the visible rows so that getView adds or removes their delete buttons at once.
		notifyDataSetChanged();
	}

	
	/**
	 * Each delete button takes this listener when its row is bound, and the listener reads the row
	 * position from the button's tag. Set it before turning on editing mode.
	 */
	public View.OnClickListener onDeleteListener;
	
	public FavAgentAdapter(Context context, ArrayList<SearchAgentInfoBean> array, int type, ImageLoader loader) {
		mInflater = LayoutInflater.from(context);
		this.mDataSource = array;
		mContext = context;
		listType = type;
		this.imageLoader = loader;
		initDisplayOption();
	}
	
	private void initDisplayOption() {
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.image_default)
		.showImageForEmptyUri(R.drawable.image_default)
		.showImageOnFail(R.drawable.image_default)
		.cacheInMemory()
		.cacheOnDisc()
		 .build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before data arrives.
		return mDataSource == null ? 0 : mDataSource.size();		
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
		final SearchAgentInfoBean bean = mDataSource.get(position);
		ListHouseItemView itemView = null;
		if (contentView == null) {
		    contentView = mInflater.inflate(R.layout.list_favagent_item, null);
		    itemView = new ListHouseItemView(mContext);	 
		    itemView.agentImageView = (ImageView)contentView.findViewById(R.id.agent_head);
		    itemView.agentName = (TextView)contentView.findViewById(R.id.agent_name);
		    itemView.angentShop = (TextView)contentView.findViewById(R.id.agent_shop);
		    itemView.agentMobile = (TextView)contentView.findViewById(R.id.agent_mobile);
		    itemView.agentArea = (TextView)contentView.findViewById(R.id.agent_area);
		    itemView.rightContainer = (RelativeLayout) contentView.findViewById(R.id.right_container);
		    itemView.phoneImageView = (ImageView)contentView.findViewById(R.id.phone);
		    itemView.smsImageView = (ImageView)contentView.findViewById(R.id.sms);
		    // Read the number from the row at click time, since recycled rows show other agents
		    final ListHouseItemView holder = itemView;
			itemView.phoneImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starts the call directly instead of opening the dialer, and ACTION_CALL
					// needs the CALL_PHONE permission.
					Intent phoneIntent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+holder.agentMobile.getText()));
					mContext.startActivity(phoneIntent);
				}
			});
			
			itemView.smsImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					  // Opens an SMS composer addressed to the number the row shows now.
					  Intent myIntentDial = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+holder.agentMobile.getText()));
					  mContext.startActivity(myIntentDial);						
				}
			});		    
		    
			// The holder is kept as the row tag, so recycled rows skip inflation and findViewById.
			contentView.setTag(itemView);
		} else {
			itemView = (ListHouseItemView) contentView.getTag();
		}
		
		itemView.agentName.setText(bean.agentName);
		
       // The area is wrapped in square brackets, e.g. "Downtown" shows as "[Downtown]".
       String area = "[" + bean.userArea + "]";
       itemView.agentArea.setText(area);
       itemView.angentShop.setText(bean.agentShop);
       itemView.agentMobile.setText(bean.agentMobile);
       
       // The stub drawable appears until the new photo loads, so a recycled row does not keep the
       // earlier agent's photo.
       imageLoader.displayImage(bean.agentPic, itemView.agentImageView, options);
       
       if (isEditingMode) {
    	   // Any button left from an earlier bind is removed first, so a row never holds two
    	   // buttons and the tag matches the current position.
    	   if (itemView.deleteBtn != null) {
    		   itemView.rightContainer.removeView(itemView.deleteBtn);
    		   itemView.deleteBtn = null;
    	   }    	   
    	   ImageButton delBtn = new ImageButton(mContext);
    	   // In a list row, a focusable child would stop the row itself from receiving item
    	   // clicks.
    	   delBtn.setFocusable(false);
    	   RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	   params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		   params.addRule(RelativeLayout.CENTER_VERTICAL);
		   delBtn.setLayoutParams(params);
		   // The delete listener reads this tag to know which row to delete. It holds the adapter
		   // position, e.g. 3 for the fourth agent.
		   delBtn.setTag(position);
		   delBtn.setImageResource(R.drawable.collect_del);
		   delBtn.setBackgroundColor(Color.TRANSPARENT);

		   itemView.rightContainer.addView(delBtn);
		   itemView.deleteBtn = delBtn;
		   delBtn.setOnClickListener(onDeleteListener);
       } else {
    	   // Leaving editing mode also strips the button from recycled rows as they are rebound.
    	   if (itemView.deleteBtn != null) {
    		   itemView.rightContainer.removeView(itemView.deleteBtn);
    		   itemView.deleteBtn = null;
    	   } 
       }
      return contentView;
	}
	

	
	/**
	 * Serves only as a plain holder for the row's child views. It is built with the context but
	 * never added to any layout.
	 */
	public class ListHouseItemView extends LinearLayout {
		public ImageView agentImageView;
		public  TextView agentName;
		public  TextView angentShop;
		public  TextView agentMobile;
		public  TextView agentArea;
		public  ImageView phoneImageView;
		public  ImageView smsImageView;
		public RelativeLayout rightContainer;
		public ImageButton deleteBtn;

		public ListHouseItemView(Context context) {
			super(context);
		}
	}
	
	public void setOnDeleteListener(View.OnClickListener listener) {
		onDeleteListener = listener;
	}
}
