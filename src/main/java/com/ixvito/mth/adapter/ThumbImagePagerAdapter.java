package com.ixvito.mth.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvito.mth.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The thumbnail gallery of a detail screen: one page per picture URL. A null array gives zero
 * pages. The pages take no touches, so a tap reaches the ViewPager's own touch listener (the
 * screens open the full-size viewer from there).
 */
public class ThumbImagePagerAdapter extends FragmentPagerAdapter {
	private String[] mDataSource;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public ThumbImagePagerAdapter(FragmentManager fm, String[] array, Context context,
			ImageLoader loader, DisplayImageOptions options) {
		super(fm);
		this.mDataSource = array;
		this.mImageLoader = loader;
		this.mOptions = options;
	}

	@Override
	public Fragment getItem(int pos) {
		ThumbFragment f = ThumbFragment.newInstance(mDataSource[pos]);
		f.imageLoader = mImageLoader;
		f.options = mOptions;
		return f;
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.length;
	}

	public static class ThumbFragment extends Fragment {
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		/**
		 * The URL goes in the arguments Bundle, so it survives when the framework recreates the
		 * fragment; the loader and options are then the global ones.
		 */
		static ThumbFragment newInstance(String imgurl) {
			ThumbFragment f = new ThumbFragment();
			Bundle args = new Bundle();
			args.putString("url", imgurl);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (options == null) {
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.image_default)
						.showImageForEmptyUri(R.drawable.image_default)
						.showImageOnFail(R.drawable.image_default)
						.cacheInMemory().cacheOnDisc().build();
			}
			if (imageLoader == null) {
				// The global ImageLoader singleton, which must already be initialised.
				imageLoader = ImageLoader.getInstance();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			String imgurl = getArguments().getString("url");
			View v = inflater.inflate(R.layout.thumb_image_view, container, false);
			ImageView imageView = (ImageView) v.findViewById(R.id.thumb_image);
			v.setClickable(false);
			imageView.setClickable(false);
			imageLoader.displayImage(imgurl, imageView, options);
			return v;
		}
	}

}
