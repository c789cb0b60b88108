/*
 * Shows the user's personal page: a greeting chosen by the hour, the cached city, a login or
 * logout panel, and a four-row list whose counts come from the local database. onCreate wires the
 * views and reads the "username" and "tabFlag" extras; when tabFlag is true it calls doLogin,
 * which reads the stored credentials and runs LoginTask to post them off the UI thread. The task's
 * onPostExecute passes the response body to loginResult, which dismisses the spinner and then
 * either shows the returned display name or clears the stored login and finishes. onResume
 * rebuilds the list each time, and onDestroy cancels any pending task.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixvito.mth.GuideActivity;
import com.ixvito.mth.R;
import com.ixvito.mth.adapter.MeCellAdapter;
import com.ixvito.mth.util.DBHelper;
import com.ixvito.mth.util.MTHUtil;
import com.ixvito.mth.view.MthAlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate to the most recently created instance of this screen.
	 */
	public static Activity instance = null;
	private MeCellAdapter normalAdapter;
	private ListView listView;
	public TextView mcity;
	private RelativeLayout mCityLayout;
	private ProgressDialog mpDialog;
	private TextView mLoginBtn;
	private TextView mRegisterBtn;
	private String musername;
	private TextView user_logout_btn;
	private TextView username;
	private TextView usertime;
	/**
	 * Taken from the "tabFlag" extra; when true, onCreate starts the automatic login.
	 */
	private boolean tabFlag;
	private String urlString = "https://api.housing.example/service/userLogin.do";
	public TextView mlogin_hint;
	/**
	 * Holds the login request in flight, so doLogin can cancel an earlier one and onDestroy can
	 * cancel it on exit.
	 */
	LoginTask mRequestTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_me);
		instance = this;
		listView = (ListView) findViewById(R.id.me_listview);
		listView.setOnItemClickListener(this);

		ImageButton backBtn = (ImageButton) findViewById(R.id.me_back_btn);
		mLoginBtn = (TextView) findViewById(R.id.user_login_btn);
		mRegisterBtn = (TextView) findViewById(R.id.user_register_btn);
		user_logout_btn = (TextView) findViewById(R.id.user_logout_btn);
		username = (TextView) findViewById(R.id.user_name);
		usertime = (TextView) findViewById(R.id.user_time);
		mlogin_hint = (TextView) findViewById(R.id.login_hint);

		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		user_logout_btn.setOnClickListener(this);

		mCityLayout = (RelativeLayout) findViewById(R.id.city_layout);
		mcity = (TextView) findViewById(R.id.city);

		Intent i = getIntent();
		musername = i.getStringExtra("username");// 从启动本页面的 Intent 中读取用户名
		tabFlag = i.getBooleanExtra("tabFlag", false);

		// 时间问候语句
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		String hour = sdf.format(new Date());
		// "HH" yields a 24-hour value from 00 to 23. Hours 7–11 take the first branch and 12–17
		// the second. Every other hour, 0–6 and 18–23, takes the last branch, so 06:30 parses to 6
		// and gets the third greeting.
		int x = Integer.parseInt(hour);
		Log.e("TAT", "TIEM=" + x);
		if (x > 6 && x < 12) {
			usertime.setText(", 上午好！");
		} else if (x >= 12 && x < 18) {
			usertime.setText(", 下午好！");
		} else {
			usertime.setText(", 晚上好！");
		}

		
		// 设置城市的缓存内容
		SharedPreferences preferences = getSharedPreferences(
				"KEY_PREFERENCE_NAME", Activity.MODE_PRIVATE);
		// 读取城市的缓存，默认是 广州
		String cityName = preferences.getString("KEY_PRE_CITYNAME", "广州");
		mcity.setText(cityName);

		// 判断用户是否有登录，如果有登录，就直接显示用户名
		if (musername != null) {
			// A non-null username extra means a user is already logged in. The login button,
			// register button and hint are hidden, and the name, greeting, logout button and city
			// row are shown.
			username.setText(musername);
			username.setVisibility(View.VISIBLE);
			usertime.setVisibility(View.VISIBLE);
			user_logout_btn.setVisibility(View.VISIBLE);
			mCityLayout.setVisibility(View.VISIBLE);
			mRegisterBtn.setVisibility(View.GONE);
			mLoginBtn.setVisibility(View.GONE);
			mlogin_hint.setVisibility(View.GONE);
		}

		// tabFlag 为真时自动进行帐号登录
		if (tabFlag) {
			// doLogin only starts the request, so the name set below is the extra's value,
			// possibly null, until loginResult replaces it with the server's display name. Unlike
			// the branch above, this one leaves the city row's visibility unchanged.
			doLogin();
			username.setText(musername);
			username.setVisibility(View.VISIBLE);
			usertime.setVisibility(View.VISIBLE);
			user_logout_btn.setVisibility(View.VISIBLE);
			mRegisterBtn.setVisibility(View.GONE);
			mLoginBtn.setVisibility(View.GONE);
			mlogin_hint.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Built on every resume rather than once in onCreate, so counts read from the database
		// reflect items added or removed in the screens this list opens.
		normalAdapter = new MeCellAdapter(this, getData(), true);
		listView.setAdapter(normalAdapter);

	}

	@Override
	public void onClick(View v) {
		// These are separate ifs, but each view id matches at most one branch, so a click runs one
		// action.
		if (v.getId() == R.id.me_back_btn) {
			finish();
		}
		if (v.getId() == R.id.user_register_btn) {
			Intent i = new Intent(this, UserRegisterActivty.class);
			startActivity(i);
		}
		if (v.getId() == R.id.user_login_btn) {
			Intent i = new Intent(this, UserLoginActivity.class);
			startActivity(i);
		}
		if (v.getId() == R.id.user_logout_btn) {
			// Logout only resets the views and clears the stored credentials. musername keeps its
			// old value and no request is sent.
			username.setVisibility(View.GONE);
			usertime.setVisibility(View.GONE);
			user_logout_btn.setVisibility(View.GONE);
			mCityLayout.setVisibility(View.GONE);
			mRegisterBtn.setVisibility(View.VISIBLE);
			mLoginBtn.setVisibility(View.VISIBLE);
			mlogin_hint.setVisibility(View.VISIBLE);

			SharedPreferences preferences = getSharedPreferences(
					"USER_KEY_PREFERENCE_NAME", Activity.MODE_PRIVATE);
			// 清除用户登录信息
			MTHUtil.clearUserLoginInfo(preferences);
		}

	}

	/**
	 * Builds four rows in the order onItemClick depends on: favourites, places, contacts,
	 * reservations. Each row is a map with image, text, hintText and hintText1 keys for
	 * MeCellAdapter. Each call opens a new DBHelper on "mth.db", version 1.
	 */
	public ArrayList<Map<String, Object>> getData() {
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		DBHelper mDB = new DBHelper(
				this, "mth.db", null, 1);
		map.put("image", R.drawable.my_keepx2);
		map.put("text", "我的收藏");
		// The favourites count sums two tables: 3 favourite items and 2 saved agents show a total
		// of 5.
		map.put("hintText", "共收藏 " + (mDB.getFavCount() + mDB.getAgentCount())
				+ "条");
		map.put("hintText1", null);
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("image", R.drawable.my_placex2);
		map.put("text", "我的关注地");
		map.put("hintText", "共关注 " + mDB.getPlaceCount() + "个");
		map.put("hintText1", null);
		data.add(map);
		// A null agent name becomes a single space, so this row's second hint is never null. The
		// other rows put null there.
		String agentname = mDB.getLastContact().agent_name;
		if (agentname == null) {
			agentname = " ";
		}
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.my_phonex2);
		map.put("text", "我的联系记录");
		map.put("hintText", "最近联系过的经纪人：");
		map.put("hintText1", agentname);
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("image", R.drawable.my_reservationx2);
		map.put("text", "我的预约记录");
		map.put("hintText", "共预约 " + mDB.getReservCount() + "次");
		map.put("hintText1", null);
		data.add(map);

		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Positions follow the row order built in getData; any other position does nothing.
		if (pos == 0) {
				Intent i = new Intent(this, FavListActivity.class);
				startActivity(i);

				//百度统计 项目收藏
				StatService.onEvent(this, "41","收藏");
		} else if (pos == 1) {
				Intent i = new Intent(this, FavPlaceActivity.class);
				startActivity(i);

				//百度统计 关注地
				StatService.onEvent(this, "42","关注地");
		} else if (pos == 2) {
			Intent i = new Intent(this, FavContactActivity.class);
			startActivity(i);
		} else if (pos == 3) {
			Intent i = new Intent(this, BookRecordActivity.class);
			startActivity(i);
		}
	}

	// 用户自动登录
	public void doLogin() {
		// The spinner stays up until loginResult dismisses it. loginResult relies on this field
		// being set, since it is reached only through the task started below.
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources()
				.getString(R.string.loading));
		mpDialog.show();
		// 读取用户的登录信息，直接进行用户登录
		SharedPreferences preferences = getSharedPreferences(
				"USER_KEY_PREFERENCE_NAME", Activity.MODE_PRIVATE);
		
		// Missing credentials default to empty strings and are still sent. The token is read but
		// its value is discarded.
		String name = preferences.getString("USER_KEY_PRE_UNAME", "");
		String psw = preferences.getString("USER_KEY_PRE_UPSW", "");
		preferences.getString("USER_KEY_PRE_UTOKEN", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", name);
		params.put("psw", psw);
		
		// Cancelling the earlier task before replacing it keeps at most one request tracked in
		// this field.
		if(mRequestTask != null){
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		
		mRequestTask = new LoginTask();
		mRequestTask.execute(params);
	}

	public void loginResult(String json) {

		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}

		// A null body means the request threw or returned a status other than 200. In that case
		// the stored login is cleared and the screen closes.
		if (json == null) {
			Toast.makeText(MeActivity.this, "网络连接失败，请检查网络",
					Toast.LENGTH_SHORT).show();
			MTHUtil.clearUserLoginInfo(getSharedPreferences(
					"USER_KEY_PREFERENCE_NAME", Activity.MODE_PRIVATE));
			finish();
			return;
		}

		JSONObject result;
		JSONArray array;
		try {
			// Expects a JSON array whose first object has statusCode, msg, userId and displayName.
			// A missing key or malformed body throws JSONException, which is handled by the catch
			// below. musername is overwritten before the status check, and only "1", compared
			// case-insensitively, counts as success.
			array = new JSONArray(json);
			result = array.getJSONObject(0);

			String statusString = result.getString("statusCode");
			String msg = result.getString("msg");
			result.getString("userId");
			musername = result.getString("displayName");
			if (!statusString.equalsIgnoreCase("1")) {
				Toast.makeText(MeActivity.this, "登录失败，请重新登录" + msg,
						Toast.LENGTH_SHORT).show();
				MTHUtil.clearUserLoginInfo(getSharedPreferences(
						"USER_KEY_PREFERENCE_NAME",
						Activity.MODE_PRIVATE));

				finish();
				return;
			}
			username.setText(musername);
		} catch (JSONException e) {
			Toast.makeText(MeActivity.this, "登录失败，请重新登录",
					Toast.LENGTH_SHORT).show();
			MTHUtil.clearUserLoginInfo(getSharedPreferences(
					"USER_KEY_PREFERENCE_NAME", Activity.MODE_PRIVATE));

			finish();
			e.printStackTrace();
		}
	}
	
	// 返回的监听
	@Override
	public void onBackPressed(){
		//退出选择判断
		SharedPreferences preferences = getSharedPreferences(
				"KEY_PREFERENCE_NAME", Activity.MODE_PRIVATE);
		// If the user ticked the dialog's checkbox before, this flag is true and back closes the
		// screen without asking.
		boolean ischeck = preferences.getBoolean("KEY_PREFERENCE_EXIT", false);
		if(!ischeck){
			MthAlertDialog dialog = new MthAlertDialog(MeActivity.this);
			dialog.setConfirmListener(new MthAlertDialog.ConfirmListener() {
				@Override
				public void onConfirm(boolean checked) {
					// A ticked box stores the flag so later back presses skip the dialog.
					// Confirming also finishes the guide screen if its static instance is set,
					// then finishes this screen.
					if (checked) {
						SharedPreferences preferences = MeActivity.this
								.getSharedPreferences(
										"KEY_PREFERENCE_NAME",
										Activity.MODE_WORLD_READABLE);
						preferences.edit()
									.putBoolean("KEY_PREFERENCE_EXIT", true).commit();
					}
					if (GuideActivity.instance != null) {
						GuideActivity.instance.finish();
					}
					MeActivity.this.finish();
				}
			});
			dialog.setCancelable(true);
			dialog.show();
		}else{
			finish();
		}
	}

	// 注销AsyncTask
	@Override
	public void onDestroy() {
		// cancel(true) stops onPostExecute from running, so loginResult is not called on a
		// destroyed activity.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Posts the given map as a UTF-8 form body to urlString on a background thread. Returns the
	 * response body, or null.
	 */
	private class LoginTask extends AsyncTask<Map<String, String>, Integer, String> {
		@Override
		protected String doInBackground(Map<String, String>... params) {
			String resultString = null;
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// A null or empty map leaves the list empty, and an empty form is still posted.
			if (params[0] != null && !params[0].isEmpty()) {
				for (Map.Entry<String, String> param : params[0].entrySet()) {
					list.add(new BasicNameValuePair(param.getKey(), param
							.getValue()));
				}
				Log.e("TAT", "LIST size=" + list.size());
			}

			try {
				Log.e("TAT", "A");
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
						"UTF-8");
				Log.e("TAT", "urlString=" + urlString);
				HttpPost httpPost = new HttpPost(urlString);
				httpPost.setEntity(entity);

				DefaultHttpClient client = new DefaultHttpClient();
				Log.e("TAT", "DO");
				HttpResponse httpResponse = client.execute(httpPost);
				// 若状态码为200，即请求成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					resultString = EntityUtils.toString(httpResponse
							.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so loginResult can update views and show toasts.
			loginResult(result);
		}
	}

}
