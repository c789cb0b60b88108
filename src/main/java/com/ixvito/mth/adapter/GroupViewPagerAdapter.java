/*
 * Pages through group-buy listings, one fragment per ListGrouponPropBean. getItem builds a
 * fragment that carries its bean as a serialized argument, and onCreateView fills the page with a
 * type badge, name, prices, member count, cover image, join button and countdown. Each fragment
 * starts a MyCount timer in onCreate. onCreateView seeds the day, hour, minute and second fields
 * from the bean's expiry date, and each tick lowers them and rewrites the countdown text. Tapping
 * join opens JoinGrouponActivity with the listing id and records a statistics event, and onDetach
 * cancels the timer.
 */
package com.ixvito.mth.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixvito.mth.R;
import com.ixvito.mth.activity.JoinGrouponActivity;
import com.ixvito.mth.bean.ListGrouponPropBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class GroupViewPagerAdapter extends FragmentPagerAdapter {
       private ArrayList<ListGrouponPropBean> mDataSource;
	
      public GroupViewPagerAdapter(FragmentManager fm, ArrayList<ListGrouponPropBean> array) {
        super(fm);
        mDataSource = array;
      }

      @Override
      public Fragment getItem(int pos) {
        // FragmentPagerAdapter keeps the fragments it has made, so this runs once per position
        // unless that fragment was removed.
        return ArrayListFragment.newInstance(mDataSource.get(pos));
      }

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}
	
	public static class ArrayListFragment extends Fragment {
		    /**
		     * Storing the bean in the arguments lets the page be rebuilt after the system
		     * recreates the fragment, so the bean must be Serializable.
		     */
		    static ArrayListFragment newInstance(ListGrouponPropBean bean) {
		      ArrayListFragment f = new ArrayListFragment();
		      Bundle args = new Bundle();
		      args.putSerializable("bean", bean);
		      f.setArguments(args);		      
		      return f;
		    }
 	        
		    private DisplayImageOptions options;
	        private TextView timerTextView;       
	        /**
	         * Started in onCreate, then cancelled in onDetach or when the listing is shown as
	         * closed.
	         */
	        private MyCount coundDownTimer;
	        /**
	         * Time left, split into units. onCreateView sets these and MyCount counts them down.
	         */
	        private int mDay;
				private int mHour;
				private int mSecond;
				private int mMinute;
				private ImageLoader imageLoader;
				
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default)
				.cacheInMemory()
				.cacheOnDisc()
				 .build();
				imageLoader = ImageLoader.getInstance();
		    	// Runs for 600000 ms, which is 10 minutes, with a tick each second. onFinish does
		    	// nothing, so the text stops changing when the timer ends.
		    	coundDownTimer = new MyCount(600000, 1000);
				coundDownTimer.start();
			}
			
		
		
		    @Override
		    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                             Bundle savedInstanceState) {
		    	
		    	ListGrouponPropBean bean = (ListGrouponPropBean)getArguments().getSerializable("bean");        
		      View v = inflater.inflate(R.layout.groupon_item_pager, container, false);
		      ImageView imgView = (ImageView)v.findViewById(R.id.g_item_label_img);
		      int res;
		      // Each linkage type letter picks its own badge drawable, and an unknown letter falls
		      // back to the S badge. linkageType must not be null.
		      if (bean.linkageType.equals("S")) {
		    	   res = R.drawable.newhou_item_type_s;
		      } else if (bean.linkageType.equals("Z")) {
		    	   res = R.drawable.newhou_item_type_z;
		      } else if (bean.linkageType.equals("B")) {
		    	   res = R.drawable.newhou_item_type_b;
		      } else if (bean.linkageType.equals("X")) {
		    	   res = R.drawable.newhou_item_type_x;
		      } else if (bean.linkageType.equals("C")) {
		    	   res = R.drawable.newhou_item_type_c;
		      } else if (bean.linkageType.equals("P")) {
		    	   res = R.drawable.newhou_item_type_p;
		      } else if (bean.linkageType.equals("G")) {
		    	   res = R.drawable.newhou_item_type_g;
		      } else {
		    	   res = R.drawable.newhou_item_type_s;
		      }
		      imgView.setImageResource(res);
		      
		      TextView titleTextView = (TextView)v.findViewById(R.id.group_item_name);
		      titleTextView.setText(bean.linkageName);
		      
		      TextView oldTextView = (TextView)v.findViewById(R.id.group_item_oldprice);
		      // A price of 0 shows a fixed placeholder text. Any other value shows the number
		      // followed by a unit suffix, and the same rule applies to the current price below.
		      oldTextView.setText(bean.oldPrice == 0 ?
		    		  "内部登记中" : bean.oldPrice + "元/平方起");
		     
		      TextView priceTextView = (TextView)v.findViewById(R.id.group_item_price);
		      priceTextView.setText(bean.price == 0 ?
		    		  "内部登记中" : bean.price + "元/平方起");
		      
		      TextView numTextView = (TextView)v.findViewById(R.id.group_item_memnum);
		      numTextView.setText(String.valueOf(bean.memberNum));
		      
		      
		      ImageView coverImageView = (ImageView)v.findViewById(R.id.group_item_cover);
		      
		      imageLoader.displayImage(bean.picUrl, coverImageView, options);  
		      
		      ImageButton joinBtn = (ImageButton)v.findViewById(R.id.g_item_join_btn);
		      
		      // When isExpired is 0 the button shows the end image and is disabled. Any other
		      // value enables joining.
		      if (bean.isExpired == 0) {
		    	  joinBtn.setImageResource(R.drawable.goup_end_btn);
		    	  joinBtn.setEnabled(false);
		      } else {
		    	  joinBtn.setImageResource(R.drawable.goup_join_btn);
		    	  joinBtn.setEnabled(true);
		      }
		      

		      
		      // The listing id travels on the button's tag, and the click handler reads it back
		      // from the view and ignores the click if it is null.
		      joinBtn.setTag(bean.linkageId);
					
		      joinBtn.setOnClickListener(new View.OnClickListener() {
		    	  @Override
		        public void onClick(View v) {
		    		String linkId = (String) v.getTag();
						if (linkId != null) {
							Intent intent = 
									new Intent(getActivity(), JoinGrouponActivity.class);
							intent.putExtra("linkageId", linkId);
							getActivity().startActivity(intent);
							// Sends event "32" with its label to Baidu Mobile Statistics.
							StatService.onEvent(getActivity(), "32", "报名");
						}
        	  }});
		      
		      TextView countDownTV =(TextView)v.findViewById(R.id.g_item_countdown);
		      // onTick writes to this view, so the countdown only shows once the page view exists.
		      timerTextView = countDownTV;
		      // For a closed listing the timer is stopped and the fields are zeroed, so no later
		      // tick changes the text.
		      if (bean.isExpired == 0) {
		    	  coundDownTimer.cancel();
		    	  mSecond = 0;
		    	  mMinute = 0;
		    	  mHour = 0;
		    	  mDay = 0;
		    	  countDownTV.setText("00天00时00分00秒"); 
		      } else {
		    	  Date endDate = bean.expireDate;
		    	  Date nowDate = new Date();
		    	  
		    	  // Whole seconds until expiry. expireDate must not be null.
		    	  long timegap = (endDate.getTime() - nowDate.getTime()) / 1000;  		    	 
		        	  
		    	  // Example: 90061 seconds gives 1 day with 3661 left over, then 1 hour with 61
		    	  // left over, then 1 minute and 1 second.
		    	  int lday = (int)(timegap / (24 * 3600)); 
		    	  long leftsec = timegap % (24 * 3600);
		    	  int lhour = (int)(leftsec / 3600);
		    	  
		    	  leftsec = leftsec % 3600;
		    	  int lminute = (int)(leftsec / 60);
		    	  int lsecond = (int) (leftsec % 60);  		    	 
		    	  mSecond = lsecond;
            	  mMinute = lminute;
            	  mHour = lhour;
            	  mDay = lday;	        
		    	  // Each field is zero-padded to two digits and followed by its unit label, so 1
		    	  // day, 1 hour, 1 minute and 1 second each print as 01.
		    	  String leftString = String.format("%02d天%02d时%02d分%02d秒", lday, lhour, lminute, lsecond);
		     
		    	  countDownTV.setText(leftString);
		    	  
		        
		      }
		      return v;
		    }
		    
		    
			@Override
			public void onDestroyView() {
				super.onDestroyView();
			}
			
			
			public void OnDestroy() {
				super.onDestroy();
			}
			
			@Override
			public void onDetach() {
				// Stops the ticks from writing to the page once the fragment leaves its activity.
				coundDownTimer.cancel();
				super.onDetach();
			}
			
			
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
			}
		
			/**
			 * An inner, non-static class, so each tick updates the enclosing fragment's fields and
			 * countdown view.
			 */
			class MyCount extends CountDownTimer {       
			       
				public MyCount(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);
				}
				
				
				@Override
				public void onFinish() {
				}
				
				
				@Override
				public void onTick(long millisUntilFinished) {
					// Counts down by one second per tick and borrows from the larger unit when a
					// field goes below 0. When the days run out, the timer stops at all zeros.
					mSecond--;
					// Example: 1 day 00:00:00 becomes 0 days 23:59:59 after one tick.
					if (mSecond < 0) {
						mSecond = 59;
						mMinute--;
						if (mMinute < 0) {
							mMinute = 59;
							mHour--;
							if (mHour < 0) {
								mHour = 23;
								mDay--;
								if (mDay < 0) {
									mDay = mHour = mMinute = mSecond = 0;
									cancel();
								}
							}
						}
						
					}
					
					String leftString = String.format("%02d天%02d时%02d分%02d秒", mDay, mHour, mMinute, mSecond);
				    
					timerTextView.setText(leftString);
				}
			}
		  }
	}
