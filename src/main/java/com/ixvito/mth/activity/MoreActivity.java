/*
 * Builds a two-row list, holding the agent web page and the push switch, plus an agent button
 * whose target depends on login age. The push row reads and writes MTHApplication.TuisongState,
 * the same flag the launcher fills from the PUSH_STATE preference, and each toggle is saved so it
 * outlasts restarts. The positions tested in onItemClick follow the order in which rows are added
 * to mDataSource.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.WelcomActivity;
import com.ixvito.mth.activity.agent.AgentInfoActivity;
import com.ixvito.mth.activity.agent.AgentLoginActivity;
import com.ixvito.mth.adapter.NormalCellAdapter;
import com.ixvito.mth.util.MTHUtil;
import com.ixvito.mth.webviewconnectwithappdemo.AgentWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tab 4: the agent entry, the agent web page and the push switch.
 */
public class MoreActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String AGENT_SITE_URL = "http://m.home-site.example:3800/";

	private ArrayList<Map<String, Object>> mDataSource;
	private NormalCellAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		findViewById(R.id.agent_login_dt).setOnClickListener(this);

		// The flag is re-read with the launcher's default of true, so the hint matches what the
		// launcher did.
		MTHApplication.TuisongState = getSharedPreferences("PUSH_STATE", MODE_PRIVATE).getBoolean("PUSH_STATE_KEY", true);
		mDataSource = new ArrayList<Map<String, Object>>();
		Map<String, Object> web = new HashMap<String, Object>();
		web.put("text", "经纪人网页版");
		mDataSource.add(web);
		Map<String, Object> push = new HashMap<String, Object>();
		push.put("text", "推送设置");
		push.put("hintText", pushHint());
		mDataSource.add(push);
		mAdapter = new NormalCellAdapter(this, mDataSource, true);
		ListView listView = (ListView) findViewById(R.id.more_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	private String pushHint() {
		return MTHApplication.TuisongState ? "已开启" : "已关闭";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.agent_login_dt) {
			// A stored agent login under ten days old goes straight to the agent's info.
			if (!MTHUtil.checkLoginExpired(getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE))) {
				startActivity(new Intent(this, AgentInfoActivity.class));
			} else {
				startActivity(new Intent(this, AgentLoginActivity.class));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the web row and 1 the push row, as added in onCreate; adding a row before
		// them would shift these checks.
		if (position == 0) {
			Intent intent = new Intent(this, AgentWebViewActivity.class);
			intent.putExtra("url", AGENT_SITE_URL);
			startActivity(intent);
		} else if (position == 1) {
			// Flips the state: push work is started or stopped and the new value is saved. Then
			// the flag and the row's hint are updated in place and the list is redrawn.
			boolean state = !MTHApplication.TuisongState;
			if (state) {
				PushManager.startWork(getApplicationContext(), PushManager.LOGIN_TYPE_API_KEY, WelcomActivity.PUSH_API_KEY);
			} else {
				PushManager.stopWork(getApplicationContext());
			}
			MTHUtil.savePushInfo(getSharedPreferences("PUSH_STATE", MODE_PRIVATE), state);
			MTHApplication.TuisongState = state;
			// The row map is the list handed to the adapter, so changing hintText and notifying
			// updates that cell.
			mDataSource.get(1).put("hintText", pushHint());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Embedded in the tab shell: its exit dialog answers the back key.
		getParent().onBackPressed();
	}
}
