/*
 * Lets an agent pick a date and time for a scheduled refresh of one or more properties and submits
 * it to a web service. The ids arrive as one comma-separated "propIds" extra. The chosen date and
 * time live only as text in two TextViews: the picker fragments are seeded from that text and
 * write back through dateSelected and timeSelected. The confirm button checks that the moment is
 * at least ten minutes ahead, then builds a GET URL from the stored user id and token and runs it
 * on ReserveTask. reserveResult reads the JSON reply and, on status "1", finishes with RESULT_OK
 * and a "result" extra of true.
 */
package com.ixvito.mth.activity.agent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixvito.mth.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener roles are served by this activity itself, which tells its views apart by id.
 */
public class MakeReserveActivity extends FragmentActivity implements View.OnClickListener,View.OnTouchListener {

	/**
	 * Passed unchanged as the propIds query value; it is split only to count the ids.
	 */
	String mPropIds;
	
	ImageButton confrimBtn;
	
	TextView confirmTimeTV;
	TextView confirmDateTV;
	
	Button pickTimeBtn;
	Button pickDateBtn;
	
	LinearLayout timepannelLayout;
	LinearLayout sameTimeOption;
	LinearLayout diffTimeOption;
	
	ImageView sameImgView;
	ImageView diffImgView;
	
	/**
	 * Sent as the intervalTime parameter and changed only by onTouch.
	 */
	int timeOptions;//0同一时间刷新，10分钟间隔刷新
	
	private ProgressDialog mpDialog;
	/**
	 * At most one request is in flight, because doReserve cancels any earlier task before starting
	 * a new one.
	 */
	ReserveTask mRequestTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_reserve);
		mPropIds = getIntent().getStringExtra("propIds"); 
		timeOptions = 0;
		initView();
	}

	public void initView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.reserve_back_btn);
		backBtn.setOnClickListener(this);
		
		Calendar c = Calendar.getInstance();
		// the default is 11 minutes from now, on the next day when that passes midnight
		c.add(Calendar.MINUTE, 11);
		confirmTimeTV = (TextView) findViewById(R.id.reserve_time_tv);
		confirmDateTV = (TextView) findViewById(R.id.reserve_date_tv);
		// The date is built as yyyy-MM-dd and the time with seconds fixed at 00, so joining them
		// with a space matches the "yyyy-MM-dd HH:mm:ss" pattern parsed in onClick and in both
		// pickers.
		String nowDate = String.format("%04d-%02d-%02d", 
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH)+1,
				c.get(Calendar.DAY_OF_MONTH)
				);
		confirmDateTV.setText(nowDate);
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		String nowTime = String.format("%02d:%02d:00", hour, minute);
		confirmTimeTV.setText(nowTime);
		
		pickDateBtn = (Button)findViewById(R.id.reserve_pick_date);
		pickDateBtn.setOnClickListener(this);
		pickTimeBtn = (Button)findViewById(R.id.reserve_pick_time);
		pickTimeBtn.setOnClickListener(this);
		
		timepannelLayout = (LinearLayout)findViewById(R.id.reserve_timepannel);
		// For example, "12,34" gives two parts and keeps the interval panel, while "12" gives one
		// part and hides it.
		String[] idsStrings = mPropIds.split(",");
		if(idsStrings.length < 2){
			// 一个房源野不需要选项
			timepannelLayout.setVisibility(View.GONE);
		}
		
		
		sameTimeOption = (LinearLayout)findViewById(R.id.reserve_sametime);
		diffTimeOption = (LinearLayout)findViewById(R.id.reserve_difftime);
		sameTimeOption.setOnTouchListener(this);
		diffTimeOption.setOnTouchListener(this);
		sameImgView = (ImageView)findViewById(R.id.reserve_same_img);
		diffImgView = (ImageView)findViewById(R.id.reserve_diff_img);
		
		// The confirm button has the id add_pic, which onClick handles.
		confrimBtn = (ImageButton)findViewById(R.id.add_pic);
		confrimBtn.setOnClickListener(this);
		
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("提交中...");
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reserve_back_btn:{
			finish();
			break;
		}
		case R.id.reserve_pick_date:{
			DatePickerFragment dateFragment = new DatePickerFragment();
			Bundle bundle = new Bundle();
			// The picker gets the full date-time text, so it can parse it with the same pattern
			// the confirm step uses.
			bundle.putString("initDate",confirmDateTV.getText().toString() + " " + confirmTimeTV.getText().toString());
			dateFragment.setArguments(bundle);
			dateFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		}
		case R.id.reserve_pick_time:{
			DialogFragment timeFragment = new TimePickerFragment();
			Bundle bundle = new Bundle();
			bundle.putString("initTime",confirmDateTV.getText().toString() + " " + confirmTimeTV.getText().toString());
			timeFragment.setArguments(bundle);
			timeFragment.show(getSupportFragmentManager(), "timePicker");
			break;
		}
		case R.id.add_pic:{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetimeString = confirmDateTV.getText() + " " + confirmTimeTV.getText(); 
			try {
				Date pickDate = dateFormat.parse(datetimeString);
				Date nowDate = new Date();
				// The check works in whole seconds. For example, with now at 10:00:30, a pick of
				// 10:10:00 is 570 s ahead, which is under 600, so a toast shows and nothing is
				// sent. The default of 10:11:00 is 630 s ahead and passes.
				if(pickDate.getTime()/1000 - nowDate.getTime()/1000 < 60*10){
					Toast.makeText(this, "时间选择错误", Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			doReserve(datetimeString);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is handled. Pressing the option that is already selected returns true
		// and consumes the event. Otherwise the method swaps the check images and returns false.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(v.getId() == R.id.reserve_sametime){
				if(timeOptions == 0){
					return true;
				}
				timeOptions = 0;
				sameImgView.setImageResource(R.drawable.cell_check);
				diffImgView.setImageResource(R.drawable.cell_uncheck);
			}else if(v.getId() == R.id.reserve_difftime){
				if(timeOptions == 10){
					return true;
				}
				timeOptions = 10;
				sameImgView.setImageResource(R.drawable.cell_uncheck);
				diffImgView.setImageResource(R.drawable.cell_check);
			}
		}
		return false;
	}
	
	/**
	 * Called by TimePickerFragment; the stored text is what onClick later parses.
	 */
	public void timeSelected(String time){
		confirmTimeTV.setText(time);
	}
	
	public void dateSelected(String date){
		confirmDateTV.setText(date);
	}
	
	/**
	 * The progress dialog shown here is dismissed by reserveResult or onDestroy. The user id and
	 * token default to empty strings when they are not stored.
	 */
	public void doReserve(String datetime){
		mpDialog.show();
		SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", MODE_PRIVATE);
		String uid = preferences.getString("KEY_PRE_UID", "");
		String token = preferences.getString("KEY_PRE_UTOKEN","");
		
		String urlString = "https://api.agent-portal.example/service/agentRefres.do?appType=MTHIOS&userId=" + uid + "&token=" + token;
		urlString += "&propIds=" + mPropIds; 
		// Only the refresh time is URL-encoded, because it contains a space and colons. The ids
		// and interval are appended as they are.
		urlString += "&refresTime=" + URLEncoder.encode(datetime);
		urlString += "&intervalTime=" + timeOptions;
		
		// AsyncTask does not call onPostExecute for a cancelled task, so only the newest reply
		// reaches reserveResult.
		if(mRequestTask != null){
			mRequestTask.cancel(true);
			mRequestTask = null;
		}
		mRequestTask = new ReserveTask();
		mRequestTask.execute(urlString);
	}
	
	/**
	 * A null json means the request failed, since ReserveTask returns null on any I/O or protocol
	 * error. The reply must be an array whose first object has a string statusCode and a msg. A
	 * missing key or malformed text raises JSONException, which shows the generic failure toast.
	 */
	public void reserveResult(String json){
		if(mpDialog.isShowing()){
			mpDialog.dismiss();
		}
		
		if(json == null){
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}else {
			try {
				JSONObject result = new JSONArray(json).getJSONObject(0);
				String statusString = result.getString("statusCode");
				String msg = result.getString("msg");
				if(!statusString.equalsIgnoreCase("1")){
					Toast.makeText(this, "预约刷新失败:"+msg, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(this, "预约成功，请等待刷新房源", Toast.LENGTH_LONG).show();
					// The caller receives RESULT_OK with "result" set to true.
					Intent i = new Intent();
					i.putExtra("result", true);
					setResult(RESULT_OK, i);
					finish();
				}
			} catch (JSONException e) {
				Toast.makeText(this, "预约刷新失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The date is seeded from the "initDate" argument, or from today when it cannot be parsed. The
	 * activity that hosts this fragment must be a MakeReserveActivity, because onDateSet casts to
	 * it.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String initDate = getArguments().getString("initDate");
			if(initDate != null){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date init = dateFormat.parse(initDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(init);
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DAY_OF_MONTH);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months are zero-based, so month 0 with day 5 is written as "-01-05".
			String date = String.format("%04d-%02d-%02d", year,month+1,day);
			((MakeReserveActivity)getActivity()).dateSelected(date);
		}
	}
	
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// The fallback is now plus ten minutes; it is replaced whenever "initTime" parses,
			// which is the normal case because onClick always passes the current text.
			int minute = c.get(Calendar.MINUTE)+10;
			if(minute > 60){
				hour += 1;
				minute = minute - 60;
			}
			String initDate = getArguments().getString("initTime");
			if(initDate != null){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date init = dateFormat.parse(initDate);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(init);
					hour = calendar.get(Calendar.HOUR_OF_DAY);
					minute = calendar.get(Calendar.MINUTE);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Seconds are fixed at 00, matching the format built in initView.
			String time = String.format("%02d:%02d:00", hourOfDay, minute);
			((MakeReserveActivity)getActivity()).timeSelected(time);
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancelling keeps reserveResult from running after the activity is gone. Dismissing the
		// dialog prevents a leaked window.
		if(mRequestTask != null){
			mRequestTask.cancel(true);
		}
		if(mpDialog.isShowing()){
			mpDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * The GET runs on a background thread and returns the whole body as a string, or null on
	 * error. The connection manager is shut down in finally on both paths, and onPostExecute
	 * passes the result to reserveResult on the UI thread.
	 */
	private class ReserveTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse response = client.execute(httpGet);
				
				resultString = EntityUtils.toString(response.getEntity());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}finally {
				client.getConnectionManager().shutdown();
			}
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			reserveResult(result);
		}
	}
}
