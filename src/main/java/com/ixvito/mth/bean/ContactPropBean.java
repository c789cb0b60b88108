package com.ixvito.mth.bean;

/**
 * A call or text made to a listing's agent, as kept in the contact table.
 */
public class ContactPropBean {
	public String propId;
	public String propCoverUrl;	// 封面图片
	public String propTitle;
	public String propDist;		// 行政区域
	public String estateName;
	public int bedRoomNum;
	public int sitRoomNum;
	public int propArea;		// 面积
	public String propPrice;
	public int saleType;		// 0=租，1=售
	public int distance;		// 离当前位置距离（米）
	public String agent_name;
	public String contact_time;	// 联系时间，毫秒数
	/**
	 * Unlike BookBean, saleType here has no value 2 for new homes.
	 */
	public int contactType;		// 0=短信，1=电话
}
