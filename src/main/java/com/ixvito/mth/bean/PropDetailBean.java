package com.ixvito.mth.bean;

import com.ixvito.mth.util.MTHUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full details of one listing, from element 0 of the loadPropInfo.do reply.
 */
public class PropDetailBean {
	public String userId;		// 经纪人唯一标识
	public String propTitle;
	public String propPrice;	// 价格
	public String averagePrice;	// 均价
	public String propDist;		// 行政区域
	public String propSubDist;	// 行政子区域
	public String estateName;	// 楼盘名
	public String estateAddr;	// 地址
	public String direction;	// 朝向
	public String publishTime;	// 发布时间
	public String createDate;	// 创建日期
	public String modifyDate;	// 最后刷新
	public String decoration;	// 装修
	public String cert;			// 证件
	public String introduce;	// 房源介绍 (HTML)
	public int bedRoom;
	public int sitRoom;
	public int bArea;			// 面积
	public int floor;			// 所在楼层
	public int totalFloorCount;	// 总楼层
	public int age;				// 楼龄
	public int bookNum;			// 预约看房人数
	public String longitude;
	public String latitude;
	public String metroInfo;	// "暂无" when there is none
	public String schoolInfo;	// "暂无" when there is none

	public String uniqueFlag;	// 是否独家, "true"
	public String isOnly;		// 是否减佣, "1"
	public String telecom;		// 是否看电, "1" or "2"
	public String is5Years;		// 是否满五年, "1"

	public String[] orderdPics;	// 图片, cover first
	public String[] propPics;	// 分类图片
	/**
	 * propPicTypes[i] describes propPics[i]; 0 means no type was sent.
	 */
	public int[] propPicTypes;	// per propPics: 1 间隔图, 2 室内图, 3 小区图

	public String agentAvatar;
	public String agentName;
	public String agentMobile;

	/**
	 * Every field is read under its own name as the key. A missing key leaves the field null or 0,
	 * except those the screens use unchecked: propTitle and introduce become "", metroInfo and
	 * schoolInfo "暂无" (also when empty), and the picture arrays empty. propPicTypes always has
	 * propPics' length (missing types are 0). A bean is always returned.
	 */
	public static PropDetailBean instanceFromJSON(JSONObject json) {
		PropDetailBean bean = new PropDetailBean();
		// A key present with JSON null is read as the text "null", not as the fallback.
		bean.userId = json.optString("userId", null);
		bean.propTitle = json.optString("propTitle", "");
		bean.propPrice = json.optString("propPrice", null);
		bean.averagePrice = json.optString("averagePrice", null);
		bean.propDist = json.optString("propDist", null);
		bean.propSubDist = json.optString("propSubDist", null);
		bean.estateName = json.optString("estateName", null);
		bean.estateAddr = json.optString("estateAddr", null);
		bean.direction = json.optString("direction", null);
		bean.publishTime = json.optString("publishTime", null);
		bean.createDate = json.optString("createDate", null);
		bean.modifyDate = json.optString("modifyDate", null);
		bean.decoration = json.optString("decoration", null);
		bean.cert = json.optString("cert", null);
		bean.introduce = json.optString("introduce", "");
		bean.bedRoom = MTHUtil.paresInt(json.optString("bedRoom", null));
		bean.sitRoom = MTHUtil.paresInt(json.optString("sitRoom", null));
		// Fractions are cut off, so 89.6 becomes 89.
		bean.bArea = (int) MTHUtil.paresFloat(json.optString("bArea", null));
		bean.floor = MTHUtil.paresInt(json.optString("floor", null));
		bean.totalFloorCount = MTHUtil.paresInt(json.optString("totalFloorCount", null));
		bean.age = MTHUtil.paresInt(json.optString("age", null));
		bean.bookNum = MTHUtil.paresInt(json.optString("bookNum", null));
		bean.longitude = json.optString("longitude", null);
		bean.latitude = json.optString("latitude", null);
		// The fallback is "" rather than null, so orNone can trim without a null check.
		bean.metroInfo = orNone(json.optString("metroInfo", ""));
		bean.schoolInfo = orNone(json.optString("schoolInfo", ""));
		bean.uniqueFlag = json.optString("uniqueFlag", null);
		bean.isOnly = json.optString("isOnly", null);
		bean.telecom = json.optString("telecom", null);
		bean.is5Years = json.optString("is5Years", null);
		bean.orderdPics = stringArray(json.optJSONArray("orderdPics"));
		bean.propPics = stringArray(json.optJSONArray("propPics"));
		JSONArray types = json.optJSONArray("propPicTypes");
		// Sized from propPics, not from the types, so each index is valid in both. With 5 pictures
		// and 3 types, the last two types are 0; extra types are dropped.
		bean.propPicTypes = new int[bean.propPics.length];
		for (int i = 0; types != null && i < types.length() && i < bean.propPicTypes.length; i++) {
			bean.propPicTypes[i] = types.optInt(i);
		}
		bean.agentAvatar = json.optString("agentAvatar", null);
		bean.agentName = json.optString("agentName", null);
		bean.agentMobile = json.optString("agentMobile", null);
		return bean;
	}

	private static String orNone(String info) {
		// Blank text counts as empty, so "  " becomes "暂无".
		return info.trim().length() == 0 ? "暂无" : info;
	}

	private static String[] stringArray(JSONArray array) {
		if (array == null) {
			// Empty rather than null, so screens can take its length unchecked.
			return new String[0];
		}
		String[] strings = new String[array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.optString(i);
		}
		return strings;
	}
}
