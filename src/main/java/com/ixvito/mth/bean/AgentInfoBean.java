/*
 * Fills an agent profile from JSON, copying the text fields directly and passing each numeric
 * field through parseInt, so bad numbers become 0. A missing key stops the copying at that field,
 * and the partly filled bean is returned.
 */
package com.ixvito.mth.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentInfoBean implements Serializable {
	public String avatar; // 头像
	public String name;	// 姓名
	public String mood; // 签名
	public int rentNum; // 出租
	public int saleNum; // 出售
	public int availableNum; // 可预约
	public int grade;	// 等级
	public int rate;
	
	public static AgentInfoBean instanceFromJSON(JSONObject obj){
		AgentInfoBean bean = new AgentInfoBean();
		try {
			bean.avatar = obj.getString("agentPic");
			bean.name = obj.getString("agentName");
			bean.mood = obj.getString("agentBulletin");
			bean.rentNum = parseInt(obj.getString("rentAllNum"));
			bean.saleNum = parseInt(obj.getString("sellAllNum"));
			bean.availableNum = parseInt(obj.getString("availableNum"));
			bean.grade = parseInt(obj.getString("agentGrade"));
			bean.rate = parseInt(obj.getString("agentRate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * Returns 0 for any text that Integer.parseInt rejects, including null, empty or decimal
	 * strings such as "4.5".
	 */
	public static int parseInt(String text){
		int newInt = 0;
		try {
			newInt = Integer.parseInt(text);
		} catch (Exception e) {
			newInt = 0;
		}
		return newInt;
	}
	public void print(){
	}
}
