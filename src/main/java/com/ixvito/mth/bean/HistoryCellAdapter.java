/*
 * Feeds a list view with search history rows, each showing two text values from a
 * SearchHistoryBean. Rows are recycled through a SearchCell holder kept as the view tag, so
 * findViewById runs only when a new row is inflated.
 */
package com.ixvito.mth.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvito.mth.R;

import java.util.ArrayList;

public class HistoryCellAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SearchHistoryBean> mDataSource;
    /**
     * Swaps in the new list without calling notifyDataSetChanged, so the list view only sees the
     * change once that is called.
     */
    public void setmDataSource(ArrayList<SearchHistoryBean> datasrc) {
        this.mDataSource = datasrc;
    }
    public HistoryCellAdapter(Context context, ArrayList<SearchHistoryBean> datasrc) {
        this.mDataSource = datasrc;
        this.mContext = context;
    }
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return mDataSource ==null?0:mDataSource.size();
    }
    public Object getItem(int position) {
        return null;
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchCell itemCell ;
        if (convertView == null) {
            itemCell = new SearchCell();
            // Inflated with no parent, so the row is not attached here; the list view adds it.
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.search_history_cell, null);
            itemCell.text1 =(TextView)convertView.findViewById(R.id.textview1);
            itemCell.text2 =(TextView)convertView.findViewById(R.id.textview2);
            convertView.setTag(itemCell);
        } else {
            itemCell =(SearchCell)convertView.getTag();
        }
        SearchHistoryBean bean =this.mDataSource.get(position);
        itemCell.text1.setText(bean.text1);
        itemCell.text2.setText(bean.text2);
        return convertView;
    }
    public class SearchCell {
        public TextView text1;
        public TextView text2;
    }
}
