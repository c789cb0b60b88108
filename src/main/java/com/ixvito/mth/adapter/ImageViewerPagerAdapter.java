/*
 * Pages through an array of image URLs, one fragment per URL, each showing its image through the
 * shared ImageLoader. getItem builds a fresh ArrayListFragment whose URL travels in its arguments
 * bundle. The fragment builds its display options in onCreate and starts the load in onCreateView.
 */
package com.ixvito.mth.adapter;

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

public class ImageViewerPagerAdapter extends FragmentPagerAdapter {
	private String[] mDataSource;

	public ImageViewerPagerAdapter(FragmentManager fm, String[] array) {
		super(fm);
		this.mDataSource = array;
	}

	@Override
	public Fragment getItem(int pos) {
		return ArrayListFragment.newInstance(mDataSource[pos]);
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.length;
	}

	public static class ArrayListFragment extends Fragment {
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		/**
		 * The URL goes into the arguments rather than a field so it survives when the framework
		 * recreates the fragment.
		 */
		static ArrayListFragment newInstance(String imgurl) {
			ArrayListFragment f = new ArrayListFragment();
			Bundle args = new Bundle();
			args.putString("url", imgurl);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.image_default)
					.showImageForEmptyUri(R.drawable.image_default)
					.showImageOnFail(R.drawable.image_default)
					.cacheInMemory().cacheOnDisc().build();
			// The global ImageLoader must already be initialised with a configuration before
			// displayImage runs, as the library requires.
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			String imgurl = getArguments().getString("url");
			// attachToRoot is false because the pager adds the returned view itself.
			View v = inflater.inflate(R.layout.image_viewer_page, container,
					false);
			ImageView imageView = (ImageView) v.findViewById(R.id.imageview);
			imageLoader.displayImage(imgurl, imageView, options);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

	}

}
