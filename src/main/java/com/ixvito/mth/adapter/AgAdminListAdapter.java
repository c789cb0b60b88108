/*
 * Shows property rows, each with a tick image, and keeps the ticks in a boolean array that runs
 * parallel to the data list. getView binds each row and sets up the tick image so that a touch
 * flips the matching array slot. getSelectPropIds, getSelectNum and clearSelection read or reset
 * that array. Because ticks are stored by position, the array is rebuilt whenever a new list is
 * supplied.
 */
package com.ixvito.mth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.AgAdminPropBean;

import java.util.ArrayList;

public class AgAdminListAdapter extends BaseAdapter {

    /**
     * Holds one row's views. It is created once per inflated row and kept in the row's tag, so a
     * recycled row can skip the findViewById lookups.
     */
    public class AgadminCellView{
        public TextView propTitleTV;
        public TextView priceTV;
        public TextView roombareTV;
        public TextView cDateTV;
        public TextView rDateTV;
        public ImageView checkBoxIV;
    }

    private ArrayList<AgAdminPropBean> mDataSource;
    /**
     * Holds one flag per data position. Its length is fixed to the list size when the list is set,
     * so it has to be rebuilt whenever the data list changes size.
     */
    private boolean[] selectIndex;
    
    Context mContext;
    
    public AgAdminListAdapter(Context context, ArrayList<AgAdminPropBean>data) {
        mDataSource = data;
        mContext = context;
        // The list must not be null, because its size sets the size of the selection array.
        selectIndex = new boolean[mDataSource.size()];
    }

    /**
     * Joins the pid of each ticked row, each followed by a comma. With rows 0 and 2 ticked and
     * pids 5 and 9, the result is "5,9,". With nothing ticked, the result is the empty string.
     */
    public String getSelectPropIds(){
        String ids = "";
        for(int i=0;i<selectIndex.length;i++){
            if(selectIndex[i]){
                ids = ids+mDataSource.get(i).pid+",";
            }
        }
        return ids;
    }
    
    public int getSelectNum(){
        int num=0;
        for(int i=0;i<selectIndex.length;i++){
            if(selectIndex[i]){
                num++;
            }
        }
        return num;
    }
    
    public void clearSelection(){
        for(int i=0;i<selectIndex.length;i++){
            selectIndex[i]=false;
        }
        notifyDataSetChanged();
    }
    
    /**
     * Replaces the data and drops every tick, because the old positions no longer match the new
     * rows. It does not call notifyDataSetChanged itself.
     */
    public void setmDataSource(ArrayList<AgAdminPropBean> mDataSource) {
        this.mDataSource = mDataSource;
        selectIndex = new boolean[mDataSource.size()];
    }

    @Override
    public int getCount() {
        return mDataSource==null?0:mDataSource.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        
        AgadminCellView cell = null;
        if(contentView==null){
            cell = new AgadminCellView();
            contentView = LayoutInflater.from(mContext).inflate(R.layout.list_agadmin_prop_cell, null);
            cell.checkBoxIV   = (ImageView)contentView.findViewById(R.id.cell_agadmin_checkbox);
            cell.propTitleTV  = (TextView)contentView.findViewById(R.id.cell_agadmin_title);
            cell.roombareTV   = (TextView)contentView.findViewById(R.id.cell_agadmin_roomarea);
            cell.priceTV      = (TextView)contentView.findViewById(R.id.cell_agadmin_price);
            cell.cDateTV      = (TextView)contentView.findViewById(R.id.cell_agadmin_cdate);
            cell.rDateTV      = (TextView)contentView.findViewById(R.id.cell_agadmin_rdate);
            // The listener is added once per inflated cell. It reads the row position from the tag
            // set during each bind, so after a cell is recycled it toggles the row that cell
            // currently shows.
            cell.checkBoxIV.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    // Only the press toggles the tick. Returning true consumes the whole gesture,
                    // so the touch is not passed on for the row's own handling.
                    case MotionEvent.ACTION_DOWN:
                        int position = (Integer)v.getTag();
                        selectIndex[position] = !selectIndex[position];
                        ((ImageView)v).setImageResource(selectIndex[position]?R.drawable.cell_check:R.drawable.cell_uncheck);                                               
                        break;
                    }    
                    return true;
                }
            });
            
            contentView.setTag(cell);
        }
        else{
            cell = (AgadminCellView)contentView.getTag();
        }
        
        AgAdminPropBean prop = mDataSource.get(position);
        // A recycled cell still shows the previous row's image, so the tick state is re-applied
        // from the array on every bind.
        cell.checkBoxIV.setImageResource(selectIndex[position]?R.drawable.cell_check:R.drawable.cell_uncheck);
        cell.propTitleTV.setText(prop.title);
        cell.roombareTV.setText(prop.bedroomNum+"房"+prop.sitroomNum+"厅  "+prop.bArea+"m²");
        cell.priceTV.setText(prop.price);
        cell.cDateTV.setText("创建时间:"+prop.createDate);
        cell.rDateTV.setText("最后刷新:"+prop.refreshDate);
        // Updates the position that the touch handler reads.
        cell.checkBoxIV.setTag(position);
        return contentView;
    }

}
