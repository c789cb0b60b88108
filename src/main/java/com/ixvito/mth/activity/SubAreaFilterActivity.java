/*
 * Builds a two-level area picker from the city data held by the application: a left list of areas,
 * with "全部区域" at index 0, and a right panel that slides in with the chosen area's sub-areas, each
 * list starting with "不限". The text and value lists are kept in parallel, so one index gives both
 * the display name and the id. Tapping area 0 returns at once. Tapping any other area opens the
 * panel, and tapping a sub-area returns its indexes and text as the result. The caller's last
 * choice comes in through the extras area_pos, subArea_text and subArea_pos.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.bean.CityAreaBean;
import com.ixvito.mth.bean.CitySubAreaBean;

import java.util.ArrayList;

public class SubAreaFilterActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	ListView c_line_listView;
	LinearLayout c_station_linearLayout;
	LinearLayout c_mask_linearLayout;
	ListView c_station_listView;
	Button c_confirm_button;
	Button c_reset_button;
	/**
	 * Per-area label shown in the left list's value column, indexed like areaTexts.
	 */
	private String[] StationtextS;
	LineListViewAdapter c_LineAdapter;
	StationListViewAdapter a_stationAdapter;
	Animation a_in_righttoleft;
	Animation a_out_lefttoright;
	MoveAnimationListener a_move_listener;
	View c_pre_cell;
	LineAndStationInfo m_lineAndStation;
	/**
	 * Area whose sub-areas the right adapter lists; it is set from the left-list tap.
	 */
	int m_current_line;
	/**
	 * True while the sub-area panel is shown, so a second area tap does not replay the slide-in
	 * animation.
	 */
	boolean m_isOutside;
	public String LineName;
	public String StationName;
	private MTHApplication application;
	private int initIndex;
	public String LineVaule;
	public String StationVaule;
	public int  line_init;
	public int station_init;
	public String station_text_init;
	public ArrayList<String> areaTexts;
	public ArrayList<String> areaValues;
	public ArrayList<ArrayList<String>>	subAreaText;
	public ArrayList<ArrayList<String>>	subAreaValue;
	private TextView search_title;
	/**
	 * Per-area position of the checked sub-area row; zero-filled entries mark row 0 ("不限") as
	 * checked.
	 */
	private int[] stations;
	private int line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_filter);
		application = (MTHApplication) getApplication();
		if (application.mCityInfo == null) {
			Toast.makeText(this, "正在更新城市信息", Toast.LENGTH_SHORT).show();
		} else {
			areaTexts = new ArrayList<String>();
			areaValues = new ArrayList<String>();
			areaTexts.add("全部区域");
			areaValues.add("-1");
			// Each area adds one entry to both lists, so with three areas both lists hold four
			// entries and position n in the left list maps to areaList index n-1.
			if (application.mCityInfo != null && application.mCityInfo.areaList != null) {
				for (CityAreaBean areaBen : application.mCityInfo.areaList) {
					areaTexts.add(areaBen.areaName);
					areaValues.add(areaBen.areaId);
				}
			}
			if (areaTexts != null) {
				search_title = (TextView)findViewById(R.id.search_title);
				search_title.setText("区域");
				subAreaText = new ArrayList<ArrayList<String>>();
				subAreaValue = new ArrayList<ArrayList<String>>();
				// index 0 ("all areas") has no sub-areas
				subAreaText.add(null);
				subAreaValue.add(null);
				if (application.mCityInfo.areaList != null)
				for (CityAreaBean areaBen
						: application.mCityInfo.areaList) {
					ArrayList<String> text_temp = new ArrayList<String>();
					ArrayList<String> value_temp = new ArrayList<String>();
					text_temp.add("不限");
					value_temp.add("-1");
					for (CitySubAreaBean subAreabean
							: areaBen.subAreaList) {
						text_temp.add(subAreabean.subName);
						value_temp.add(subAreabean.subId);

					}
					subAreaText.add(text_temp);
					subAreaValue.add(value_temp);
				}
				// The label and position arrays both take the area count, so any area position
				// indexes them directly.
				StationtextS = new String[areaTexts.size()];

				Intent intent = getIntent();

				line_init = intent.getIntExtra("area_pos", -1);
				station_text_init = intent.getStringExtra("subArea_text");
				station_init = intent.getIntExtra("subArea_pos", -1);

				for( int i=0; i<StationtextS.length; i++ )
				{
					StationtextS[i] = "不限";
				}
				// Restores the previous choice: area_pos 2, subArea_text "X" and subArea_pos 3
				// show "X" beside area 2, and row 3 is checked when area 2 is opened.
				if(line_init !=-1 && station_text_init != null )
				{
					StationtextS[line_init] = station_text_init;
				}
				stations = new int[areaTexts.size()];
				if(line_init !=-1 && station_init != -1)
				{
					stations[line_init] = (station_init);
				}
				LineName = "不限";
				initIndex = 0;
				line = 0;
				// initMembers must run before initViews, because setting the adapters makes them
				// query m_lineAndStation for their counts.
				initMembers();
				initViews();
				initAnimation();
			} else {
				Toast.makeText(this, "正在更新城市信息", Toast.LENGTH_SHORT).show();
			}
		}

	}
    void initViews(){
        c_mask_linearLayout = (LinearLayout)findViewById(R.id.mask_layout);
	    c_line_listView = (ListView)findViewById(R.id.train_line_listview);
	    c_line_listView.setOnItemClickListener(this);
	    c_LineAdapter = new LineListViewAdapter();		
		c_line_listView.setAdapter(c_LineAdapter);

		c_station_linearLayout = (LinearLayout)findViewById(R.id.train_station_board);
		c_station_listView = (ListView)findViewById(R.id.train_station_listview);
		c_station_listView.setOnItemClickListener(this);
		a_stationAdapter = new StationListViewAdapter();
		c_station_listView.setAdapter(a_stationAdapter);

		c_confirm_button = (Button)findViewById(R.id.filter_confirm);
		c_reset_button = (Button)findViewById(R.id.filter_reset);
		c_confirm_button.setOnClickListener( this );
		c_reset_button.setOnClickListener( this );
        ImageButton back_btn = (ImageButton)findViewById(R.id.search_back_btn);
        back_btn.setOnClickListener(this);
    }
	void initAnimation(){    	
    	a_in_righttoleft = AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft);    
    	a_out_lefttoright = AnimationUtils.loadAnimation(this, R.anim.out_lefttoright);
    	a_move_listener = new MoveAnimationListener();
    	a_in_righttoleft.setAnimationListener(a_move_listener);
    	a_out_lefttoright.setAnimationListener(a_move_listener);
    }
    void initMembers(){
         	
    	// Built from areaTexts and subAreaText, so adapter positions match the indexes of those
    	// lists.
    	m_lineAndStation = new LineAndStationInfo(areaTexts, subAreaText);
    	
    	// subAreaText holds null at index 0, so starting at 1 points the sub-area adapter at the
    	// first real area until a tap sets it.
    	m_current_line = 1;
    	m_isOutside = false;
    }
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.search_back_btn:
			{
				finish();
				break;
			}
			case R.id.filter_confirm: {
				Intent intent = new Intent();
				intent.putExtra("LineName", LineName);
				// LineVaule and StationVaule stay null until a sub-area has been tapped or reset
				// has run.
				intent.putExtra("LineVaule", LineVaule);
				intent.putExtra("StationName", StationName);
				intent.putExtra("StationVaule", StationVaule);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case R.id.filter_reset: {
				LineName  = "不限";
				LineVaule  = null;
				StationName  = null;
				StationVaule  = null;
				for( int i=0; i<StationtextS.length; i++ )
				{
					StationtextS[i] = "不限";
				}
				// A fresh zero-filled array moves every area's check back to row 0.
				stations = new int[areaTexts.size()];
				// Setting the adapter again makes the left list rebuild its cells with the reset
				// labels.
				c_line_listView.setAdapter(c_LineAdapter);
				break;
			}
			default: 
		}	
	}
 
	@Override
	public void onItemClick(AdapterView<?> parent,
			View cell,
			int position, long id) {   
		if (parent.getId() == R.id.train_line_listview) {
			// Position 0 is "全部区域". The result carries only selIndex 0 and no sub-area extras.
			if (position==0) {
				  	LineName = null;
					LineVaule = null;
   				    StationName   = null;
   				    StationVaule  = null;

					Intent intent = new Intent();		           
					intent.putExtra("selIndex", 0);
		            setResult(RESULT_OK, intent);
		            finish();

			} else {
				if (!m_isOutside) {
					c_station_linearLayout.startAnimation(a_in_righttoleft);
					c_station_linearLayout.setVisibility(View.VISIBLE);
					
					// Confirm and reset stay unclickable while the panel covers them; the
					// slide-out animation's end handler turns them back on.
					c_confirm_button.setClickable(false);
					c_reset_button.setClickable(false);
					
					m_isOutside = true;
				}
				m_current_line = position;
				line = position;
				// Redraws the right list for the new area, since both getCount and getView read
				// m_current_line.
				a_stationAdapter.notifyDataSetChanged();
				c_station_listView.smoothScrollToPosition(0);
	    		
	    		cell.setBackgroundColor(0xffffffff);
	    		c_mask_linearLayout.setVisibility(View.VISIBLE);

	    		// Clears the highlight on the previously tapped area cell so that only one area
	    		// stays marked.
	    		if( c_pre_cell!= null && c_pre_cell != cell )
	    			c_pre_cell.setBackgroundColor(0x00000000);
		    	
		    	c_pre_cell = cell;
			}
		} else if (parent.getId() == R.id.train_station_listview) {		
			initIndex = position;
			// position indexes the sub-area list of the area in line, so row 0 gives "不限" and
			// value "-1".
			StationtextS[line] = subAreaText.get(line).get(position);
			stations[line] = position;
			LineName = areaTexts.get(line);
			LineVaule = areaValues.get(line);
			StationName = subAreaText.get(line).get(position);
			StationVaule = subAreaValue.get(line).get(position);
			c_station_linearLayout.startAnimation(a_out_lefttoright);
			c_mask_linearLayout.setVisibility(View.GONE);
			if( c_pre_cell!= null && c_pre_cell != cell )
	    		c_pre_cell.setBackgroundColor(0x00000000);
	    	

			// Rebinding the left list makes it show the new label next to the chosen area.
			c_line_listView.setAdapter(c_LineAdapter);
			
			Intent intent = new Intent();
			// subareaIndex and subArea_pos carry the same position; subArea_text and subArea_pos
			// match the extras read in onCreate, so a later launch can restore this choice.
			intent.putExtra("selIndex", line);
			intent.putExtra("subareaIndex", stations[line]);
			intent.putExtra("subArea_text", StationtextS[line]);
			intent.putExtra("subArea_pos",stations[line]);
			Log.e("TAT","LineName="+LineName);
			Log.e("TAT","LineVaule="+LineVaule);
			Log.e("TAT","StationName="+StationName);
			Log.e("TAT","StationVaule="+StationVaule);
			setResult(RESULT_OK, intent);
	        finish();
		}
	}
 
	   private class MoveAnimationListener implements Animation.AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {
		       
		}

		@Override
		public void onAnimationEnd(Animation animation) {		        
		        
			c_station_listView.clearAnimation();
			// Only the slide-out animation hides the panel and turns the buttons back on; the
			// slide-in needs nothing done when it ends.
			if( animation == a_out_lefttoright )
	       	{
	       		c_station_linearLayout.setVisibility(View.GONE);
	       		c_confirm_button.setClickable(true);
				c_reset_button.setClickable(true);
				m_isOutside= false;
	       	}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		    	
	}
 	
	
	   private class LineListViewAdapter extends BaseAdapter{    		
    		
    		TextView c_lineTitle;
    		TextView c_stationValue ;
    		
			@Override
			public int getCount() {
				return m_lineAndStation.getSizeOfLines();				
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {		
				return arg0;
			}

			@Override
			public View getView(int position, View cell, ViewGroup listView) {
				
				// A new cell is inflated on every call instead of reusing the one passed in, so
				// each row is rebuilt from the current labels.
				cell = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_line_cell, null);		
		    	c_lineTitle = (TextView) cell.findViewById(R.id.line_cell_title);
		    	c_stationValue = (TextView) cell.findViewById(R.id.line_cell_value);
		    	
		    	c_lineTitle.setText(m_lineAndStation.getLineAt(position));
		    	// Reads the label by list position, which works because StationtextS has one entry
		    	// per area.
		    	c_stationValue.setText(StationtextS[position]);
		    	c_stationValue.setText(StationtextS[position]);
		    	
		    	
				return cell;
			}
	    		
	    }
	
    private class StationListViewAdapter extends BaseAdapter{
		    		
		    		TextView c_stationTitle;
		    		ImageView c_stationCheck ;
		    		
					@Override
					public int getCount() {
						Log.i("liwx", "m_current_line: " + m_current_line + "||count: " + m_lineAndStation.getSizeOfStations(m_current_line));
						return m_lineAndStation.getSizeOfStations(m_current_line);					
					}

					@Override
					public Object getItem(int arg0) {
						return null;
					}

					@Override
					public long getItemId(int position) {		
						return position;
					}

					@Override
					public View getView(int position, View cell, ViewGroup listView) {
						
						
						// Recycled cells are reused, so both branches below must reset the check
						// mark and background.
						if (cell==null) {
							cell = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_station_cell, null);		
						}
			    		
				    	c_stationTitle = (TextView) cell.findViewById(R.id.station_cell_title);
				    	c_stationCheck = (ImageView) cell.findViewById(R.id.station_cell_check);
				    	Log.i("liwx", "cell text: " + m_lineAndStation.getStationAt(m_current_line, position) + "=" + position);
				    	c_stationTitle.setText(m_lineAndStation.getStationAt(m_current_line, position));
		    			
				    	// The check is compared against stations[line], while the text comes from
				    	// m_current_line; the area-list tap sets both to the same position.
				    	if( position ==stations[line])
				    	{
				    		c_stationCheck.setVisibility(View.VISIBLE);
				    		cell.setBackgroundResource(R.color.stationview);	
				    	}
			    		else
			    		{
			    			c_stationCheck.setVisibility(View.INVISIBLE);
			    			cell.setBackgroundResource(R.color.white);
			    		}
				    	Log.e("TAT", "initIndex="+initIndex);

						
						return cell;
					
					}
			    		
			    }
    
}
