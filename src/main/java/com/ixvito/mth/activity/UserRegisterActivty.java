/*
 * Runs the registration screen: it takes a phone number, a password and an SMS code, and sends
 * form-encoded POSTs on a background task. One button asks the server to send a code and the other
 * submits the registration. Before building a task, onClick sets the shared fields flag and
 * urlString. Each LoginTask copies them when it is created, so its result reaches checkcodeResult
 * or RegisterResult even if the other button changes them later. A progress dialog is shown before
 * each request and dismissed by the result handler. The city id is read once in onCreate.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class UserRegisterActivty extends Activity implements View.OnClickListener{
	public EditText nameEditText;
	public EditText pswEditText;
	public EditText checkcodeEditText;
	private Button mVercodeBtn;
	/**
	 * True means the next task asks for a code and false means it registers; it must be set before
	 * new LoginTask() because the task reads it in its field initializer.
	 */
	private boolean flag;
	private String mobile;
	private String psw;
	/**
	 * Holds the endpoint for the next task to be created; like flag, it is read only when a
	 * LoginTask is built.
	 */
	private String urlString;
	private String cityID;
	private String geturlString = "https://api.example/service/getCode.do";
	private String registerurlString ="https://api.example/service/registerUser.do";
	LoginTask mRequestTask;
	LoginTask mResterTask;
	private ProgressDialog mpDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);		
		// Falls back to city id "20" when the preference has never been saved.
		cityID = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE).getString("KEY_PRE_CITYID", "20");
		initView();
	}
    public void initView(){
    	nameEditText = (EditText)findViewById(R.id.aglogin_name_et);
		pswEditText = (EditText)findViewById(R.id.aglogin_psw_et);
		checkcodeEditText = (EditText)findViewById(R.id.verification_code_bg_et);
		ImageButton backButton = (ImageButton)findViewById(R.id.aglogin_back_btn);
		backButton.setOnClickListener(this);
		TextView loginButton = (TextView)findViewById(R.id.aglogin_login);
		loginButton.setOnClickListener(this);
		mVercodeBtn = (Button)findViewById(R.id.vercode_btn);
		mVercodeBtn.setOnClickListener(this);
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aglogin_back_btn:
			finish();
			break;
		case R.id.aglogin_login:
			// These two assignments must come before doRegister, since the task it creates
			// captures flag and urlString at construction.
			flag = false;
			urlString = registerurlString;
		    mobile = nameEditText.getText().toString().trim();
		    // The password is not trimmed, so a password of only spaces passes the empty check
		    // below.
		    psw = pswEditText.getText().toString();
		    String checkcode = checkcodeEditText.getText().toString();
			
		    if(mobile.length()==0){
			   Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		    }else if(psw.length()==0){
			   Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		    }else{
			  // The verification code is not checked here and is sent even when empty.
			  doRegister(mobile,psw,checkcode,cityID);
		    }

			break;
		case R.id.vercode_btn:
			mobile = nameEditText.getText().toString().trim();
			
            //手机号码
			 flag = true;
			    mobile = nameEditText.getText().toString().trim();
			      if(mobile.length()==0){
			    	  Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			      }else{
			      urlString = geturlString;
			      getVercode(mobile,cityID);
			      // Counts down 60 seconds in 1-second ticks; integer division shows whole
			      // seconds, e.g. 42500 ms left shows 42. Each tick removes the click listener so
			      // the button cannot start a second countdown, and onFinish puts it back. The
			      // timer starts whatever the outcome of the code request.
			      new CountDownTimer(60000,1000){
						@Override
						public void onTick(long millisUntilFinished) {
							mVercodeBtn.setText("重新获取( "+millisUntilFinished/1000+")");
							mVercodeBtn.setOnClickListener(null);
							mVercodeBtn.setBackgroundResource(R.drawable.geted_verification_code);
						}
						@Override
						public void onFinish() {
							mVercodeBtn.setOnClickListener(UserRegisterActivty.this);
							mVercodeBtn.setText("获取验证码");
							mVercodeBtn.setBackgroundResource(R.drawable.get_verification_code);
							}}.start();
			}
			
			break;

		default:
			break;
		}
		
	}
	 public void doRegister(String mname,String mpsw,String mcheckcode,String mcityId){
			mpDialog.setMessage("正在注册...");
			if (!mpDialog.isShowing()) {
				mpDialog.show();
			}
		 Map<String, String> params = new HashMap<String, String>();
		 params.put("mobile", mname);
		 params.put("password", mpsw);
		 params.put("checkcode", mcheckcode);
		 params.put("cityId", mcityId);
		 // Cancelling a pending code request with cancel(true) stops its onPostExecute from
		 // running, so only the registration result reaches the dialog and the toasts.
		 if (mRequestTask != null) {
				mRequestTask.cancel(true);
			}
         if (mResterTask != null) {
				mResterTask.cancel(true);
			    mResterTask = null;
			}
		 mResterTask = new LoginTask();
		 //使用Asynctask请求服务器数据
		 mResterTask.execute(params);
	 }
	 public void getVercode(String mMobile,String cityId){
		 mpDialog.setMessage("请求验证码...");
			if (!mpDialog.isShowing()) {
				mpDialog.show();
			}
		 Map<String, String> params = new HashMap<String, String>();
		 params.put("mobile", mMobile);
		 params.put("cityId", cityId);
         // Replaces any earlier code request, so only the newest response is handled.
         if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		 }
         
		 mRequestTask = new LoginTask();
		 mRequestTask.execute(params);
	 }
	 /**
	  * Expects a JSON array whose first object holds statusCode and msg, and only "1" means
	  * success. Text that is not JSON, such as the default string from doInBackground, throws
	  * JSONException and ends in the failure toast.
	  */
	 public void RegisterResult(String json){
		 if (mpDialog.isShowing()) {
		    mpDialog.dismiss();
		 }
		 try {
				JSONObject result = new JSONArray(json).getJSONObject(0);
				String statusString = result.getString("statusCode");
				String msg = result.getString("msg");
				
				//statusCode为1的时候说明注册成功
				if (!statusString.equalsIgnoreCase("1")) {
					Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
					
				}else {
					Toast.makeText(this,"注册成功:",Toast.LENGTH_SHORT).show();
					// If any of these three keys is missing, JSONException is thrown after the
					// success toast, so the failure toast shows as well.
					String userID = result.getString("userId");
					String accessToken = result.getString("accessToken");
					String displayName = result.getString("displayName");					
				}
			} catch (JSONException e) {
				Toast.makeText(this,"注册失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
	 }
	 public void checkcodeResult(String json){
		 if (mpDialog.isShowing()) {
			    mpDialog.dismiss();
			 }
		 try {
				JSONObject result = new JSONArray(json).getJSONObject(0);
				String statusString = result.getString("statusCode");
				String msg = result.getString("msg");
				//statusCode为1的时候说明验证码发送成功
				if (!statusString.equalsIgnoreCase("1")) {
					Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
					
				}else {
					Toast.makeText(this,"验证码已发送",Toast.LENGTH_SHORT).show();					
				}
			} catch (JSONException e) {
				Toast.makeText(this,"验证码获取失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
	 }
	 /**
	  * Each instance posts one parameter map to the URL it captured at construction and hands the
	  * body back on the UI thread.
	  */
	 private class LoginTask extends AsyncTask<Map<String, String>, Integer, String> {
			// the request's own URL and handler, kept when the other button sets new ones
			private final String url = urlString;
			private final boolean isCode = flag;

			@Override
			protected String doInBackground(Map<String, String>... params) {
				// Returned unchanged when the status is not 200 or an I/O error occurs; it is not
				// JSON, so either handler falls into its catch branch.
				String resultString = "未返回数据";
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// A null or empty map gives an empty form body.
				if (params[0] != null && !params[0].isEmpty()) {
					for (Map.Entry<String, String> param : params[0].entrySet()) {
						list.add(new BasicNameValuePair(param.getKey(), param.getValue()));
					}
					Log.e("TAT","LIST"+params[0].keySet())  ; 
				}
				try {
					Log.e("TAT","A")  ; 
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
					Log.e("TAT","urlString="+url)  ; 
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(entity);
					DefaultHttpClient client = new DefaultHttpClient(); 
					Log.e("TAT","DO")  ; 
					HttpResponse httpResponse = client.execute(httpPost);
					// Only a 200 response body is used, and any other status keeps the default
					// string.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						resultString = EntityUtils.toString(httpResponse.getEntity());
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
				// Routes the result by the flag value this task captured, not by the current
				// field.
				if(isCode){
					checkcodeResult(result);
				}else{
					RegisterResult(result);
				}
				
			}

		}
	 @Override
		public void onDestroy() {
			// Cancels both tasks so that no onPostExecute reaches the dialog or the toasts of a
			// destroyed activity.
			if (mRequestTask != null) {
				mRequestTask.cancel(true);
			}
			if(mResterTask!=null){
				mResterTask.cancel(true);
			}
			super.onDestroy();
		}
}
