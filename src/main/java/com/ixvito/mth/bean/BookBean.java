package com.ixvito.mth.bean;

/**
 * A viewing booked for a listing, as kept in the reserv table.
 */
public class BookBean {
	public String propId;
	public String propCoverUrl;	// 封面图片
	public String propTitle;
	public String propDist;		// 行政区域
	public String estateName;
	public int bedRoomNum;
	public int sitRoomNum;
	public int propArea;		// 面积（新房为报名人数）
	public String propPrice;
	/**
	 * saleType decides how propArea is read: with 2 it is a head count.
	 */
	public int saleType;		// 0=租，1=售，2=新房
	public int distance;		// 离当前位置距离（米）
	public String book_time;	// 预约时间，毫秒数
	public String Look_time;	// 看房时间
}
