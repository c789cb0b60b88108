/*
 * Shows a fixed sequence of drawable resources as swipeable pages, one fragment per array entry.
 * getItem passes the resource id to a fragment through its arguments, and onCreateView inflates
 * image_viewer_page and sets that drawable on its ImageView.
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

public class GuideViewPagerAdapter extends FragmentPagerAdapter {
       private int [] mDataSource;
	
      public GuideViewPagerAdapter(FragmentManager fm, int [] array) {
        super(fm);
        mDataSource = array;
      }

      @Override
      public Fragment getItem(int pos) {
        // The id is stored in the fragment's arguments under "rid", so it survives when the system
        // recreates the fragment.
        return ArrayListFragment.newInstance(mDataSource[pos]);
      }

	@Override
	public int getCount() {
		// A null array gives no pages.
		return mDataSource == null ? 0 : mDataSource.length;
	}
	
	public static class ArrayListFragment extends Fragment {
		    static ArrayListFragment newInstance(int rid) {
		      ArrayListFragment f = new ArrayListFragment();
		      Bundle args = new Bundle();
		      args.putInt("rid", rid);
		      f.setArguments(args);		      
		      return f;
		    }
		

		    @Override
		    public void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);

		      
		    }
		    @Override
		    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                             Bundle savedInstanceState) {
		    	
		      // Reads the id that newInstance stored. It must be a drawable resource id, because
		      // it is passed to setImageResource.
		      int imgid = getArguments().getInt("rid");		      
		      
		      
		      View v = inflater.inflate(R.layout.image_viewer_page, container, false);
		      
		      ImageView imageView = (ImageView)v.findViewById(R.id.imageview);
		      imageView.setImageResource(imgid);
		      
		     
		      return v;
		    }

		    @Override
		    public void onActivityCreated(Bundle savedInstanceState) {
		        super.onActivityCreated(savedInstanceState);
		        
		    }
		  }
	}
