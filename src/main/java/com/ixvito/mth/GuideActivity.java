/*
 * Shows a six-page intro in a pager fed by GuideViewPagerAdapter, above a row of six indicator
 * dots. onPageSelected stores the selected index in currentInex and repaints the dots. The pager's
 * touch listener reads that index when a finger lifts. initDot runs in onCreate before any page
 * change, because onPageSelected casts container children 0 to 5. Finishing records a flag in
 * shared preferences, opens TabBarActivity and closes this activity.
 */
package com.ixvito.mth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvito.mth.activity.TabBarActivity;
import com.ixvito.mth.adapter.GuideViewPagerAdapter;

public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Set to the newest guide activity in onCreate, so code outside this class can reach it.
	 */
	public static Activity  instance = null;
	private ViewPager viewPager;
	/**
	 * Selected page, 0 to 5. Only the value 5 lets a tap finish the guide.
	 */
	private int currentInex;
	private LinearLayout dotContainer;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        instance = this;
        
        dotContainer =(LinearLayout)findViewById(R.id.dot_layout);
        initDot();
        
        viewPager=(ViewPager)findViewById(R.id.image_pager);
        viewPager.setOnPageChangeListener(this);
          
        // Matches setCurrentItem(0) below, so a tap check before any page change sees the first
        // page.
        currentInex=0;
        
        // The six pages must stay in step with initDot's six dots and with the last-page index 5
        // in the tap check.
        GuideViewPagerAdapter viewPagerAdapter=new GuideViewPagerAdapter(getSupportFragmentManager(),
                new int[]{ R.drawable.guide01, R.drawable.guide02,R.drawable.guide03,R.drawable.guide04,R.drawable.guide05,R.drawable.guide06});
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
			// Raw screen coordinates of the last ACTION_DOWN, kept across events by this listener
			// object.
			float lastx = 0, lasty = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastx = event.getRawX();
					lasty = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// Down at (100, 200) and up at (103, 198) moves 3 and 2 pixels, under 5 each,
					// so it counts as a tap. Up at (140, 200) is a swipe and does nothing.
					float currentx = event.getRawX();
					float currenty = event.getRawY();
					// a tap (not a swipe) on the last page finishes the guide
					if ((Math.abs(currentx - lastx) < 5 && Math
							.abs(currenty - lasty) < 5)
							&& currentInex == 5) {
						// Other code must read this flag with the same file name and key. commit
						// writes it synchronously before TabBarActivity starts.
						SharedPreferences sp = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
						sp.edit().putBoolean("KEY_PER_GUIDE_SHOWEN", true)
									.commit();
						Intent i = new Intent(GuideActivity.this,
								TabBarActivity.class);
						startActivity(i);
						GuideActivity.this.finish();
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the pager still scrolls on
				// swipes.
				return false;
			}
		});
    }
    
    /**
     * Adds six indicator dots, one per guide page, with the first one highlighted.
     */
    public void initDot(){
        for(int i=0;i<6;i++) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(5, 0, 5, 0);
            ImageView dot =new ImageView(this);
            dot.setLayoutParams(param);
            if(i==0){
                dot.setImageResource(R.drawable.dot_red);
            }else{
                dot.setImageResource(R.drawable.dot);
            }
            dotContainer.addView(dot, i);
        }
    }

    public void onPageScrollStateChanged(int arg0) {

    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Highlights the dot at the pager's current item and resets the other five.
     */
    public void onPageSelected(int pos) {
    	currentInex = pos;
        for(int i=0;i<6;i++){
            ImageView dotImageView=(ImageView)dotContainer.getChildAt(i);
            if(i==viewPager.getCurrentItem()){
                dotImageView.setImageResource(R.drawable.dot_red);
            }else {
                dotImageView.setImageResource(R.drawable.dot);
            }
        }
    }
}
