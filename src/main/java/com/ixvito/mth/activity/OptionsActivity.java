/*
 * Shows the choices passed in by the caller and returns the tapped one as the activity result.
 * onCreate loads the extras into three fields that the inner adapter and onItemClick share; the
 * back button finishes without setResult, so the caller gets RESULT_CANCELED.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.R;

/**
 * One filter's choices: the rows of "text" with row "index" checked; a tap returns selIndex,
 * selText and selValue.
 */
public class OptionsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String[] mTexts;
	/**
	 * Parallel to mTexts: the value returned for the row at the same position.
	 */
	private String[] mValues;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);
		Intent intent = getIntent();
		mTexts = intent.getStringArrayExtra("text");
		mValues = intent.getStringArrayExtra("value");
		// Defaults to 0, so the first row shows checked when no index is passed.
		mIndex = intent.getIntExtra("index", 0);
		((TextView) findViewById(R.id.option_title)).setText(intent.getStringExtra("title"));
		ImageButton backBtn = (ImageButton) findViewById(R.id.option_back_btn);
		backBtn.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.option_listview);
		listView.setAdapter(new OptionAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The position indexes both arrays: tapping the third row returns selIndex 2 with
		// mTexts[2] and mValues[2].
		intent.putExtra("selIndex", position);
		intent.putExtra("selText", mTexts[position]);
		intent.putExtra("selValue", mValues[position]);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class OptionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// No text extra gives an empty list.
			return mTexts == null ? 0 : mTexts.length;
		}

		@Override
		public Object getItem(int position) {
			return mTexts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only new rows are inflated; both text and check image
			// are set each time since a reused row keeps its old contents.
			if (convertView == null) {
				convertView = LayoutInflater.from(OptionsActivity.this).inflate(R.layout.list_option_cell, null);
			}
			((TextView) convertView.findViewById(R.id.option_cell_text)).setText(mTexts[position]);
			((ImageView) convertView.findViewById(R.id.option_cell_check))
					.setImageResource(position == mIndex ? R.drawable.cell_check : R.drawable.cell_uncheck);
			return convertView;
		}
	}
}
