/*
 * Turns one JSON comment into display fields: the commenter's picture, mobile and name, the
 * trimmed text, and an age label worked out from the creation time against the current clock. A
 * JSONException ends the copying at the failing key, and the partial bean is returned.
 */
package com.ixvito.mth.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentBean {
	public String agentAvatar;
	public String agentName;
	public String agentMobile;
	public String cmtDate;
	public String text;
	
	public static CommentBean instanceFromJSON(JSONObject json){
		CommentBean cmtBean = new CommentBean();
		try {
			cmtBean.agentAvatar = json.getString("userPic");
			cmtBean.agentMobile = json.getString("mobile");
			cmtBean.agentName = json.getString("trueName");
			String cmtText = json.getString("content");
			cmtBean.text = cmtText.trim();
			String cDateString = json.getString("createDate");
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date cDate = format.parse(cDateString);
				Date nowDate = new Date();
				// A gap of 60 seconds or less, including zero or a negative gap, falls through to
				// the seconds label, so -5 gives "-5秒前".
				long secondgap = nowDate.getTime()/1000 - cDate.getTime()/1000;
				if (secondgap > (60*60*24*30)) { // 月前
					cmtBean.cmtDate = String.valueOf(secondgap/(60*60*24*30)) + "月前";
				} else if (secondgap > (60*60*24)) { // 天前
					cmtBean.cmtDate = String.valueOf(secondgap/(60*60*24)) + "天前";
				} else if (secondgap > 60*60) { // 小时前
					cmtBean.cmtDate = String.valueOf(secondgap/(60*60)) + "小时前";
				} else if (secondgap > 60) { // 分钟前
					cmtBean.cmtDate = String.valueOf(secondgap/60) + "分钟前";
				} else {	// 秒前
					cmtBean.cmtDate = String.valueOf(secondgap) + "秒前";
				}
			} catch (ParseException e) {
				// A creation time that cannot be parsed is shown with a fixed one-day label.
				cmtBean.cmtDate = "1天前";
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cmtBean;
	}
}
