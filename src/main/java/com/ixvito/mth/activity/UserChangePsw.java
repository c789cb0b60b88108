/*
 * Sends a new password for the mobile number given in the "mobilstring" extra and shows the
 * server's reply as a toast. onClick checks the two password fields, then changepsw shows a
 * spinner and starts a LoginTask with the mobile and passWord map. The task posts them
 * form-encoded in UTF-8 off the main thread. onPostExecute passes the body to changeResult, which
 * closes the spinner and reads statusCode and msg. Pending tasks are cancelled in onDestroy.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserChangePsw extends Activity implements View.OnClickListener {

	public EditText input_pass_ev;
	public EditText pass_con;
	public EditText pswEditText;
	private boolean flag;
	LoginTask mRequestTask;// 请求任务
	LoginTask mResterTask;
	private ProgressDialog mpDialog;

	/**
	 * The endpoint that LoginTask posts to.
	 */
	private String urlString = "https://api.example/service/updatePassword.do";
	private String mobile;
	private String cityID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_changepsw);
		mobile = this.getIntent().getStringExtra("mobilstring");
		initView();
	}

	public void initView() {

		input_pass_ev = (EditText) findViewById(R.id.input_pass_ev);
		pass_con = (EditText) findViewById(R.id.pass_con_ev);
		/**
		 * 控件初始化
		 */
		ImageButton backButton = (ImageButton) this.findViewById(R.id.aglogin_back_btn);
		backButton.setOnClickListener(this);
		TextView loginButton = (TextView) this.findViewById(R.id.aglogin_login);
		loginButton.setOnClickListener(this);
		// 加载框初始化;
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
			flag = false;
			String password = input_pass_ev.getText().toString().trim();
			String passwordConfirm = pass_con.getText().toString();
			// The first field is trimmed before the empty check, so input made only of spaces
			// counts as empty.
			if (password.length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}else if(!password.equals(passwordConfirm)){
				Toast.makeText(this, "两次输入密码的密码不相同", Toast.LENGTH_SHORT).show();
				break;
			}
			
			changepsw(mobile, password);
			break;

		default:
			break;
		}
	}

	public void changepsw(String mMobile, String mpassword) {
		// The spinner is shown before the task starts and closed only in changeResult.
		mpDialog.setMessage("...");
		if (!mpDialog.isShowing()) {
			mpDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mMobile);
		params.put("passWord", mpassword);
		// Cancelling the earlier task means its onPostExecute is not called, so only the latest
		// request reports back.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new LoginTask();
		mRequestTask.execute(params);

	}

	/**
	 * Expects a JSON array whose first object has statusCode and msg. On "1" it toasts the status
	 * itself, otherwise it toasts msg. A non-JSON body, such as the default text returned on
	 * failure, or a missing key raises JSONException and shows "失败".
	 */
	public void changeResult(String json) {

		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		try {
			JSONArray jsonArray = new JSONArray(json);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			String statusString = jsonObject.getString("statusCode");
			String msg = jsonObject.getString("msg");
			if (!statusString.equalsIgnoreCase("1")) {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, statusString, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelled tasks skip onPostExecute, so no toast or dialog call reaches a destroyed
		// activity.
		if (mRequestTask != null) {
			mRequestTask.cancel(true);
		}
		if (mResterTask != null) {
			mResterTask.cancel(true);
		}
		super.onDestroy();
	}

	// 访问服务器请求数据
	private class LoginTask extends AsyncTask<Map<String, String>, Integer, String> {

		@Override
		protected String doInBackground(Map<String, String>... params) {
			// Returned unchanged when the status is not 200 or when the request throws.
			String resultString = "未返回数据";
			List<NameValuePair> mList = new ArrayList<NameValuePair>();

			// Each map entry becomes one form field; a null or empty map posts an empty form.
			if (params[0] != null && !params[0].isEmpty()) {
				Set<Map.Entry<String, String>> set = params[0].entrySet();
				for (Map.Entry<String, String> mEntry : set) {
					mList.add(new BasicNameValuePair(mEntry.getKey(), mEntry.getValue()));
				}
				// 参数中含有密码，只记录参数个数
				Log.e("TAT", "LIST size=" + mList.size());
			}

			try {
				Log.e("TAT", "A");
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(mList, HTTP.UTF_8);
				Log.e("TAT", "urlString=" + urlString);
				HttpPost mPost = new HttpPost(urlString);
				mPost.setEntity(mEntity);

				DefaultHttpClient mClient = new DefaultHttpClient();
				Log.e("TAT", "DO");
				HttpResponse mResponse = mClient.execute(mPost);

				// The body is read only for HTTP 200.
				if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					resultString = EntityUtils.toString(mResponse.getEntity());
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
			// 解析json
			changeResult(result);

		}
	}
}
