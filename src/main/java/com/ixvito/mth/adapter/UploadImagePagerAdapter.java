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

import java.util.ArrayList;

/**
 * One page per local picture, given as a "file://" URI or a plain file path. A null list gives
 * zero pages.
 */
public class UploadImagePagerAdapter extends FragmentPagerAdapter {
	private ArrayList<String> mDataSource;

	public UploadImagePagerAdapter(FragmentManager fm, ArrayList<String> paths) {
		super(fm);
		this.mDataSource = paths;
	}

	@Override
	public Fragment getItem(int pos) {
		return UploadImageFragment.newInstance(mDataSource.get(pos));
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	public static class UploadImageFragment extends Fragment {
		private ImageLoader imageLoader;
		private DisplayImageOptions options;

		/**
		 * The path goes in the arguments Bundle, so it survives when the framework recreates the
		 * fragment.
		 */
		static UploadImageFragment newInstance(String path) {
			UploadImageFragment f = new UploadImageFragment();
			Bundle args = new Bundle();
			args.putString("path", path);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Local files are read again on each show, so nothing is cached.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.image_default)
					.showImageForEmptyUri(R.drawable.image_default)
					.showImageOnFail(R.drawable.image_default)
					.build();
			// Uses the global ImageLoader singleton, which must already be initialised.
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			String path = getArguments().getString("path");
			// ImageLoader reads local files through "file://" URIs.
			if (path != null && !path.startsWith("file://")) {
				path = "file://" + path;
			}
			View v = inflater.inflate(R.layout.image_viewer_page, container,
					false);
			ImageView imageView = (ImageView) v.findViewById(R.id.imageview);
			imageLoader.displayImage(path, imageView, options);
			return v;
		}
	}

}
