/*
 * Lists plain strings, one per row, in the agent_history_cell layout. getView inflates a row only
 * when it is given no recycled view, keeps a SearchCell holder on the row's tag, and sets text1 to
 * the string at that position.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvito.mth.R;

import java.util.ArrayList;

public class HistoryCellAdapter1 extends BaseAdapter {

	     private  ArrayList<String> mDataSource;
	      private Context mContext;
	
       /**
        * Swaps the list without notifying, so the caller must call notifyDataSetChanged
        * afterwards.
        */
       public void setmDataSource(ArrayList<String> datasrc) {
    	   mDataSource = datasrc;
       }
       
	   public HistoryCellAdapter1(Context context, ArrayList<String> datasrc) {
		   mDataSource = datasrc;
	       mContext = context;
	 
	   }
   
     
       @Override
	public int getCount() {
    	   // A null list shows as empty.
    	   return mDataSource == null ? 0 : mDataSource.size();
	}
	
	 public class SearchCell {
         public  TextView text1;
         public  TextView text2;
	 }
	
       @Override
	public Object getItem(int position) {
		// Returns null, so the string for a row can only be read from the list passed in.
		return null;
	}

       @Override
	public long getItemId(int position) {
		return position;
	}
       
       

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchCell itemCell;
		if (convertView == null) {
			itemCell = new SearchCell();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.agent_history_cell, null);
			itemCell.text1 = ((TextView)convertView.findViewById(R.id.textview1));
			convertView.setTag(itemCell);
		} else {
			itemCell = (SearchCell) convertView.getTag();
		}
    
		final String bean = mDataSource.get(position);
    
		itemCell.text1.setText(bean);
		return convertView;
	}
	
    
}
