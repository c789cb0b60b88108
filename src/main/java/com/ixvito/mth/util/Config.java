package com.ixvito.mth.util;

/**
 * Values shared across screens for the life of the process; nothing here is stored.
 */
public class Config {
	// Push binding ids, set by PushMessageReceiver.onBind.
	public static String APPID;
	/**
	 * All three are null until the push channel binds; readers must allow for null.
	 */
	public static String CHENNELID;
	public static String USERID;
	/**
	 * Kind of the push being opened: 0 none, 1 web page, 2 property detail, 3 sale or rent list,
	 * 4 group deal.
	 */
	public static int PUSHNUM;
	/** Last estate name or keyword searched for; null for none. */
	public static String LOUPAN;
	/** Current city id, set when a city is chosen. */
	public static String CITYID;
	/** Page opened after a login when set; empty or null means none. */
	public static String LOGIN_BUTTON_URL;
	/**
	 * Like every field here, it is null until set and reset when the process restarts.
	 */
	public static String SharePhotoURL;
	/** Set before a share. */
	public static boolean WXTP;
}
