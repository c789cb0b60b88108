/*
 * Collects a name, phone and optional note to sign up for the group-buy named by the linkageId
 * extra, and posts them to the server. onClick validates the fields and starts SubmitTask behind a
 * spinner. The task sends a form POST off the UI thread and passes the raw reply to
 * onSubmitResult, which hides the spinner, reports the outcome and closes the screen on success.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixvito.mth.R;
import com.ixvito.mth.util.MTHUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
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

public class JoinGrouponActivity extends Activity implements View.OnClickListener {
	private ProgressDialog mpDialog;
	private String mLinkageId;
	
	public EditText nameEditText;
	public EditText phoneEditText;
	public EditText noteEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_groupon);
		// Kept for the life of the screen and sent as the linkageId form field on every submit.
		mLinkageId = getIntent().getStringExtra("linkageId");
		initView();
	}
	
	public void initView() {
		ImageButton backButton = (ImageButton) findViewById(R.id.joingroupon_back);
		ImageButton submitButton = (ImageButton) findViewById(R.id.joingroupon_submit);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		nameEditText = (EditText) findViewById(R.id.photo_crm);
		phoneEditText = (EditText) findViewById(R.id.joingroupon_phone);
		noteEditText = (EditText) findViewById(R.id.joingroupon_note);
		
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("正在提交...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joingroupon_back:
			this.finish();
			break;
		case R.id.joingroupon_submit:
			String name = nameEditText.getText().toString();
			String phone = phoneEditText.getText().toString();
			String note = noteEditText.getText().toString();

			// Checks run in order and stop at the first failure: empty name, empty phone, then a
			// phone that MTHUtil.isPhoneNum rejects. The note may be empty.
			if (name.length() == 0) {
				Toast.makeText(this, "请填写您的姓名", Toast.LENGTH_SHORT).show();
			} else if (phone.length() == 0) {
				Toast.makeText(this, "请填写您的联系方式", Toast.LENGTH_SHORT).show();
			} else if (!MTHUtil.isPhoneNum(phone)) {
				Toast.makeText(this, "手机号填写错误!", Toast.LENGTH_SHORT).show();
			} else {
				if (mpDialog.isShowing()) {
					mpDialog.dismiss();
				}
				mpDialog.show();
				String urlString = "https://api.propertyportal.example/service/saveCustomerInfo.do";
				String requestUrl = urlString + "?appType=MTHAOS";
				SubmitTask submitTask = new SubmitTask();
				// Parameters are positional (URL, linkageId, name, phone, note), and SubmitTask
				// reads them by these indexes.
				submitTask.execute(requestUrl, mLinkageId, name, phone, note);
			}
			break;
		default:
			break;
		}
		
	}
	
	public void onSubmitResult(String resultString) {
		if (mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		// Null comes from doInBackground when the request threw, so it is reported as a connection
		// failure.
		if (resultString == null) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// The reply is a JSON array whose first object holds statusCode, read as a string
				// and turned into an int; only 1 counts as success.
				JSONObject jsonObject = new JSONArray(resultString).getJSONObject(0);
				if (MTHUtil.paresInt(jsonObject.getString("statusCode")) == 1) {
					Toast.makeText(this, "报名成功！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// The server's msg is appended to the toast; if msg is absent, getString
					// throws and the catch below shows the generic failure instead.
					Toast.makeText(this, "请求失败，" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	
	private class SubmitTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpPost httpPost;
			String resultString = null;
			try {
				String requestUrl = params[0];
				httpPost = new HttpPost(requestUrl);
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("linkageId", params[1]));
				nameValuePairs.add(new BasicNameValuePair("cusName", params[2]));
				nameValuePairs.add(new BasicNameValuePair("cusPhone", params[3]));
				// onClick always passes five parameters, so cusNote is always sent from there,
				// even as an empty string.
				if (params.length > 4) {
					nameValuePairs.add(new BasicNameValuePair("cusNote",
							params[4]));
				}
				// Fields are form-encoded as UTF-8 so non-ASCII names and notes reach the server
				// intact.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				HttpResponse response = new DefaultHttpClient()
						.execute(httpPost);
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
			onSubmitResult(result);
		}

	}
	
}
