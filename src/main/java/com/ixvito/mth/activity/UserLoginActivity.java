/*
 * Signs a user in with an account name and password. onClick checks that both fields are
 * non-empty. doLogin then shows a spinner and starts a LoginTask that posts the two values as form
 * fields, and loginResult parses the reply. On success it stores the account, password, user id
 * and access token through MTHUtil, then either opens the configured web page or returns to the
 * tab screen with the display name. The register and forgot-password links only start their
 * activities.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.ixvito.mth.R;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.MTHUtil;
import com.ixvito.mth.util.Utils;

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

public class UserLoginActivity extends Activity implements View.OnClickListener {
	LoginTask mRequestTask;
	private ProgressDialog mpDialog;
	public EditText nameEditText;
	public EditText pswEditText;
	/**
	 * The push user id and channel id from Config are fixed into the query string when this
	 * activity instance is created, not when each login is sent.
	 */
	private String urlString = "https://api.house-portal.example/service/userLogin.do?msgpushuserid="+Config.USERID+"&msgpushchannelid="+Config.CHENNELID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_login);
		initView();
		
	}
	public void initView(){
		nameEditText = (EditText)findViewById(R.id.aglogin_name_et);
		pswEditText = (EditText)findViewById(R.id.aglogin_psw_et);
		ImageButton backButton = (ImageButton)findViewById(R.id.aglogin_back_btn);
		backButton.setOnClickListener(this);
		ImageButton loginButton=(ImageButton)findViewById(R.id.aglogin_login);
		loginButton.setOnClickListener(this);
		TextView forget_psw_t = (TextView)findViewById(R.id.forget_psw);
		forget_psw_t.setText(Html.fromHtml("<u>忘记密码</u>"));
		forget_psw_t.setOnClickListener(this);
		TextView user_reg_btn = (TextView)findViewById(R.id.user_register_btn);
		user_reg_btn.setOnClickListener(this);
		/*****
		 * 初始化登录对话框
		 */
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("登录中...");

	}
	/**
	 * 设置TAG
	 */
	private void setTags() {
		// Builds the tag list from the current Config.USERID and passes it to the push service for
		// this application.
		List<String> tags = Utils.getTagsList(Config.USERID);
		Log.i("444", "userID是=======" + Config.USERID);
		PushManager.setTags(getApplicationContext(), tags);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aglogin_back_btn:
			finish();
			break;
		case R.id.aglogin_login:
			String name = nameEditText.getText().toString().trim();
			// The password is not trimmed, so leading or trailing spaces are sent as typed; the
			// name is trimmed first.
			String psw = pswEditText.getText().toString();
			if (name.length() == 0) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();

				break;
			}
			if (psw.length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();

				break;
			}

			String token = null;
			doLogin(name, psw, token);
			break;
		case R.id.user_register_btn:
			Intent intent = new Intent(this,UserRegisterActivty.class);
			startActivity(intent);
			break;
		case R.id.forget_psw:
			Intent i = new Intent(this, UserFindPsw.class);
			startActivity(i);
			break;

		default:
			break;
		}

	}

	public void doLogin(String mname, String mpsw, String mtoken) {
		if (!mpDialog.isShowing()) {
			mpDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", mname);
		params.put("psw", mpsw);
		// Cancelling the earlier task means only the latest login attempt reaches loginResult,
		// because a cancelled AsyncTask skips onPostExecute.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}

		mRequestTask = new LoginTask();
		mRequestTask.execute(params);

	}
	
	public void loginResult(String json){
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		// A null reply means the request did not end with status 200 or threw, so it is reported
		// as a network failure rather than a parse failure.
		if(json == null) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}else{
			try {
				JSONArray ropjsonArray = new JSONArray(json);
				JSONObject jsonObject0 = ropjsonArray.getJSONObject(0);
				String statusString = jsonObject0.getString("statusCode");
				String msg = jsonObject0.getString("msg");
				// Only statusCode "1" is success; any other value adds the server's msg to the
				// failure text.
				if (!statusString.equalsIgnoreCase("1")) {
					// 登录失败
					Toast.makeText(this, "登录失败:" + msg, Toast.LENGTH_SHORT)
							.show();

				} else {
					SharedPreferences preferences = getSharedPreferences("USER_KEY_PREFERENCE_NAME", Activity.MODE_PRIVATE);
					String uid = jsonObject0.getString("userId");
					String token = jsonObject0.getString("accessToken");
					String username = jsonObject0.getString("displayName");
					// The value is discarded, but getString still throws if lastTime is missing,
					// so a success reply without it is shown as a login failure.
					jsonObject0.getString("lastTime");
					// Saves the raw field text, so the stored name keeps any spaces that were
					// trimmed from the name sent.
					MTHUtil.saveUserLoginInfo(preferences, nameEditText.getText().toString(), pswEditText.getText().toString(), uid, token);
					// A non-empty LOGIN_BUTTON_URL sends the user to that page and leaves this
					// screen open. Otherwise MeActivity.instance must be non-null here, since it
					// is finished before TabBarActivity starts with meFlag and the display name.
					if(Config.LOGIN_BUTTON_URL !=null && Config.LOGIN_BUTTON_URL.length()>0){
						Intent w_i = new Intent (this,WebViewActivity.class);
						w_i.putExtra("url",Config.LOGIN_BUTTON_URL);
						startActivity(w_i);
					}else{
						MeActivity.instance.finish();
						Intent intent = new Intent(this,TabBarActivity.class);
						intent.putExtra("meFlag", true);
						intent.putExtra("username", username);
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

	private class LoginTask extends AsyncTask<Map<String, String>, Integer, String> {

		@Override
		protected String doInBackground(Map<String, String>... params) {
			// Stays null unless the server answers 200, and loginResult treats null as a network
			// failure.
			String resultString = null;
			List<NameValuePair> list = new ArrayList<NameValuePair>();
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
				// Reads the activity's urlString directly; it is fixed for the activity's
				// lifetime, so every task posts to the same address.
				Log.e("TAT", "urlString=" + urlString);
				HttpPost httpPost = new HttpPost(urlString);
				httpPost.setEntity(entity);
				DefaultHttpClient client = new DefaultHttpClient();
				Log.e("TAT", "DO");
				HttpResponse httpResponse = client.execute(httpPost);
				int code = httpResponse.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					resultString = EntityUtils.toString(httpResponse
							.getEntity());
					Log.e("TAT", "resultString length=" + resultString.length());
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
			loginResult(result);
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling here stops a pending login from calling loginResult after the activity is
		// destroyed.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		super.onDestroy();
	}

}
