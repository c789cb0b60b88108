package com.ixvito.mth.bean;

import com.ixvito.mth.util.MTHUtil;

import org.json.JSONObject;

/**
 * A reserved refresh of one of the agent's listings, from the agentRefList.do data list.
 */
public class ReserveHistoryBean {
	public String propId;
	public String refreshId;	// 预约刷新标识，取消时用
	public String propTitle;
	public String price;
	public String refreshDate;	// 预约刷新时间
	public int bedroomNum;
	public int sitroomNum;
	public int bArea;

	/**
	 * Keys: propId, refreshId, propTitle, price, refreshDate, bedRoomNum, sittingRoomNum,
	 * buildArea. A missing key leaves its field null or 0; a bean is always returned.
	 */
	public static ReserveHistoryBean instanceFromJSON(JSONObject json) {
		ReserveHistoryBean bean = new ReserveHistoryBean();
		bean.propId = json.optString("propId", null);
		bean.refreshId = json.optString("refreshId", null);
		bean.propTitle = json.optString("propTitle", null);
		bean.price = json.optString("price", null);
		bean.refreshDate = json.optString("refreshDate", null);
		// JSON keys differ from field names: bedRoomNum fills bedroomNum, sittingRoomNum fills
		// sitroomNum, and buildArea fills bArea. Renaming either side means renaming the other.
		bean.bedroomNum = MTHUtil.paresInt(json.optString("bedRoomNum", null));
		bean.sitroomNum = MTHUtil.paresInt(json.optString("sittingRoomNum", null));
		// Fractions are cut off, so 89.6 becomes 89.
		bean.bArea = (int) MTHUtil.paresFloat(json.optString("buildArea", null));
		return bean;
	}
}
