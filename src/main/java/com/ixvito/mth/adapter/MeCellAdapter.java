/*
 * Turns a list of maps into rows inflated from list_me_cell. Each map may hold an Integer drawable
 * id under "image", and Strings under "text", "hintText" and "hintText1". getView reads these into
 * a NormalCell holder kept in the row tag. A missing image or hintText1 collapses that view, while
 * hintText is written as is.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvito.mth.R;

import java.util.ArrayList;
import java.util.Map;

public class MeCellAdapter extends BaseAdapter {
	private ArrayList<Map<String, Object>> mDataSource;
	private Context mContext;
	public  class NormalCell {
		public ImageView cellImageView;
		public TextView cellTextView;
		public ImageView indicatorImageView;
		public TextView meTextView;
		public TextView meTextView1;
	}
	private boolean showIndicator;

	/**
	 * showIndicator applies to every row; false hides the trailing indicator in each of them.
	 */
	public MeCellAdapter(Context context, ArrayList<Map<String, Object>> data, boolean isIndicator){
		mDataSource=data;
		showIndicator=isIndicator;
		mContext=context;
	}

	@Override
	public int getCount() {
		if (mDataSource == null)
			return 0;
		return mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; the row maps are read only inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NormalCell normalCell;
		if(convertView == null){
			normalCell = new NormalCell();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_me_cell, null);
			normalCell.cellImageView=(ImageView) convertView.findViewById(R.id.normal_cell_image);
			normalCell.cellTextView=(TextView) convertView.findViewById(R.id.normal_cell_text);
			normalCell.indicatorImageView=(ImageView) convertView.findViewById(R.id.normal_cell_indicator);
			normalCell.meTextView=(TextView) convertView.findViewById(R.id.meText);
			normalCell.meTextView1=(TextView) convertView.findViewById(R.id.meText1);
			convertView.setTag(normalCell);
		}
		else
			normalCell = (NormalCell) convertView.getTag();
		Map<String, Object> item=mDataSource.get(position);
		// These casts throw ClassCastException if a map holds another type under these keys.
		Integer image=(Integer)item.get("image");
		if (image==null)
			normalCell.cellImageView.setVisibility(View.GONE);
		else {
			normalCell.cellImageView.setVisibility(View.VISIBLE);
			normalCell.cellImageView.setImageResource(image);
		}	
		if(!showIndicator)
			normalCell.indicatorImageView.setVisibility(View.INVISIBLE);
		String text=(String) item.get("text");
		normalCell.cellTextView.setText(text);
		String hint_text=(String) item.get("hintText");
		normalCell.meTextView.setText(hint_text);
		
		String hint_text1=(String) item.get("hintText1");
		// hintText1 is optional: null removes the view from the layout, and a recycled row gets it
		// back as soon as a value is present.
		if (hint_text1==null)
			normalCell.meTextView1.setVisibility(View.GONE);
		else {
			normalCell.meTextView1.setVisibility(View.VISIBLE);
			normalCell.meTextView1.setText(hint_text1);
		}	
		return convertView;
	}

}
