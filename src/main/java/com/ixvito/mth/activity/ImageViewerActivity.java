/*
 * Full-screen pager over the image URLs passed in the launching intent, opened at a given index. A
 * page-counter title follows the selected page, and the top bar is toggled by taps and hidden as
 * soon as the user drags between pages.
 */
package com.ixvito.mth.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.adapter.ImageViewerPagerAdapter;

public class ImageViewerActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	public String[] mImgUrls;
	RelativeLayout navBarLayout;
	TextView pageTitleTextView;

	private ViewPager viewPager;
	ImageViewerPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);

		// imgUrls must be supplied because its length is read directly below; initIndex defaults
		// to the first image.
		mImgUrls = getIntent().getStringArrayExtra("imgUrls");
		int initIndex = getIntent().getIntExtra("initIndex", 0);

		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		navBarLayout = (RelativeLayout) findViewById(R.id.navbar);
		pageTitleTextView = (TextView) findViewById(R.id.page_title);
		// The counter is one-based: initIndex 2 with 10 URLs reads "3 / 10".
		pageTitleTextView.setText((initIndex + 1) + " / " + mImgUrls.length);

		viewPager = (ViewPager) findViewById(R.id.vimage_pager);
		viewPager.setOnPageChangeListener(this);

		pagerAdapter = new ImageViewerPagerAdapter(
				getSupportFragmentManager(), mImgUrls);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(initIndex);
		
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			float lastx = 0;
			float lasty = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastx = event.getRawX();
					lasty = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
				    break;
				// A release within 3 raw pixels of the press on both axes counts as a tap and
				// flips the bar between visible and invisible; returning false lets the pager
				// still swipe.
				case MotionEvent.ACTION_UP:
					// 轻触时切换导航栏的显示状态
					if (Math.abs((event.getRawX() - lastx))<3 && Math.abs((event.getRawY() - lasty))<3) {
						if (navBarLayout.getVisibility() == View.VISIBLE) {
							navBarLayout.setVisibility(View.INVISIBLE);
						} else {
							navBarLayout.setVisibility(View.VISIBLE);
						}
						
					}
				    break;
				default:
				    break;
				}
				return false;
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Hides the bar once a drag has moved the page more than 5 pixels, so it does not stay
		// over a sliding image.
		if (positionOffsetPixels > 5
				&& navBarLayout.getVisibility() == View.VISIBLE) {
			navBarLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		pageTitleTextView.setText((arg0 + 1) + " / " + mImgUrls.length);
	}

}
