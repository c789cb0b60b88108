/*
 * Renders map-backed rows from list_normal_cell with an optional icon, label, hint and indicator.
 * Each map may hold an Integer drawable id under "image", and Strings under "text" and "hintText".
 * getView fills a NormalCell holder kept in the row tag. It then gives row 3 a background sign
 * instead of text when that row's hint is exactly "new".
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

public class NormalCellAdapter extends BaseAdapter {
	private ArrayList<Map<String, Object>> mDataSource;
	private Context mContext;

	public  class NormalCell {
		public ImageView cellImageView;
		public TextView cellTextView;
		public ImageView indicatorImageView;
		public TextView hintTextView;
	}
	private boolean showIndicator;


	/**
	 * The indicator flag holds for all rows; there is no per-row control.
	 */
	public NormalCellAdapter(Context context, ArrayList<Map<String, Object>> data, boolean isIndicator){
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_normal_cell, null);
			normalCell.cellImageView=(ImageView) convertView.findViewById(R.id.normal_cell_image);
			normalCell.cellTextView=(TextView) convertView.findViewById(R.id.normal_cell_text);
			normalCell.indicatorImageView=(ImageView) convertView.findViewById(R.id.normal_cell_indicator);
			normalCell.hintTextView=(TextView) convertView.findViewById(R.id.hint_text);
			
			
			// This runs only when a row is first inflated; the bind below sets the background
			// again, since a recycled view can come from another row.
			if (position==3){
				if ("new".equals(mDataSource.get(position).get("hintText")))
					normalCell.hintTextView.setBackgroundResource(R.drawable.new_sign);
			}		
			convertView.setTag(normalCell);
		}
		else
			normalCell = (NormalCell) convertView.getTag();
		
		Map<String, Object> item=mDataSource.get(position);
		// A missing "image" key hides the icon; a value of another type throws ClassCastException.
		Integer image=(Integer)item.get("image");
		if (image==null)
			normalCell.cellImageView.setVisibility(View.GONE);
		else {
			normalCell.cellImageView.setVisibility(View.VISIBLE);
			normalCell.cellImageView.setImageResource(image);
		}	
		// INVISIBLE keeps the indicator's width so labels line up across rows.
		if(!showIndicator)
			normalCell.indicatorImageView.setVisibility(View.INVISIBLE);
		String text=(String) item.get("text");
		normalCell.cellTextView.setText(text);
		String hint_text=(String) item.get("hintText");
		// A null hint collapses the view; any other string, including "new", is written here and
		// may be replaced by the sign below.
		if (hint_text==null)
			normalCell.hintTextView.setVisibility(View.GONE);
		else {
			normalCell.hintTextView.setVisibility(View.VISIBLE);
			normalCell.hintTextView.setText(hint_text);
		}
		
		// At position 3, a "new" hint shows only the background sign, so the literal text is
		// cleared. Every other row has no sign.
		normalCell.hintTextView.setBackgroundResource(0);
		if (position==3){
			if ("new".equals(mDataSource.get(position).get("hintText"))) {
				normalCell.hintTextView.setText("");
				normalCell.hintTextView.setBackgroundResource(R.drawable.new_sign);
			}
		}
		return convertView;
	}

}
