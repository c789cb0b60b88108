/*
 * Reacts to push-service callbacks. onBind copies the app, user and channel ids into Config and
 * records a successful binding. onNotificationClicked parses the notification's custom JSON and
 * picks one of four handlers by "method" and "paramhdr", setting Config.PUSHNUM to 1 to 4 first.
 * Null content, an unknown type or malformed outer JSON opens WelcomActivity instead. updateWeb
 * forwards paramhdr as it is, while the other three handlers parse the nested paramdt JSON. Each
 * handler targets its own screen when this app's activity is on top and WelcomActivity otherwise.
 */
package com.ixvito.mth;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.ixvito.mth.activity.GroupDetailActivity;
import com.ixvito.mth.activity.PropDetailActivity;
import com.ixvito.mth.activity.PushWebView;
import com.ixvito.mth.activity.SHRentActivity;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	public final static String TAG = PushMessageReceiver.class.getSimpleName();
	/**
	 * Shared by the handlers below. updateNewHomes, updateWeb and updateSellListings add flags and
	 * extras to whatever it already holds, and updateActivity replaces it.
	 */
	Intent intent = new Intent();
	/**
	 * Set only by updateSellListings: a sale sets the first three and any other type sets the
	 * last. The unset ones keep their previous values and are still sent as extras.
	 */
	String promoteSalePrice,builtArea,bedroomCount,promoteRentPrice;
	/**
	 * Set to 1 on both listing branches, and sent only when the app is in front.
	 */
	int HousesPush;
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;

		// Written on every bind, whatever errorCode is. Only errorCode 0 marks the binding.
		Config.CHENNELID = channelId;
		Config.USERID = userId;
		Config.APPID = appid;
		Log.i("111", "channelId="+channelId+"||userId="+userId); 
		if (errorCode == 0) {
           
			Utils.setBind(context, true);
		}

	}

	@Override
	public void onListTags(Context context, int error, List<String> tags,
			String requestId) {

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}

	public void onMessage(Context context, String message,
			String customContentString) {

	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		try {
			if (customContentString == null) {
				Intent intent = new Intent();
				intent.setClass(context.getApplicationContext(),
						WelcomActivity.class);
				// Needed because the activity is started from the application context, not from an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(intent);
			} else {

				JSONObject json = new JSONObject(customContentString);
				// getString throws JSONException on a missing key, and the catch below turns that
				// into a WelcomActivity launch.
				String method = json.getString("method");
				String paramhdr = json.getString("paramhdr");
				// "method" is checked first and wins. With "openurl", paramhdr carries the content
				// for the web view; otherwise paramhdr is a type tag. For example, method "x" with
				// paramhdr "pr" sets PUSHNUM to 3 and calls updateSellListings.
				if (method.equals("openurl")) {
					Config.PUSHNUM = 1;
					Log.i("222", paramhdr);
					updateWeb(context, paramhdr);

				} else if (paramhdr.equals("prop_detail")) {
					Config.PUSHNUM = 2;
					// paramdt is itself JSON text. The handlers parse it and catch their own
					// errors, so a bad paramdt starts nothing and does not fall back to
					// WelcomActivity.
					String paramdt = json.getString("paramdt");

					updateActivity(context, paramdt);

				} else if (paramhdr.equals("pr") || paramhdr.equals("ps")) {
					Config.PUSHNUM = 3;
					Log.i("111", "进来1");
					String paramdt = json.getString("paramdt");
					Log.i("111", "进来2===="+paramdt);
					updateSellListings(context,paramdt);
					Log.i("111", "进来0");
				} else if (paramhdr.equals("linkage")) {
					Config.PUSHNUM = 4;
					
					String paramdt = json.getString("paramdt");
					Log.i("222", "paramdt="+paramdt);
					updateNewHomes(context,paramdt);
				}else {

					Intent intent = new Intent();
					intent.setClass(context.getApplicationContext(),
							WelcomActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(),
					WelcomActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}

	}


	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {

	}


	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {

	}


	private void updateNewHomes(Context context,String content){
		boolean isRunningForeground = isRunningForeground(context);
		try {
			JSONObject json = new JSONObject(content);
			String linkageId = json.getString("linkageId");
			String appType = json.getString("appType");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// In front, the group detail screen opens directly; otherwise WelcomActivity receives
			// the same extras.
			if (isRunningForeground) {
				intent.setClass(context.getApplicationContext(),
						GroupDetailActivity.class);
			}else{
				intent.setClass(context.getApplicationContext(),
						WelcomActivity.class);
			}
			intent.putExtra("linkageId", linkageId);	
			intent.putExtra("appType", appType);
			Log.i("222", "linkageId="+linkageId+";"+"appType="+appType);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void updateWeb(Context context,String content) {
		boolean isRunningForeground = isRunningForeground(context);
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (isRunningForeground) {
				intent.setClass(context.getApplicationContext(),
						PushWebView.class);
			}else{
				intent.setClass(context.getApplicationContext(),
						WelcomActivity.class);
			}
			
			// The openurl content travels unchanged as the paramhdr extra, whichever screen is
			// chosen.
			intent.putExtra("paramhdr", content);
			
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateSellListings(Context context,String content) {
		boolean isRunningForeground = isRunningForeground(context);
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			JSONObject json = new JSONObject(content);
			Log.i("111", "进来3");
			// Short keys: cid is the city, aid the area, st the sales type, at the app type and pt
			// the property type. Any missing key aborts the launch.
			String cityId = json.getString("cid");
			String areaId = json.getString("aid");
			String salesType = json.getString("st");
			String appType = json.getString("at");
			String propertyType = json.getString("pt");
			Log.i("111", "进来4"+cityId+areaId+salesType+appType+propertyType);
			// Only "S" reads sp, ba and bc as a sale. Any other st value, such as "R", reads rp as
			// a rent.
			if (salesType.equals("S")) {
				HousesPush = 1;
				promoteSalePrice = json.getString("sp");
				builtArea = json.getString("ba");
				bedroomCount = json.getString("bc");
				Log.i("111", "进来5"+promoteSalePrice+builtArea+bedroomCount);
			} else {
				Log.i("111", "进来5.5");
				HousesPush = 1;
			promoteRentPrice = json.getString("rp");
			}
			if (isRunningForeground) {
				intent.setClass(context.getApplicationContext(), 
						SHRentActivity.class);
				intent.putExtra("HousesPush", HousesPush);
				Config.PUSHNUM = 0; // opened directly: no later tab shell start may replay it
			}else{
				intent.setClass(context.getApplicationContext(),
						WelcomActivity.class);
			}
			
			intent.putExtra("cityId", cityId);
			intent.putExtra("areaId", areaId);
			intent.putExtra("salesType", salesType);
			intent.putExtra("appType", appType);
			intent.putExtra("propertyType", propertyType);
			intent.putExtra("promoteSalePrice", promoteSalePrice);
			intent.putExtra("builtArea", builtArea);
			intent.putExtra("bedroomCount", bedroomCount);
			intent.putExtra("promoteRentPrice", promoteRentPrice);
			context.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh Intent, so extras left in the field by earlier handlers do not reach this
	 * launch.
	 */
	private void updateActivity(Context context,String content) {
		boolean isRunningForeground = isRunningForeground(context);
		try {
			JSONObject json = new JSONObject(content);
			String propId = json.getString("propId");
			String mapType = json.getString("mapType");
			String appType = json.getString("appType");
			if (isRunningForeground) {
				intent = new Intent(context.getApplicationContext(),
						PropDetailActivity.class);
			}else{
				intent = new Intent(context.getApplicationContext(),
						WelcomActivity.class);
			}
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("propId", propId);
			intent.putExtra("mapType", mapType);
			intent.putExtra("appType", appType);
			context.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks only the top activity of the most recent task against the literal package name, so
	 * changing the package breaks this check. An empty task list counts as not in front.
	 */
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty())
			return false;
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals("com.ixvito.mth")) {
			return true;
		}
		return false;
	}

}
