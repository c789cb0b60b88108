/*
 * Static helpers for dp/px conversion, a lookup from zoom level to an integer, lenient number
 * parsing, city id and phone checks, saving a bitmap as PNG and picking an album folder. Two
 * parallel sets of SharedPreferences helpers save, check and clear a login record, one under
 * KEY_PRE_ keys and one under USER_KEY_PRE_ keys. Each save stamps the current time with the
 * pattern yyyy-MM-dd HH-mm-ss, and the matching expiry check parses that same pattern, so the save
 * and the check must keep one format.
 */
package com.ixvito.mth.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 常用的工具类
 */
public class MTHUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位转成为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest instead of truncating: at density 2.0,
		// 15dp gives 30.5, cast to 30; at density 1.5, 15dp gives 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px 的单位转成为 dip
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 45px at density 2.0 is 22.5, plus 0.5 gives 23.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getZoomLelel(int zoom) {
		// Zoom 10 or less and anything above 18 both end at 0; for example 15 gives 100 and 17
		// gives 20.
		int realZoom = 0;
		if (zoom <= 10) {
			realZoom = 0;
		} else if (zoom <= 12) {
			realZoom = 300;
		} else if (zoom == 13) {
			realZoom = 300;
		} else if (zoom == 14) {
			realZoom = 200;
		} else if (zoom == 15) {
			realZoom = 100;
		} else if (zoom == 16) {
			realZoom = 50;
		} else if (zoom == 17 || zoom == 18) {
			realZoom = 20;
		}
		return realZoom;

	}

	// 保存用户登陆信息
	public static void saveLoginInfo(SharedPreferences preferences,
			String uname, String psw, String uid, String token) {
		// 保存登陆信息并记录登陆时间
		SharedPreferences.Editor editor = preferences.edit();
		// All five values go into one editor and are stored together on commit, which writes
		// synchronously.
		editor.putString("KEY_PRE_UNAME", uname);
		editor.putString("KEY_PRE_UPSW", psw);
		editor.putString("KEY_PRE_UID", uid);
		editor.putString("KEY_PRE_UTOKEN", token);

		// The timestamp uses the device's default time zone and must match the pattern parsed in
		// checkLoginExpired.
		SimpleDateFormat dateFromat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		editor.putString("KEY_PRE_UDATE",
				dateFromat.format(new Date()));
		editor.commit();
	}

	// 保存推送设置的状态
	public static void savePushInfo(SharedPreferences preferences, Boolean state) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("PUSH_STATE_KEY", state);
		editor.commit();
	}

	// 保存用户登陆信息
	public static void saveUserLoginInfo(SharedPreferences preferences,
			String uname, String psw, String uid, String token) {
		// 保存登陆信息并记录登陆时间
		SharedPreferences.Editor editor = preferences.edit();
		// Same record as saveLoginInfo but under USER_KEY_PRE_ keys, read back by
		// checkUserLoginExpired and removed by clearUserLoginInfo.
		editor.putString("USER_KEY_PRE_UNAME", uname);
		editor.putString("USER_KEY_PRE_UPSW", psw);
		editor.putString("USER_KEY_PRE_UID", uid);
		editor.putString("USER_KEY_PRE_UTOKEN", token);

		SimpleDateFormat dateFromat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		editor.putString("USER_KEY_PRE_UDATE",
				dateFromat.format(new Date()));
		editor.commit();
	}

	// 当前登陆有效期判断
	public static boolean checkLoginExpired(SharedPreferences preferences) {
		// 加载配置文件获取用户信息
		String username = preferences.getString("KEY_PRE_UNAME",
				"");
		// 查看登陆时期是否超过10天
		String lastLoginDateString = preferences.getString(
				"KEY_PRE_UDATE", null);
		// Starts as expired, so a missing date and one that fails to parse both report expired.
		boolean isExpired = true;
		if (lastLoginDateString != null) {
			SimpleDateFormat dateFromat = new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss");
			Date lastDate;
			try {
				lastDate = dateFromat.parse(lastLoginDateString);
				Date nowDate = new Date();
				// Both times are cut to whole seconds before subtracting; the limit is 10 days,
				// 864000 seconds, and a login exactly that old still counts as valid.
				if ((nowDate.getTime() / 1000) - (lastDate.getTime() / 1000) <= 10 * 24 * 3600) {
					isExpired = false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return isExpired;
	}

	// 当前登陆有效期判断
	public static boolean checkUserLoginExpired(SharedPreferences preferences) {
		// 加载配置文件获取用户信息
		String username = preferences.getString(
				"USER_KEY_PREFERENCE_NAME", "");
		// 查看登陆时期是否超过30天
		String lastLoginDateString = preferences.getString(
				"USER_KEY_PRE_UDATE", null);
		boolean isExpired = true;
		if (lastLoginDateString != null) {
			SimpleDateFormat dateFromat = new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss");
			Date lastDate;
			try {
				lastDate = dateFromat.parse(lastLoginDateString);
				Date nowDate = new Date();
				// The limit here is 30 days, 2592000 seconds, measured from the date written by
				// saveUserLoginInfo.
				if ((nowDate.getTime() / 1000) - (lastDate.getTime() / 1000) <= 30 * 24 * 3600) {
					isExpired = false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return isExpired;
	}

	// 清除用户登陆信息
	public static void clearLoginInfo(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		// Removes the five keys saveLoginInfo writes, so checkLoginExpired afterwards finds no
		// date and reports expired.
		editor.remove("KEY_PRE_UNAME");
		editor.remove("KEY_PRE_UPSW");
		editor.remove("KEY_PRE_UID");
		editor.remove("KEY_PRE_UTOKEN");
		editor.remove("KEY_PRE_UDATE");
		editor.commit();
	}

	// 清除用户登陆信息
	public static void clearUserLoginInfo(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("USER_KEY_PRE_UNAME");
		editor.remove("USER_KEY_PRE_UPSW");
		editor.remove("USER_KEY_PRE_UID");
		editor.remove("USER_KEY_PRE_UTOKEN");
		editor.remove("USER_KEY_PRE_UDATE");
		editor.commit();
	}

	public static int paresInt(String str) {
		int value = 0;
		try {
			// Any exception, including null or text such as "12a", leaves 0, so callers cannot
			// tell a failed parse from a real 0.
			value = Integer.parseInt(str);
		} catch (Exception e) {

		}
		return value;
	}

	public static float paresFloat(String str) {
		float value = 0;
		try {
			value = Float.parseFloat(str);
		} catch (Exception e) {

		}
		return value;
	}

	public static double parseDouble(String str) {
		// Same fallback as paresInt: bad or null input returns 0.0.
		double value = 0;
		try {
			value = Double.parseDouble(str);
		} catch (Exception e) {

		}
		return value;

	}

	/**
	 * 从城市ID获取到城市的首字母
	 */
	public static String getCityLetter(String cityId) {
		String letter = "";
		// cityId must not be null, since equals is called on it; an unlisted id returns the empty
		// string.
		if (cityId.equals("20")) {
			letter = "gz";
		} else if (cityId.equals("769")) {
			letter = "dg";
		} else if (cityId.equals("769")) {
			letter = "dg";
		} else if (cityId.equals("757")) {
			letter = "fs";
		} else if (cityId.equals("756")) {
			letter = "zh";
		} else if (cityId.equals("760")) {
			letter = "zs";
		} else if (cityId.equals("25")) {
			letter = "nj";
		} else if (cityId.equals("28")) {
			letter = "cd";
		}

		return letter;
	}

	/**
	 * 判断是否为手机号
	 */
	public static boolean isPhoneNum(String phonenum) {
		String regExp = "[0-9]{11}";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phonenum);
		// matches() needs the whole string to be exactly 11 ASCII digits, so 10 or 12 digits,
		// spaces or a leading + all fail.
		return m.matches();
	}

	/**
	 * 把 bitmap 保存成图片
	 */
	public static void savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				// PNG is lossless, so the quality argument 90 has no effect on the output.
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			}
		} catch (FileNotFoundException e) {
			// Failures are only printed; the caller gets no signal that the file was not written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream even when compress or flush fails.
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取到的文件夹路径
	 */
	public static File getAlbumDir() {
		File cacheDir = null;
		// Uses external storage when it is mounted and the system root directory otherwise; either
		// way the same album folder name is appended.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory()
					+ "/示例相册");
		} else {
			cacheDir = new File(Environment.getRootDirectory() + "/示例相册");
		}

		// Creates the folder and any missing parents on first use, so callers get an existing
		// directory when creation succeeds.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

}
