/*
 * Reads one group-buy list item from JSON, parsing the prices and member count as integers and the
 * expiry text as a date. JSON and date parse failures are logged, and the partly filled bean is
 * returned, while a NumberFormatException from Integer.valueOf escapes the method.
 */
package com.ixvito.mth.bean;

import android.util.Log;

import com.ixvito.mth.util.MTHUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ListGrouponPropBean implements Serializable {
	public String linkageId;	// 团购ID
	public String linkageName;	// 楼盘名
	public String linkageTitle;	// 楼盘标题
	public String picUrl;		// 封面
	public String linkageType;	// 团购物业类型
	public int oldPrice;		// 原价
	public int price;			// 现价
	public int memberNum;		// 参团人数
	public Date expireDate;		// 过期时间
	public int isExpired;
	
	public static ListGrouponPropBean instanceFromJson(JSONObject json) {
		ListGrouponPropBean itemBean = new ListGrouponPropBean();
		try {
			itemBean.linkageName = json.getString("linkageName");
			itemBean.linkageId = json.getString("linkageId");
			itemBean.linkageTitle = json.getString("linkageTitle");
			itemBean.picUrl = json.getString("linkagePic");
			itemBean.linkageType = json.getString("propertyType");
			// The old price is read before the other numbers, so a bad value here also leaves
			// price and memberNum at 0.
			itemBean.oldPrice = Integer.valueOf(json.getString("linkageOldPrice"));
			itemBean.price = Integer.valueOf(json.getString("linkagePrice"));
			itemBean.memberNum = Integer.valueOf(json.getString("memberNum"));
			
			// The pattern "yyyy-M-dd" accepts one- or two-digit months. A failure here leaves
			// expireDate null and isExpired at 0, because isExpired is read afterwards.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd");
			itemBean.expireDate = dateFormat.parse(json.getString("expireTime"));
			
			itemBean.isExpired = MTHUtil.paresInt(json.getString("isExpired"));
		} catch (JSONException e) {
			Log.e("json", "json parese error:" + e.getMessage());
			e.printStackTrace();
		} catch (ParseException e){
			Log.e("json", "date parese error:" + e.getMessage());
			e.printStackTrace();
		}
		return itemBean;
	}
}
