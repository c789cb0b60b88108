/*
 * Home tab: starts the background animation, restores the saved city and sends its buttons to the
 * listing screens. chooseCity is where a city becomes current: it writes the preference, sets
 * Config.CITYID, relabels the button and asks the application to load that city's data. A city
 * button's position in CITY_BUTTONS selects the id at the same position in CITY_IDS, so the two
 * arrays must keep the same length and order.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.view.BurnsView;

/**
 * Tab 1: a cross-fading background, the city panel and the buttons to the listing screens.
 */
public class HomeActivity extends Activity implements View.OnClickListener {
	/** The seven cities MTHUtil.getCityLetter knows, in the order of the panel's buttons. */
	private static final String[] CITY_IDS = { "20", "769", "757", "756", "760", "25", "28" };
	private static final int[] CITY_BUTTONS = { R.id.Button00, R.id.Button01, R.id.Button02,
			R.id.Button03, R.id.Button04, R.id.Button05, R.id.Button06 };

	private BurnsView bgView;
	private Button cityButton;
	private LinearLayout cityPannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		bgView = (BurnsView) findViewById(R.id.home_bgimage);
		bgView.setAnimatPaths(new String[] { "home_bg_1.png", "home_bg_2.png", "home_bg_3.png" });
		bgView.startBurn();

		cityButton = (Button) findViewById(R.id.city_select_btn);
		cityButton.setOnClickListener(this);
		cityPannel = (LinearLayout) findViewById(R.id.city_pannel);
		for (int i = 0; i < CITY_BUTTONS.length; i++) {
			findViewById(CITY_BUTTONS[i]).setOnClickListener(this);
		}
		findViewById(R.id.home_today_btn).setOnClickListener(this);
		findViewById(R.id.home_new_btn).setOnClickListener(this);
		findViewById(R.id.home_sh_btn).setOnClickListener(this);
		findViewById(R.id.home_rent_btn).setOnClickListener(this);
		findViewById(R.id.home_ar_btn).setOnClickListener(this);
		findViewById(R.id.home_map_btn).setOnClickListener(this);

		SharedPreferences sp = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		// Without a saved choice, the city id defaults to "20" with the name 广州.
		chooseCity(sp.getString("KEY_PRE_CITYID", "20"), sp.getString("KEY_PRE_CITYNAME", "广州"));
	}

	/**
	 * Stores the city, makes it current and loads its districts and metro lines.
	 */
	private void chooseCity(String cityId, String cityName) {
		// commit writes synchronously, so the stored id is in place before the application loads
		// the city.
		getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE).edit()
				.putString("KEY_PRE_CITYID", cityId)
				.putString("KEY_PRE_CITYNAME", cityName).commit();
		Config.CITYID = cityId;
		cityButton.setText(cityName);
		((MTHApplication) getApplication()).loadCityInfo(cityId);
	}

	@Override
	public void onClick(View v) {
		// City buttons are matched first because their ids do not appear in the switch below.
		for (int i = 0; i < CITY_BUTTONS.length; i++) {
			if (v.getId() == CITY_BUTTONS[i]) {
				// The button's own label becomes the stored city name.
				chooseCity(CITY_IDS[i], ((Button) v).getText().toString());
				// The search tab's choices index the old city's districts and lines: it starts anew.
				((ActivityGroup) getParent()).getLocalActivityManager().destroyActivity("tab2", true);
				cityPannel.setVisibility(View.GONE);
				return;
			}
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.city_select_btn:
			// Toggles the city panel and returns without starting any screen.
			cityPannel.setVisibility(cityPannel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		case R.id.home_today_btn:
			intent.setClass(this, TodayActivity.class);
			break;
		case R.id.home_new_btn:
			intent.setClass(this, GrpouonActivity.class);
			break;
		case R.id.home_sh_btn:
			intent.setClass(this, SHRentActivity.class);
			intent.putExtra("saleType", Constant.SALE_TYPE_SH);
			break;
		case R.id.home_rent_btn:
			intent.setClass(this, SHRentActivity.class);
			intent.putExtra("saleType", Constant.SALE_TYPE_RENT);
			break;
		case R.id.home_ar_btn:
			intent.setClass(this, AroundActivity.class);
			break;
		case R.id.home_map_btn:
			intent.setClass(this, SHRentActivity.class);
			intent.putExtra("saleType", Constant.SALE_TYPE_SH);
			// The map button opens the second-hand list with mapMode set.
			intent.putExtra("mapMode", true);
			break;
		// Any other id starts nothing.
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Embedded in the tab shell: its exit dialog answers the back key.
		getParent().onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops the background cycle started in onCreate.
		bgView.stopBurn();
		super.onDestroy();
	}
}
