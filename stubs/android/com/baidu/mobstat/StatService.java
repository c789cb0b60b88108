// Stand-in for the Baidu Mobile Statistics SDK's StatService, written for this app.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Events are written to the log (tag "StatService") instead of being sent.
 */
public class StatService {
	public static final String TAG = "StatService";

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent id=" + eventId + " label=" + label);
	}
}
