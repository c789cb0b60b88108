/*
 * Builds an admin property summary from one JSON object, copying title, id, room counts, area and
 * price, and turning two timestamp strings into display text. The refresh time becomes a label
 * relative to the current clock, and the creation time is cut down to its date part. A
 * JSONException stops the copying at the failing key, and the partly filled bean is still
 * returned.
 */
package com.ixvito.mth.bean;

import com.ixvito.mth.util.MTHUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AgAdminPropBean {
	public String pid;
	public String title;
	public String price;
	public int bedroomNum;
	public int sitroomNum;
	public int bArea;
	public String refreshDate;
	public String createDate;
	
	public static AgAdminPropBean instanceFromJSON(JSONObject json){
		AgAdminPropBean bean = new AgAdminPropBean();
		try {
			bean.title = json.getString("propTitle");
			bean.pid = json.getString("propId");
			bean.bedroomNum = MTHUtil.paresInt(json.getString("bedRoomNum"));
			bean.sitroomNum = MTHUtil.paresInt(json.getString("sittingRoomNum"));
			bean.bArea = (int)MTHUtil.paresFloat(json.getString("buildArea"));
			String cDateString = json.getString("createDate");		// 创建时间
			String rDateString = json.getString("rePromoteTime");	// 刷新时间
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date rDate = format.parse(rDateString);
				Date nowDate = new Date();
				// Whole-second gap from the refresh time to now. Each label divides this gap by
				// its unit: 90000 s is more than one day (86400) but less than 30 days, so it
				// gives 90000/86400 = 1 day. A gap of zero or less gets the 刚刚 label.
				long secondgap = nowDate.getTime()/1000 - rDate.getTime()/1000;
				if (secondgap > (60*60*24*30)) { // 月前
					bean.refreshDate = String.valueOf(secondgap/(60*60*24*30)) + "月前";
				} else if (secondgap > (60*60*24)) { // 天前
					bean.refreshDate = String.valueOf(secondgap/(60*60*24)) + "天前";
				} else if (secondgap > 60*60) { // 小时前
					bean.refreshDate = String.valueOf(secondgap/(60*60)) + "小时前";
				} else if (secondgap > 60) { // 分钟前
					bean.refreshDate = String.valueOf(secondgap/60) + "分钟前";
				} else if (secondgap > 0) { // 秒前
					bean.refreshDate = String.valueOf(secondgap) + "秒前";
				} else {	// 刚刚
					bean.refreshDate = "刚刚";
				}
				// 转换创建时间
				Date createDate = format.parse(cDateString);
				format = new SimpleDateFormat("yyyy-MM-dd");
				bean.createDate = format.format(createDate);
			} catch (ParseException e) {
				// A bad refresh string jumps here before the creation string is parsed, so both
				// fields get the fixed fallback values.
				bean.createDate = "1990-01-01";
				bean.refreshDate = "今天";
				e.printStackTrace();
			}
			bean.price = json.getString("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
