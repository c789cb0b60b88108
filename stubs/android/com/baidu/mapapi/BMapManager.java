// Stand-in for the Baidu Map SDK's BMapManager, written for this app.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine handle. There is no engine to start: init keeps the key and listener and
 * succeeds.
 */
public class BMapManager {
	private final Context mContext;
	private String mKey;
	private MKGeneralListener mListener;

	public BMapManager(Context context) {
		mContext = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		mKey = key;
		mListener = listener;
		return true;
	}
}
