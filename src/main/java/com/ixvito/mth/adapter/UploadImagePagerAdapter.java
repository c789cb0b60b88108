package com.ixvito.mth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per local picture, given as a "file://" URI, shown by the image viewer's own page. A
 * null list gives zero pages.
 */
public class UploadImagePagerAdapter extends FragmentPagerAdapter {
	private ArrayList<String> mDataSource;

	public UploadImagePagerAdapter(FragmentManager fm, ArrayList<String> paths) {
		super(fm);
		this.mDataSource = paths;
	}

	@Override
	public Fragment getItem(int pos) {
		return ImageViewerPagerAdapter.ArrayListFragment.newInstance(mDataSource.get(pos));
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}
}
