/*
 * Builds a group-buy detail model from JSON, copying text fields, turning the one-letter property
 * type into a label and collecting picture URLs. Counts go through Integer.parseInt, and its
 * NumberFormatException is not caught here, so it leaves the method. A JSONException stops the
 * copying at the failing key and returns the partial bean.
 */
package com.ixvito.mth.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrouponDetailBean {
	public String price;		// 价格
	public String propType;		// 物业类型
	public String endDate;		// 有效日期
	public String title;		// 标题
	public String estateName;	// 楼盘名
	public String estateAddr;	// 楼盘地址
	public String builder;		// 发展商
	public String intro;		// 楼盘介绍
	public String[] thumbPics;	// 图片推荐
	public String agentPhone;
	public int cmtNum;
	public int memNum; // 团购人数
	
	public boolean isExpired;
	
	public static GrouponDetailBean instanceFromJSON(JSONObject json) {
		GrouponDetailBean detailBean = new GrouponDetailBean();
		try {
			detailBean.price = json.getString("linkagePrice");
			String type = json.getString("propertyType");
			// Seven letter codes are mapped; any other code leaves propType null.
			if (type.equals("S")) {
				detailBean.propType = "商铺";
			} else if (type.equals("Z")) {
				detailBean.propType = "住宅";
			} else if (type.equals("B")) {
				detailBean.propType = "别墅";
			} else if (type.equals("X")) {
				detailBean.propType = "写字楼";
			} else if (type.equals("C")) {
				detailBean.propType = "仓库";
			} else if (type.equals("G")) {
				detailBean.propType = "公寓";
			} else if (type.equals("P")) {
				detailBean.propType = "车库";
			}
			detailBean.endDate = json.getString("endDate");
			detailBean.title = json.getString("linkageTitle");
			detailBean.estateName = json.getString("linkageName");
			detailBean.estateAddr = json.getString("linkageAddress");
			detailBean.builder = json.getString("linkageDeveloper");
			detailBean.intro = json.getString("linkageDetail");
			detailBean.agentPhone = json.getString("linkagePhone");
			detailBean.cmtNum = Integer.parseInt(json.getString("ReviewNum"));
			detailBean.memNum = Integer.parseInt(json.getString("memberNum"));
			// Boolean.parseBoolean gives true only for "true" in any letter case; "1" or "yes"
			// give false.
			detailBean.isExpired = Boolean.parseBoolean(json.getString("isExpired"));
			
			JSONArray imgArray = json.getJSONArray("linkagePic");
			// The array is sized first, so if a later element has no pictureURL, the slots from
			// that point on stay null.
			detailBean.thumbPics = new String[imgArray.length()];
			for (int i=0; i<imgArray.length(); ++i){
				JSONObject imgObject = imgArray.getJSONObject(i);
				detailBean.thumbPics[i] = imgObject.getString("pictureURL");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detailBean;
	}
}
