/*
 * A two-pane picker for a metro line and station that hands the choice back to the caller as an
 * activity result. The line list and the station lists come from the application object. Tapping a
 * line slides in the station panel for that line. Tapping a station fills
 * LineName/LineVaule/StationName/StationVaule and finishes. The three extras line_init,
 * station_text and station_pos are written to the result and read again in onCreate, so a caller
 * that passes them back gets the previous station preselected. Row 0 of the line list finishes at
 * once with the "不限" result.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;

import java.util.ArrayList;

public class TrainFilterActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	ListView c_line_listView;// 地铁线路列表
	LineListViewAdapter c_LineAdapter;// 地铁线路适配器
	ListView c_station_listView;// 各地铁线路中站的列表
	StationListViewAdapter a_stationAdapter;// 地铁站的适配器
	LinearLayout c_station_linearLayout;// 可移动的车站面板
	Button c_confirm_button;// 确定按钮
	Button c_reset_button;// 重置按钮
	LinearLayout c_mask_linearLayout;// 背景遮罩层

	Animation a_in_righttoleft;// 进入动画
	Animation a_out_lefttoright;// 退出动画
	MoveAnimationListener a_move_listener;// 动画监听器

	LineAndStationInfo m_lineAndStation;// 保存所有地铁站信息
	View c_pre_cell;// 前一次被点击的item
	int m_current_line;// 当前哪条地铁被点击

	boolean m_isOutside;// 地铁站View是否露出

	private ArrayList<String> metroLineText;
	private ArrayList<String> metroLineValue;
	private ArrayList<ArrayList<String>> metroStationText;
	private ArrayList<ArrayList<String>> metroStationValue;
	private MTHApplication myapp;
	/**
	 * Preselection read from the launching intent; -1 (or a null station_text) means nothing was
	 * preselected.
	 */
	public int line_init;
	public String station_text_init;
	public int station_init;
	/**
	 * Result fields sent by the confirm button and by a station tap; LineName starts as "不限" and
	 * the other three stay null until a station is known.
	 */
	public String LineName;
	public String LineVaule;
	public String StationName;
	public String StationVaule;
	/**
	 * Per-line text shown in the right-hand column of the line list, indexed by line row position;
	 * "不限" until a station of that line is picked.
	 */
	private String[] StationtextS;

	/**
	 * Per-line index of the selected station; new int[] defaults every entry to 0, so the first
	 * station is checked for a line never chosen.
	 */
	private int[] stations;
	private int initIndex;
	/**
	 * Line whose stations are on screen; it indexes stations and StationtextS and is set together
	 * with m_current_line on every line tap.
	 */
	private int line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_filter);
		myapp = (MTHApplication) this.getApplication();
		metroLineText = myapp.metroLineText;
		metroLineValue = myapp.metroLineValue;
		metroStationText = myapp.metroStationText;
		metroStationValue = myapp.metroStationValue;
		StationtextS = new String[metroLineText.size()];

		Intent intent = getIntent();
		line_init = intent.getIntExtra("line_init", -1);
		station_text_init = intent.getStringExtra("station_text");
		station_init = intent.getIntExtra("station_pos", -1);
		for (int i = 0; i < StationtextS.length; i++) {
			StationtextS[i] = "不限";
		}
		// line_init must be below the line count, otherwise indexing StationtextS throws.
		if (line_init != -1 && station_text_init != null) {
			StationtextS[line_init] = station_text_init;
		}
		
		stations = new int[metroLineText.size()];
		if (line_init != -1 && station_init != -1) {
			stations[line_init] = station_init;
		}
		
		LineName = "不限";
		// 再次打开时，确定按钮沿用上次选中的线路和车站
		if (line_init != -1 && station_init != -1 && station_text_init != null) {
			LineName = metroLineText.get(line_init);
			LineVaule = metroLineValue.get(line_init);
			StationName = station_text_init;
			StationVaule = metroStationValue.get(line_init).get(station_init);
		}
		// initIndex is only stored on a station tap and logged.
		initIndex = 0;
		line = 0;
		// Must run before initViews, because ListView.setAdapter calls getCount, which reads
		// m_lineAndStation.
		initMembers();// 初始化成员变量
		initViews();// 初始化控件
		initAnimation();// 初始化动画效果
	}

	// 初始化控件
	void initViews() {
		c_mask_linearLayout = (LinearLayout) this.findViewById(R.id.mask_layout);

		c_line_listView = (ListView) this.findViewById(R.id.train_line_listview);
		c_line_listView.setOnItemClickListener(this);
		c_LineAdapter = new LineListViewAdapter();
		c_line_listView.setAdapter(c_LineAdapter);

		c_station_linearLayout = (LinearLayout) this.findViewById(R.id.train_station_board);
		c_station_listView = (ListView) this.findViewById(R.id.train_station_listview);
		c_station_listView.setOnItemClickListener(this);
		a_stationAdapter = new StationListViewAdapter();
		c_station_listView.setAdapter(a_stationAdapter);

		c_confirm_button = (Button) this.findViewById(R.id.filter_confirm);
		c_reset_button = (Button) this.findViewById(R.id.filter_reset);
		c_confirm_button.setOnClickListener(this);
		c_reset_button.setOnClickListener(this);

		ImageButton back_btn = (ImageButton) this.findViewById(R.id.search_back_btn);
		back_btn.setOnClickListener(this);
	}

	// 初始化动画效果
	void initAnimation() {
		a_in_righttoleft = AnimationUtils.loadAnimation(this, R.anim.enter_righttoleft);
		a_out_lefttoright = AnimationUtils.loadAnimation(this, R.anim.out_lefttoright);
		a_move_listener = new MoveAnimationListener();
		// Both animations share one listener, which tells them apart by identity in
		// onAnimationEnd.
		a_in_righttoleft.setAnimationListener(a_move_listener);
		a_out_lefttoright.setAnimationListener(a_move_listener);
	}

	// 初始化成员变量
	void initMembers() {
		m_lineAndStation = new LineAndStationInfo(metroLineText, metroStationText);
		// The station adapter's getCount reads this value before any line has been tapped.
		m_current_line = 1;
		m_isOutside = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back_btn:
			this.finish();
			break;
		// With no tap and no preselection, this returns LineName "不限" and null for the other
		// three.
		case R.id.filter_confirm:
			Intent intent = new Intent();
			intent.putExtra("LineName", LineName);
			intent.putExtra("LineVaule", LineVaule);
			intent.putExtra("StationName", StationName);
			intent.putExtra("StationVaule", StationVaule);
			// 沿用的车站在下次打开时仍显示为选中
			if (StationName != null) {
				intent.putExtra("line_init", line_init);
				intent.putExtra("station_text", station_text_init);
				intent.putExtra("station_pos", station_init);
			}
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		case R.id.filter_reset:
			LineName = "不限";
			LineVaule = null;
			StationName = null;
			StationVaule = null;
			for (int i = 0; i < StationtextS.length; i++) {
				StationtextS[i] = "不限";
			}
			// A fresh array puts every line back to station index 0, and resetting the adapter
			// redraws each row with "不限".
			stations = new int[metroLineText.size()]; // 恢复默认值
			c_line_listView.setAdapter(c_LineAdapter);
			break;
		default:
			break;
		}
	}

	// 点击视图事件
	@Override
	public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
		if (parent.getId() == R.id.train_line_listview) {
			// Row 0 skips the station panel and clears all four result fields before finishing.
			if (position == 0) {
				LineName = null;
				LineVaule = null;
				StationName = null;
				StationVaule = null;
				Intent intent = new Intent();
				intent.putExtra("LineName", "不限");
				intent.putExtra("LineVaule", LineVaule);
				intent.putExtra("StationName", StationName);
				intent.putExtra("StationVaule", StationVaule);
				this.setResult(RESULT_OK, intent);
				this.finish();
			} else {
				// 车站面板从右向左滑入
				if (!m_isOutside) {
					c_station_linearLayout.startAnimation(a_in_righttoleft);
					c_station_linearLayout.setVisibility(LinearLayout.VISIBLE);
					// Confirm and reset stay disabled while the panel is out; only the end of the
					// exit animation enables them again.
					c_confirm_button.setClickable(false);
					c_reset_button.setClickable(false);
					m_isOutside = true;
				}
				// 更新车站列表
				m_current_line = position;
				line = position;
				// Makes getCount and getView reread m_current_line and stations[line] for the
				// newly tapped line.
				a_stationAdapter.notifyDataSetChanged();
				c_station_listView.smoothScrollToPosition(0);
				// 高亮当前线路并显示遮罩层
				cell.setBackgroundColor(Color.WHITE);
				c_mask_linearLayout.setVisibility(LinearLayout.VISIBLE);
				// 恢复前一次点击线路的颜色
				if (c_pre_cell != null && c_pre_cell != cell) {
					c_pre_cell.setBackgroundColor(Color.TRANSPARENT);
				}
				c_pre_cell = cell;
			}
		} else if (parent.getId() == R.id.train_station_listview) {
			initIndex = position;
			StationtextS[line] = metroStationText.get(line).get(position);
			stations[line] = position;
			// 点击车站列表后，车站面板向右收起
			LineName = metroLineText.get(line);
			LineVaule = metroLineValue.get(line);
			StationName = metroStationText.get(line).get(position);
			StationVaule = metroStationValue.get(line).get(position);
			c_station_linearLayout.startAnimation(a_out_lefttoright);
			c_mask_linearLayout.setVisibility(LinearLayout.GONE);
			// 恢复前一次点击线路的颜色
			if (c_pre_cell != null && c_pre_cell != cell) {
				c_pre_cell.setBackgroundColor(Color.TRANSPARENT);
			}
			// Re-setting the adapter redraws the line rows with the updated StationtextS.
			c_line_listView.setAdapter(c_LineAdapter);
			Intent intent = new Intent();
			intent.putExtra("LineName", LineName);
			intent.putExtra("LineVaule", LineVaule);
			intent.putExtra("StationName", StationName);
			intent.putExtra("StationVaule", StationVaule);
			intent.putExtra("line_init", line);
			intent.putExtra("station_text", StationtextS[line]);
			intent.putExtra("station_pos", stations[line]);
			Log.e("TAT", "LineName=" + LineName);
			Log.e("TAT", "LineVaule=" + LineVaule);
			Log.e("TAT", "StationName=" + StationName);
			Log.e("TAT", "StationVaule=" + StationVaule);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	// 地铁线路列表适配器
	private class LineListViewAdapter extends BaseAdapter {
		TextView c_lineTitle;
		TextView c_stationValue;

		public LineListViewAdapter() {
		}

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
			// A recycled row is reused, and a new one is inflated only when none is given.
			if (cell == null) {
				cell = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_line_cell, null);
			}
			c_lineTitle = (TextView) cell.findViewById(R.id.line_cell_title);
			c_stationValue = (TextView) cell.findViewById(R.id.line_cell_value);
			c_lineTitle.setText(m_lineAndStation.getLineAt(position));
			// Needs getSizeOfLines to be no larger than StationtextS.length, or this index throws.
			c_stationValue.setText(StationtextS[position]);
			return cell;
		}
	}

	// 地铁车站列表
	private class StationListViewAdapter extends BaseAdapter {
		TextView c_stationTitle;
		ImageView c_stationCheck;

		@Override
		public int getCount() {
			Log.i("liwx", "m_current_line: " + m_current_line + "||count: " + m_lineAndStation.getSizeOfStations(m_current_line));
			// The count follows m_current_line, so notifyDataSetChanged after a line tap resizes
			// the list.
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
			if (cell == null) {
				cell = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_station_cell, null);

			}
			c_stationTitle = (TextView) cell.findViewById(R.id.station_cell_title);
			c_stationCheck = (ImageView) cell.findViewById(R.id.station_cell_check);
			Log.i("liwx", "cell text: " + m_lineAndStation.getStationAt(m_current_line, position) + "=" + position);
			c_stationTitle.setText(m_lineAndStation.getStationAt(m_current_line, position));

			// The checkmark and highlight go on the row equal to stations[line]; every other row
			// is reset, because rows are recycled.
			if (position == stations[line]) {
				c_stationCheck.setVisibility(View.VISIBLE);
				cell.setBackgroundResource(R.color.stationview);
			} else {
				c_stationCheck.setVisibility(View.INVISIBLE);
				cell.setBackgroundResource(R.color.white);
			}
			Log.e("TAT", "initIndex=" + initIndex);
			return cell;
		}
	}

	// /////////////////////监听器////////////////////////////

	// 左右移动动画监听器
	private class MoveAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			c_station_listView.clearAnimation();
			// Only the exit animation hides the panel, enables the buttons again and clears
			// m_isOutside; the end of the enter animation changes no state.
			if (animation == a_out_lefttoright) {
				c_station_linearLayout.setVisibility(LinearLayout.GONE);
				c_confirm_button.setClickable(true);
				c_reset_button.setClickable(true);
				m_isOutside = false;
			}
		}
	}
	// 私有类 end
}
