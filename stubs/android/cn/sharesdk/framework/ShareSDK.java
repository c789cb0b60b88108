// Stand-in for the ShareSDK framework's ShareSDK, written for this app.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

/**
 * There are no share platforms to set up; start and stop are only logged.
 */
public class ShareSDK {
	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK");
	}

	public static void stopSDK(Context context) {
		Log.i("ShareSDK", "stopSDK");
	}
}
