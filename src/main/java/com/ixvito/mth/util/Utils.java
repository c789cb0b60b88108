package com.ixvito.mth.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the push channel.
 */
public class Utils {
	/** Key of the bind flag in the default preferences. */
	public static final String KEY_BIND_FLAG = "bind_flag";

	/**
	 * Records whether the device is bound to the push channel.
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes before returning, so a read right after sees the flag; it blocks the
		// calling thread meanwhile.
		sp.edit().putBoolean(KEY_BIND_FLAG, flag).commit();
	}

	/**
	 * Splits text into push tags at commas (ASCII or full-width) and white space. Tags are trimmed
	 * and empty ones dropped; null gives an empty list. "a, b,,c" gives [a, b, c].
	 */
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		if (originalText == null) {
			return tags;
		}
		// A leading separator yields an empty first piece, which the length check drops: " a,b"
		// splits to ["", "a", "b"] and gives [a, b].
		for (String tag : originalText.split("[,，\\s]+")) {
			tag = tag.trim();
			if (tag.length() > 0) {
				tags.add(tag);
			}
		}
		return tags;
	}
}
