/*
 * Shows an agent's profile (avatar, name, mood, rent/sale/available listing counts, grade and
 * rate) and links to listing admin, photo upload and logout. The profile comes from the serialized
 * "agentInfo" extra. When that extra is absent, it comes from a fresh login that replays the
 * credentials and token kept in the "KEY_PREFERENCE_NAME" preferences. LoginTask runs that request
 * off the main thread and hands the response string to loginResult on the main thread. loginResult
 * then either fills the views through reloadView or clears the stored login and closes the screen.
 * onDestroy cancels the task and dismisses the progress dialog.
 */
package com.ixvito.mth.activity.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixvito.mth.MTHApplication;
import com.ixvito.mth.R;
import com.ixvito.mth.bean.AgentInfoBean;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.util.MTHUtil;
import com.ixvito.mth.view.AgentRateView;
import com.ixvito.mth.view.GradeView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentInfoActivity extends Activity implements View.OnClickListener{

	/**
	 * Holds only the most recent login request; doLogin replaces it and onDestroy cancels it.
	 */
	LoginTask mRequestTask;
	
	/**
	 * Created only by doLogin, so it stays null when the profile arrived in the intent.
	 */
	private ProgressDialog mpDialog;
	
	/**
	 * Profile being shown; null until it arrives through the intent or a successful login.
	 */
	AgentInfoBean agentBean;
	
	MTHApplication mthApplication;
	
	
	ImageView agentAvatarIV;
	
	
	AgentRateView rateView;
	GradeView gradeView;
	LinearLayout gradeLayout;
	TextView agentNameTextView;
	TextView agentMoodTV;
	TextView rentNumTV;
	TextView saleNumTV;
	TextView availableNumTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_info);
		mthApplication = (MTHApplication)getApplication();
		
		agentBean = (AgentInfoBean)getIntent().getSerializableExtra("agentInfo");
		
		// The login can start before initView because its result is delivered on the main thread
		// only after onCreate has returned and the views are bound.
		if (agentBean==null) {
			doLogin();
		}

		initView();
		
		// On the login path agentBean is still null here, and reloadView runs later from
		// loginResult instead.
		if (agentBean!=null) {
			reloadView();
		}
	}
	
	public void initView(){
		gradeLayout = (LinearLayout)findViewById(R.id.agent_grade_container);
		gradeView = (GradeView)findViewById(R.id.agent_grade);
		rateView = (AgentRateView)findViewById(R.id.agent_rate);
		ImageButton backBtn = (ImageButton)findViewById(R.id.aginfo_back_btn);
		backBtn.setOnClickListener(this);
		ImageButton logoutButton = (ImageButton)findViewById(R.id.aginfo_logout);
		logoutButton.setOnClickListener(this);
		ImageButton rentBtn = (ImageButton)findViewById(R.id.aginfo_rent_admin);
		rentBtn.setOnClickListener(this);
		ImageButton shBtn = (ImageButton)findViewById(R.id.aginfo_sh_admin);
		shBtn.setOnClickListener(this);
		ImageButton cameraBtn = (ImageButton)findViewById(R.id.aginfo_camera_admin);
		cameraBtn.setOnClickListener(this);
		agentAvatarIV = (ImageView)findViewById(R.id.aginfo_avatar);
		agentNameTextView = (TextView)findViewById(R.id.aginfo_name);
		agentMoodTV = (TextView)findViewById(R.id.aginfo_mood);
		rentNumTV = (TextView)findViewById(R.id.aginfo_rentnum);
		saleNumTV = (TextView)findViewById(R.id.aginfo_salenum);
		availableNumTV = (TextView)findViewById(R.id.aginfo_availablenum);
	}
	
	/**
	 * Requires agentBean to be non-null and initView to have run first. Counts get the 条 suffix,
	 * so a rentNum of 3 shows as "3条".
	 */
	public void reloadView(){
		mthApplication.mImageLoader.displayImage(agentBean.avatar, agentAvatarIV, mthApplication.displayOptions);
		agentNameTextView.setText(agentBean.name);
		agentMoodTV.setText(agentBean.mood);
		rentNumTV.setText(agentBean.rentNum+"条");
		saleNumTV.setText(agentBean.saleNum+"条");
		availableNumTV.setText(agentBean.availableNum+"条");
		gradeView.setGrade(agentBean.grade);
		rateView.setRate(agentBean.rate);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aginfo_back_btn:
			finish();
			break;
		// Stored login data is cleared only after the user confirms; choosing 取消 just closes the
		// dialog and changes nothing.
		case R.id.aginfo_logout:
			StatService.onEvent(this, "49", "登出");	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定退出登录？");
			builder.setCancelable(true);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					MTHUtil.clearLoginInfo(getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE));
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			
			
			break;
		case R.id.aginfo_sh_admin:
			Intent i = new Intent(this,AgentAdminActivity.class);
			i.putExtra("saleType", Constant.SALE_TYPE_SH);
			startActivity(i);
			StatService.onEvent(this, "46", "二手房管理");		
			break;
		case R.id.aginfo_rent_admin:
			Intent j = new Intent(this,AgentAdminActivity.class);
			j.putExtra("saleType", Constant.SALE_TYPE_RENT);
			startActivity(j);
			StatService.onEvent(this, "47", "租房管理");
			break;
		case R.id.aginfo_camera_admin:
			Intent k = new Intent(this,AgentCameraActivity.class);
			// Passes the stored user id as the agent code, or an empty string if none has been
			// saved.
			k.putExtra("agentcode", getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE).getString("KEY_PRE_UID", ""));
			startActivity(k);
			StatService.onEvent(this, "48", "拍照发图");
			break;
		}
	}
	
	
	/**
	 * Reuses the name, password and token saved by the login screen; missing keys become empty
	 * strings and are still sent.
	 */
	public void doLogin() {
		this.mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(getResources().getString(R.string.loading));
		mpDialog.show();
		
		SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		String name = preferences.getString("KEY_PRE_UNAME", "");
		String psw = preferences.getString("KEY_PRE_UPSW", "");
		String token = preferences.getString("KEY_PRE_UTOKEN", "");
		// Each value is URL-encoded for the query string; if encoding throws, the raw values
		// already assigned are put in the URL.
		try {
			name = URLEncoder.encode(name, "utf-8");
			psw = URLEncoder.encode(psw, "utf-8");
			token = URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String urlString = "https://apiag.agentservice.example/service/agentLogin.do?appType=MTHAOS&account="+name+"&psw="+psw+"&token="+token;
		
		// Cancel an earlier task. We are not interested in those results anymore.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}

		mRequestTask = new LoginTask();
		
		
		mRequestTask.execute(urlString);
	}
	
	/**
	 * Runs on the main thread with the raw body or null. Every failure clears the stored login and
	 * finishes the activity, so the next visit must log in again: no body, a status other than
	 * "1", or JSON that does not parse. On success it builds a new bean from the first array
	 * element and redraws.
	 */
	public void loginResult(String json){
		if(this.mpDialog.isShowing()){
			this.mpDialog.dismiss();
		}
		
		if (json==null) {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			MTHUtil.clearLoginInfo(getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE));
			finish();
		}else {
			try {
				// The reply is expected as a JSON array whose first object holds statusCode and
				// msg; for example a statusCode of "0" with msg "x" toasts the failure text
				// followed by "x".
				JSONArray jsonObjA = new JSONArray(json);
				JSONObject result = jsonObjA.getJSONObject(0);
				
				String statusString = result.getString("statusCode");
				String msg = result.getString("msg");
				if (!statusString.equalsIgnoreCase("1")) {
					Toast.makeText(this, "登录失败，请重新登录"+msg, Toast.LENGTH_SHORT).show();
					MTHUtil.clearLoginInfo(getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE));
					finish();
				}else{
					agentBean = AgentInfoBean.instanceFromJSON(result);
					reloadView();
				}
			} catch (JSONException e) {
				Toast.makeText(this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				MTHUtil.clearLoginInfo(getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE));
				finish();
				e.printStackTrace();
			}
			
		}
		
	}
	
	private class LoginTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the request throws, which loginResult reports as a network failure.
			String resultString = null;
			try {
				HttpGet httpGet = new HttpGet(params[0]);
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
			// A cancelled AsyncTask skips onPostExecute, so a task cancelled in doLogin or
			// onDestroy never reaches loginResult.
			loginResult(result);
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancelling first keeps a late response from updating a destroyed activity, and the
		// dialog is dismissed so its window is not left attached.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		super.onDestroy();
	}
	
	
}
