package com.ixvito.mth.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The thumbnail gallery of a detail screen: one page per picture URL, shown by the image viewer's
 * own page (with the global loader and the same options as the ones passed in). A null array gives
 * zero pages. The pages take no touches, so a tap reaches the ViewPager's own touch listener (the
 * screens open the full-size viewer from there).
 */
public class ThumbImagePagerAdapter extends FragmentPagerAdapter {
	private String[] mDataSource;

	public ThumbImagePagerAdapter(FragmentManager fm, String[] array, Context context,
			ImageLoader loader, DisplayImageOptions options) {
		super(fm);
		this.mDataSource = array;
	}

	@Override
	public Fragment getItem(int pos) {
		// Called only for positions below getCount, so the array is non-null here.
		// FragmentPagerAdapter reuses a page once made, so a later change to an element does not
		// redraw it.
		return ImageViewerPagerAdapter.ArrayListFragment.newInstance(mDataSource[pos]);
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.length;
	}
}
