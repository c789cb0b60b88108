/*
 * Shows a swipeable pager of group-buy listings for the configured city, with a row of
 * page-indicator dots beneath it. onCreate wires the views, builds the dots, then calls
 * requestData, which shows a spinner and starts RequestDataTask to fetch the list on a background
 * thread. The task hands the raw response to reloadView on the UI thread, which parses it into
 * grouponArrayList and puts a new GroupViewPagerAdapter on that list. Page changes recolour the
 * dots, and a tap on the pager opens GroupDetailActivity for the current page, reading the same
 * list reloadView fills.
 */
package com.ixvito.mth.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.GroupViewPagerAdapter;
import com.ixvito.mth.bean.ListGrouponPropBean;
import com.ixvito.mth.util.Config;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrpouonActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ImageButton backBtn;
	private LinearLayout dotaLayout;

	private ViewPager viewPager;
	private GroupViewPagerAdapter pagerAdapter;
	
	/**
	 * Filled only by reloadView and null until the first successful response, which the tap
	 * handler checks before indexing it.
	 */
	private ArrayList<ListGrouponPropBean> grouponArrayList;

	private ProgressDialog mpDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grpouon);

		backBtn = (ImageButton) findViewById(R.id.group_back_btn);
		backBtn.setOnClickListener(this);

		mpDialog = new ProgressDialog(this);
		mpDialog.setMessage(getResources().getString(R.string.loading));
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setCancelable(true);

		viewPager = (ViewPager) findViewById(R.id.vimage_pager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnClickListener(this);

		// Every event returns false so the ViewPager still gets the gesture and can swipe; this
		// listener only watches for taps.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			boolean moved = false;
			float lastx = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moved = false;
					lastx = event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					moved = true;
					break;
				// A release within 5 raw pixels horizontally of the press counts as a tap, and
				// vertical movement is ignored; the size check keeps the index inside the loaded
				// list.
				case MotionEvent.ACTION_UP:
					// 轻触（几乎未移动）时打开当前团购详情
					if (Math.abs(event.getRawX() - lastx) < 5 && grouponArrayList != null
							&& viewPager.getCurrentItem() < grouponArrayList.size()) {
						Intent i = new Intent(GrpouonActivity.this,
								GroupDetailActivity.class);
						i.putExtra("propId", grouponArrayList.get(
								viewPager.getCurrentItem()).linkageId);
						// The picture URL goes into the shared Config field before the detail
						// screen starts, so that screen can read it.
						Config.SharePhotoURL = grouponArrayList.get(viewPager.getCurrentItem()).picUrl;
						startActivity(i);
						StatService.onEvent(GrpouonActivity.this, "30", "查看");
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		dotaLayout = (LinearLayout) findViewById(R.id.group_dot_layout);
		// 动态添加小圆点
		initDot();
		requestData();
	}

	// 初始化dot
	public void initDot() {
		// Always creates 15 dots, the same count as pagesize=15 in requestData, and onPageSelected
		// reads exactly these 15 children. Dot 0 starts red because the pager opens on page 0.
		for (int i = 0; i < 15; i++) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(5, 0, 5, 0);
			ImageView dot = new ImageView(this);
			dot.setLayoutParams(param);
			if (i == 0) {
				dot.setImageResource(R.drawable.dot_red);
			} else {
				dot.setImageResource(R.drawable.dot);
			}
			dotaLayout.addView(dot, i);
		}
	}

	/**
	 * 加载团购列表数据
	 */
	public void requestData() {
		// Dismissing first means only one spinner shows if a request starts while another is still
		// showing.
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		mpDialog.show();

		SharedPreferences mSharedPreferences = getSharedPreferences(
				"KEY_PREFERENCE_NAME", Context.MODE_PRIVATE);
		String mCityId = mSharedPreferences.getString("KEY_PRE_CITYID",
				"20");
		String urlString = "http://api.propertyportal.example/service/linkageList.do?appType=1&cityId="
				+ Config.CITYID + "&page=1&pagesize=15";
		RequestDataTask task = new RequestDataTask();
		task.execute(urlString);
	}

	public void reloadView(String resultString) {
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		// Null means the HTTP call threw in doInBackground, so it is reported as a connection
		// failure, not a server error.
		if (resultString == null) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		} else {
			JSONArray jsonArray;
			try {
				// The reply must be a JSON array whose first object holds statusCode and dataList;
				// malformed text or a missing key throws JSONException, shown below as a server
				// error.
				JSONObject rootObj = new JSONArray(resultString).getJSONObject(0);
				if (rootObj.getInt("statusCode") == 1) {
					if (grouponArrayList == null) {
						grouponArrayList = new ArrayList<ListGrouponPropBean>();
					}
					jsonArray = rootObj.getJSONArray("dataList");
					// Beans are appended, so entries already in the list are kept.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemObject = jsonArray.getJSONObject(i);
						ListGrouponPropBean itemBean = ListGrouponPropBean
								.instanceFromJson(itemObject);
						grouponArrayList.add(itemBean);
					}
				
					pagerAdapter = new GroupViewPagerAdapter(getSupportFragmentManager(),grouponArrayList);
					 viewPager.setAdapter(pagerAdapter); 
				} else {
					Toast.makeText(this, "服务器错误", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(this, "服务器错误", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// 更改图片选中状态
		for (int i = 0; i < 15; i++) {
			// 根据索引值获取每一个ImageView
			ImageView dotImageView = (ImageView) dotaLayout.getChildAt(i);
			// Only the dot whose index equals the current page turns red; for example, after
			// swiping to page 3, dot 3 is red and the other 14 are plain.
			if (i == viewPager.getCurrentItem()) {
				dotImageView.setImageResource(R.drawable.dot_red);
			} else {
				dotImageView.setImageResource(R.drawable.dot);
			}
		}
	}

	/**
	 * 实现点击事件的接口
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_back_btn:
			this.finish();
			break;

		default:
			break;
		}

	}

	private class RequestDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpGet httpGet;
			String resultString = null;
			// A ClientProtocolException or IOException leaves resultString null, which reloadView
			// reports as a network failure.
			try {
				httpGet = new HttpGet(params[0]);
				HttpResponse response = new DefaultHttpClient().execute(httpGet);
				resultString = EntityUtils.toString(response.getEntity());

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			reloadView(result);
		}

	}

}
