package com.ixvito.mth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.ixvito.mth.activity.TabBarActivity;

/**
 * Launcher. Starts push (unless switched off on the more tab), then opens the guide on a first
 * start, else the tabs, handing on every extra of its own intent (push targets).
 */
public class WelcomActivity extends Activity {
	public static final String PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The switch is read here at every launch; the more tab writes it to the same file and
		// key.
		SharedPreferences pushPreferences = getSharedPreferences("PUSH_STATE", MODE_PRIVATE);
		// Push is on unless false was stored. The flag stays on the application for the more tab
		// to show and flip.
		MTHApplication.TuisongState = pushPreferences.getBoolean("PUSH_STATE_KEY", true);
		if (MTHApplication.TuisongState) {
			PushManager.startWork(getApplicationContext(), PushManager.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
		}

		SharedPreferences sp = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		Intent intent = new Intent();
		if (sp.getBoolean("KEY_PER_GUIDE_SHOWEN", false)) {
			intent.setClass(this, TabBarActivity.class);
		} else {
			intent.setClass(this, GuideActivity.class);
		}
		// Copies every extra of the launch intent, so a start opened from a push reaches the next
		// screen with its targets.
		intent.putExtras(getIntent());
		startActivity(intent);
		// Finishing drops this screen from the back stack, so back on the next screen never
		// returns here.
		finish();
	}
}
