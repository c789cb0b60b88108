/*
 * ListView of option buttons, one per string, with the button at initIndex drawn selected. init
 * stores the options and initial index, installs a FilterAdapter in single-choice mode and scrolls
 * to that index; the XML constructors skip init, so such a view shows no rows until init is
 * called.
 */
package com.ixvito.mth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixvito.mth.R;

public class FilterView extends ListView{
	private String[] filterArray;
	private FilterAdapter arrayAdapter;
	private Context mContext;
	private int initIndex;
	
	public FilterView(Context context,String[] options,int init) {
		super(context);
		this.mContext = context;
		this.init(options, init);
	}
	
	public FilterView(Context context, AttributeSet attrs){
		super(context,attrs);
		this.mContext = context;
	}
	
	public FilterView(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.mContext = context;
	}
	
	public void init(String[] options,int init){
		this.filterArray = options;
		this.initIndex= init;
		this.arrayAdapter = new FilterAdapter();
		this.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.setAdapter(this.arrayAdapter);
		this.setSelection(init);
	}
	
	public class FilterAdapter extends BaseAdapter implements OnClickListener{

		@Override
		public int getCount() {
			return filterArray== null ? 0: filterArray.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilterItemView view;
			if(convertView == null){
				view = new FilterItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.filter_item, null);
				view.filterButton = (Button)convertView.findViewById(R.id.filter_button);
				view.filterButton.setOnClickListener(this);
				convertView.setTag(view);
			}
			else{
				view = (FilterItemView)convertView.getTag();
			}
			// The position is stored on the button each time the row is bound, so a recycled row
			// reports its current position when clicked.
			view.filterButton.setTag(position);
			view.filterButton.setText(filterArray[position]);
			// The highlight is drawn from initIndex, which only init sets.
			if(position == initIndex){
				view.filterButton.setSelected(true);
			}
			else{
				view.filterButton.setSelected(false);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Reads back the position tag set in getView and marks that row checked in the
			// ListView's single-choice state.
			int postion = (Integer)v.getTag();
			setItemChecked(postion, true);
		}
		
		public class FilterItemView{
			Button filterButton;
		}
		
	}

}
