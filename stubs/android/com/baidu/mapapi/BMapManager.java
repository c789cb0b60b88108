// Stand-in for the Baidu Map SDK's BMapManager, written for this app.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine handle. There is no engine to start: init succeeds.
 */
public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}
}
