package com.ixvito.mth.activity.agent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.adapter.UploadImagePagerAdapter;
import com.ixvito.mth.util.MTHUtil;

import java.io.File;
import java.util.ArrayList;

public class UploadPictureViewerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
	private ViewPager viewPager;
	
	public ArrayList<String> mImgNames;
	UploadImagePagerAdapter pagerAdapter;

	ImageButton deleteBtn;
	
	RelativeLayout navBarLayout;
	TextView pageTitleTextView;
	
	ArrayList<String> deletedImgNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_picture_viewer);
		
		mImgNames = getIntent().getStringArrayListExtra("mImgNames");
		int initIndex = getIntent().getIntExtra("initIndex", 0);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		deleteBtn = (ImageButton) findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(this);
		
		navBarLayout = (RelativeLayout) findViewById(R.id.navbar);
		pageTitleTextView = (TextView)findViewById(R.id.page_title);
		// For example, an initIndex of 0 with three names shows "1 / 3".
		pageTitleTextView.setText((initIndex+1)+" / "+mImgNames.size());
		
		viewPager = (ViewPager) findViewById(R.id.vimage_pager);
		viewPager.setOnPageChangeListener(this);
		// The paths are built once here, so later removals from mImgNames do not change the pages.
		pagerAdapter = new UploadImagePagerAdapter(getSupportFragmentManager(), doFormPaths());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(initIndex);
		// a tap (no real horizontal move) toggles the nav bar
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			float lastx = 0f;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:{
					lastx = event.getRawX();
					break;
				}
				case MotionEvent.ACTION_UP:{
					// Movement under 5 px between down and up counts as a tap. Returning false
					// leaves the events to the pager, so swiping still works.
					if(Math.abs(lastx - event.getRawX()) < 5){
						if(navBarLayout.getVisibility() == View.VISIBLE){
							navBarLayout.setVisibility(View.INVISIBLE);
						}else {
							navBarLayout.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				default:{
					break;
				}
				}
				return false;
			}
		});
		
		deletedImgNames = new ArrayList<String>();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scrolling more than 5 px hides a visible bar, but scrolling never shows it again.
		if(positionOffsetPixels > 5 && navBarLayout.getVisibility() == View.VISIBLE){
			navBarLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageSelected(int position) {
		pageTitleTextView.setText((position+1)+" / "+mImgNames.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:{
			Intent i = new Intent();
			i.putExtra("deletedImgNames", deletedImgNames);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
		case R.id.delete_btn:{
			int index = viewPager.getCurrentItem();
			if(mImgNames.size() > 0){
				// remove(imgName) drops the first equal string, so with duplicate names it removes
				// that first one even if it is not at index.
				String imgName = mImgNames.get(index);
				mImgNames.remove(imgName);
				deletedImgNames.add(imgName);
				Intent i = new Intent();
				i.putExtra("deletedImgNames", deletedImgNames);
				setResult(RESULT_OK, i);
				finish();
			}
			break;
		}
		default:
			break;
		}
	}
	
	public ArrayList<String> doFormPaths(){
		ArrayList<String> filePaths = new ArrayList<String>();
		File albumDir = MTHUtil.getAlbumDir();
		for(String filanameString : mImgNames){
			File fullPath = new File(albumDir, filanameString);
			filePaths.add("file://"+fullPath.getAbsolutePath());
		}
		return filePaths;
	}
}
