/*
 * Verifies a mobile number with an SMS code before a password change. The code button posts the
 * number and a stored city id to a code-sending service, then locks itself for 60 seconds. The
 * confirm button posts the number and the typed code to a verification service. Each request runs
 * in a LoginTask that copies the activity's urlString and flag when it is constructed, so onClick
 * must set both before the task is created. onPostExecute uses the copied flag to send the reply
 * to getcodeResult or checkcodeResult, and a successful verification opens UserChangePsw with the
 * number.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvito.mth.R;

import java.io.IOException;
import java.util.ArrayList;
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

public class UserFindPsw extends Activity implements View.OnClickListener {
	/**
	 * Holds the single in-flight request; getVercode and chekVercode both cancel it before
	 * starting a new one, so only the latest tap's reply is handled.
	 */
	LoginTask mRequestTask;
	LoginTask mResterTask;
	private ProgressDialog mpDialog;
	public EditText nameEditText;
	public EditText pswEditText;
	public EditText checkcodeEditText;
	private String geturlString = "https://api.house-portal.example/service/getCode.do";
	private String checkurlString = "https://api.house-portal.example/service/verifyCode.do";
	private String mobile;
	private String cityID;
	private Button mVercodeBtn;
	/**
	 * Endpoint for the next LoginTask to be created; it is copied into the task at construction,
	 * so changing it afterwards does not redirect a running request.
	 */
	private String urlString;
	/**
	 * True selects the code-sending reply handler and false the verification handler; each new
	 * LoginTask reads it once.
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_findpsw);
		initView();
		
	}
	public void initView(){
		nameEditText = (EditText)findViewById(R.id.input_moblie_ev);
		checkcodeEditText =(EditText)findViewById(R.id.checkcode_ev);
		ImageButton backButton = (ImageButton)findViewById(R.id.aglogin_back_btn);
		backButton.setOnClickListener(this);
		TextView loginButton=(TextView)findViewById(R.id.aglogin_login);
		loginButton.setOnClickListener(this);
		mVercodeBtn = (Button)findViewById(R.id.vercode_btn);
		mVercodeBtn.setOnClickListener(this);
		/*****
		 * 初始化申請驗證碼對話框
		 */
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aglogin_back_btn:
			finish();
			break;
		case R.id.aglogin_login:
			// flag and urlString are set before the empty-number check, so they are already
			// correct when chekVercode constructs the task.
			flag =false;
			mobile = nameEditText.getText().toString().trim();
			// The code is sent untrimmed and may be empty; only the number is checked here.
			String checkcode = checkcodeEditText.getText().toString();
			urlString = checkurlString;
			if (mobile.length() == 0) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();

				break;
			}
			chekVercode(mobile,checkcode);
			break;
		case R.id.vercode_btn:
			flag=true;
			urlString = geturlString;
			mobile = nameEditText.getText().toString().trim();
			
			if(mobile.length()==0){
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
			// The local cityID, not the field of the same name, is what gets sent; "20" is used
			// when no city has been stored.
			String cityID = preferences.getString("KEY_PRE_CITYID","20");
			getVercode(mobile,cityID);
			// The countdown starts as soon as the request is queued, whatever its outcome; the
			// label shows whole seconds left, so 45300 ms left shows as 45.
			new CountDownTimer(60000, 1000) {
				public void onTick(long millisUntilFinished) {
					mVercodeBtn.setText("重新获取( " +millisUntilFinished/1000+")");
					// Clearing the listener on each tick ignores taps during the 60 seconds;
					// onFinish makes the activity the listener again and restores the label and
					// background.
					mVercodeBtn.setOnClickListener(null);
					mVercodeBtn.setBackgroundResource(R.drawable.geted_verification_code);
				}
				public void onFinish() {
					mVercodeBtn.setOnClickListener(UserFindPsw.this);
					mVercodeBtn.setText("获取验证码");
					mVercodeBtn.setBackgroundResource(R.drawable.get_verification_code);
				}
			}.start();
			break;

		default:
			break;
		}

	}
	
	public void getVercode(String mMobile,String mcityID) {
		mpDialog.setMessage("请求验证码...");
		if (!mpDialog.isShowing()) {
			mpDialog.show();
		}
		Map<String , String > params = new HashMap<String , String>();
		params.put("mobile", mMobile);
		params.put("cityId", mcityID);
		// cancel(true) keeps the previous task from delivering its reply, because a cancelled
		// AsyncTask calls onCancelled instead of onPostExecute.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}

		mRequestTask = new LoginTask();
		mRequestTask.execute(params);

	}
	
	public void chekVercode(String mMobile, String Vercode) {
		mpDialog.setMessage("...");
		if (!mpDialog.isShowing()) {
			mpDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mMobile);
		params.put("checkcode", Vercode);
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new LoginTask();
		mRequestTask.execute(params);

	}
	
	public void getcodeResult(String json){
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		try {
			// The reply is expected to be a JSON array whose first object carries statusCode and
			// msg. Any other body lands in the catch block, including the placeholder text from a
			// failed request.
			JSONArray ropjsonArray = new JSONArray(json);
			JSONObject jsonObject0 = ropjsonArray.getJSONObject(0);
			String statusString = jsonObject0.getString("statusCode");
			String msg = jsonObject0.getString("msg");
			
			// Only a statusCode of "1" counts as success; any other value shows the server's msg.
			if (!statusString.equalsIgnoreCase("1")) {
				// 失败
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(this, "验证码已发送" , Toast.LENGTH_SHORT).show();


			}

		} catch (JSONException e) {
			Toast.makeText(this, "验证码获取失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	public void checkcodeResult(String json){
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		try {
			JSONArray ropjsonArray = new JSONArray(json);
			JSONObject jsonObject0 = ropjsonArray.getJSONObject(0);
			String statusString = jsonObject0.getString("statusCode");
			String msg = jsonObject0.getString("msg");
			
			if (!statusString.equalsIgnoreCase("1")) {
				// 失败
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(this, "验证成功" , Toast.LENGTH_SHORT).show();
				Intent i = new Intent(this,UserChangePsw.class);
				// Reads the mobile field as set by the last tap, which is the number that was
				// verified, because a new tap cancels the old request.
				i.putExtra("mobilstring", mobile);
				startActivity(i);
			}

		} catch (JSONException e) {
			Toast.makeText(this, "失败",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	private class LoginTask extends AsyncTask<Map<String , String >, Integer, String> {
		// the request's own URL and handler, kept when the other button sets new ones
		private final String url = urlString;
		private final boolean isCode = flag;

		@Override
		protected String doInBackground(Map<String , String >... params) {
			// Returned unchanged when the status is not 200 or the request throws, which sends the
			// reply handlers into their JSON failure path.
			String resultString = "未返回数据";
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// Each map entry becomes one form field, encoded as UTF-8 in the POST body.
			if (params[0] != null && !params[0].isEmpty()) {
				for (Map.Entry<String, String> param : params[0].entrySet()) {
					list.add(new BasicNameValuePair(param.getKey(), param
							.getValue()));
				}
				Log.e("TAT", "LIST" + list.size());
			}
			try {
				Log.e("TAT", "A");
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
						"UTF-8");
				Log.e("TAT", "urlString=" + url);
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(entity);
				DefaultHttpClient client = new DefaultHttpClient();
				Log.e("TAT", "DO");
				HttpResponse httpResponse = client.execute(httpPost);
				int code = httpResponse.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					resultString = EntityUtils.toString(httpResponse
							.getEntity());
					Log.e("TAT", "resultString=" + resultString);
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
			
			// Runs on the main thread, so the handlers can touch views and show toasts.
			if(isCode){
				getcodeResult(result);
			}else{
				checkcodeResult(result);
				
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancelling on destroy keeps a late reply from reaching the handlers of a finished
		// activity.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		if (mResterTask != null) {
			mResterTask.cancel(true);
		}
		super.onDestroy();
	}

}
