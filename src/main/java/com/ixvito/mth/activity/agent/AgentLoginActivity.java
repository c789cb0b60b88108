/*
 * Collects an agent's user name and password, sends them to the agent login service through
 * LoginTask, and handles the reply in loginResult on the main thread. On success it saves the
 * typed credentials plus the returned user id and access token with MTHUtil.saveLoginInfo, which
 * AgentInfoActivity later reads back. It then sends the user either to a configured web page or to
 * AgentInfoActivity with the parsed profile. Failures only show a toast and leave the form open
 * for another try.
 */
package com.ixvito.mth.activity.agent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixvito.mth.R;
import com.ixvito.mth.activity.WebViewActivity;
import com.ixvito.mth.bean.AgentInfoBean;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.MTHUtil;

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

public class AgentLoginActivity extends Activity implements View.OnClickListener{

	
	LoginTask mRequestTask;
	
	/**
	 * Created once in initView and reused for every attempt, so doLogin only shows it when it is
	 * not already showing.
	 */
	private ProgressDialog mpDialog;
	
	public EditText nameEditText;
	public EditText pswEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_login);
		
		
		initView();
	}
	
	public void initView(){
		nameEditText = (EditText)findViewById(R.id.aglogin_name_et);
		pswEditText = (EditText)findViewById(R.id.aglogin_psw_et);
		ImageButton backButton = (ImageButton)findViewById(R.id.aglogin_back_btn);
		backButton.setOnClickListener(this);
		ImageButton loginButton = (ImageButton)findViewById(R.id.aglogin_login);
		loginButton.setOnClickListener(this);
		
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("登录中...");
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aglogin_back_btn:
			finish();
			break;
		case R.id.aglogin_login:
			// The name is trimmed but the password is not, so a password made only of spaces
			// passes the empty check.
			String name = nameEditText.getText().toString().trim();
			String psw = pswEditText.getText().toString();
			if (name.length()==0) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			}else if (psw.length()==0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			}else{
				doLogin(name,psw);
			}
			break;

		}
	}
	
	/**
	 * Unlike the automatic re-login in AgentInfoActivity, no token is sent here.
	 */
	public void doLogin(String name,String psw) {
		if(!this.mpDialog.isShowing()){
			this.mpDialog.show();
		}
		// If encoding throws, the unencoded values go into the URL.
		try {
			name = URLEncoder.encode(name, "utf-8");
			psw = URLEncoder.encode(psw, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String urlString = "https://apiag.agentservice.example/service/agentLogin.do?appType=MTHAOS&account="+name+"&psw="+psw;
		// Cancel an earlier task. We are not interested in those results anymore.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}

		mRequestTask = new LoginTask();
		
		mRequestTask.execute(urlString);
	}
	
	/**
	 * Null means the request failed; none of the failure paths here touch stored data.
	 */
	public void loginResult(String json){
		if(this.mpDialog.isShowing()){
			this.mpDialog.dismiss();
		}
		
		if (json==null) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}else {
			try {
				JSONArray jsonObjA = new JSONArray(json);
				JSONObject result = jsonObjA.getJSONObject(0);
				
				String statusString = result.getString("statusCode");
				String msg = result.getString("msg");
				if (!statusString.equalsIgnoreCase("1")) {
					Toast.makeText(this, "登录失败:"+msg, Toast.LENGTH_SHORT).show();
				}else {
					AgentInfoBean infoBean = AgentInfoBean.instanceFromJSON(result);
					SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
					// getString throws if userId or accessToken is missing, which lands in the
					// JSONException branch before anything is saved.
					String uid = result.getString("userId");
					String token = result.getString("accessToken");
					// Saves the field text as typed, so the name is stored untrimmed even though
					// the trimmed form was sent.
					MTHUtil.saveLoginInfo(preferences,nameEditText.getText().toString(),pswEditText.getText().toString(),uid,token);
					
					// A non-empty Config.LOGIN_BUTTON_URL takes precedence, and in that branch
					// this activity stays open beneath the web page. The AgentInfoActivity branch
					// finishes it, so going back skips the login form.
					if (Config.LOGIN_BUTTON_URL!=null && Config.LOGIN_BUTTON_URL.length()>0) {
						Intent w_i = new Intent(AgentLoginActivity.this, WebViewActivity.class);
						w_i.putExtra("url", Config.LOGIN_BUTTON_URL);
						startActivity(w_i);
					}else {
						Intent intent = new Intent(AgentLoginActivity.this,AgentInfoActivity.class);
						intent.putExtra("agentInfo", infoBean);
						startActivity(intent);
						finish();
					}
					
					
				}
			} catch (JSONException e) {
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
		
	}
	
	@Override
	public void onDestroy() {
		// Cancelling keeps a late reply from reaching loginResult after the activity is gone.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		super.onDestroy();
	}
	
	private class LoginTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null on protocol or I/O errors, which loginResult shows as 网络连接失败.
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
			loginResult(result);
		}
	}
}
