// Stand-in for the Baidu Push SDK's PushManager, written for this app.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * There is no push server here: each request is answered at once with the result broadcast the
 * real service would send, addressed to the app's own package, so the app's
 * FrontiaPushMessageReceiver subclass receives it. The bind ids are made once per install and kept
 * in the preferences file PREFS.
 */
public class PushManager {
	/** loginType for startWork: the app logs in with its API key. */
	public static final int LOGIN_TYPE_API_KEY = 0;
	/** Preferences file of this stand-in: "appid", "user_id", "channel_id". */
	public static final String PREFS = "baidu_push_standin";

	private static final Random RANDOM = new Random();

	/** Binds the device: answers with METHOD_BIND, error code 0 and the install's ids. */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String appid = prefs.getString("appid", null);
		if (appid == null) {
			// The app id follows the API key; the user and channel ids are random per install.
			appid = String.valueOf(((apiKey == null ? 0 : apiKey.hashCode()) & 0x7fffffff) % 10000000);
			prefs.edit().putString("appid", appid)
					.putString("user_id", digits(18))
					.putString("channel_id", digits(19)).commit();
		}
		Intent intent = result(context, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APPID, appid);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, prefs.getString("user_id", null));
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, prefs.getString("channel_id", null));
		context.sendBroadcast(intent);
	}

	/** Unbinds the device: answers with METHOD_UNBIND and error code 0. */
	public static void stopWork(Context context) {
		context.sendBroadcast(result(context, FrontiaPushMessageReceiver.METHOD_UNBIND));
	}

	/** Sets tags: every tag succeeds, so the answer lists them all as set. */
	public static void setTags(Context context, List<String> tags) {
		Intent intent = result(context, FrontiaPushMessageReceiver.METHOD_SET_TAGS);
		intent.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_TAGS,
				tags == null ? new ArrayList<String>() : new ArrayList<String>(tags));
		intent.putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_FAIL_TAGS,
				new ArrayList<String>());
		context.sendBroadcast(intent);
	}

	private static Intent result(Context context, String method) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, digits(9));
		return intent;
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		sb.append((char) ('1' + RANDOM.nextInt(9)));
		for (int i = 1; i < n; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}
}
