/*
 * Shared constants: integer codes for sale type, view mode and contact method, plus string keys
 * for location, city, guide, login, favourite and push settings. Each KEY_, USER_KEY_ and PUSH_
 * string is equal to its own constant name.
 */
package com.ixvito.mth.bean;

public class Constant {
	// house type
	public static final int SALE_TYPE_RENT = 0;
	/**
	 * Sale type codes 0 to 2 follow the rent, sale, new order that is also given for
	 * ListPropBean.saleType.
	 */
	public static final int SALE_TYPE_SH = 1;
	public static final int SALE_TYPE_NEW = 2;
	
	// list type
	public static final int VIEW_TYPE_MAP = 0;
	/**
	 * View codes reuse the values 0 and 1 from the other groups, so a code only has meaning within
	 * its own group.
	 */
	public static final int VIEW_TYPE_LIST = 1;
	
	// contact type
	public static final int MESSAGE_CONTACT = 0;
	public static final int PHONE_CONTACT = 1;
	
	// is first loc 
	public static final String KEY_PRE_ALERTED_LOCATION = "KEY_PRE_ALERTED_LOCATION";
	
	// CityBean
	public static final String KEY_PRE_CITYNAME = "KEY_PRE_CITYNAME";
	public static final String KEY_PRE_CITYID = "KEY_PRE_CITYID";
	
	// 城市指南是否已经展示过
	public static final String KEY_PER_GUIDE_SHOWEN = "KEY_PER_GUIDE_SHOWEN";
	
	
	
	
	// 各版本偏好 !!!!!!!!!!!!!!!!!!
	public static final String KEY_PREFERENCE_NAME = "KEY_PREFERENCE_NAME";
	public static final String KEY_PREFERENCE_EXIT = "KEY_PREFERENCE_EXIT";
	public static final String KEY_PREFERENCE_FAV = "KEY_PREFERENCE_FAV";
	public static final String KEY_PRE_UTOKEN = "KEY_PRE_UTOKEN";
    public static final String KEY_PRE_UNAME = "KEY_PRE_UNAME";
    public static final String KEY_PRE_UPSW = "KEY_PRE_UPSW";
    public static final String KEY_PRE_UDATE = "KEY_PRE_UDATE";
    public static final String KEY_PRE_UID = "KEY_PRE_UID";
    
    // 用户偏好
    public static final String USER_KEY_PREFERENCE_NAME = "USER_KEY_PREFERENCE_NAME";
    /**
     * Mirrors the KEY_PREFERENCE and KEY_PRE set above with a USER_ prefix, so the two sets never
     * share a key string.
     */
    public static final String USER_KEY_PREFERENCE_EXIT = "USER_KEY_PREFERENCE_EXIT";
    public static final String USER_KEY_PRE_UTOKEN = "USER_KEY_PRE_UTOKEN";
    public static final String USER_KEY_PRE_UNAME = "USER_KEY_PRE_UNAME";
    public static final String USER_KEY_PRE_UPSW = "USER_KEY_PRE_UPSW";
    public static final String USER_KEY_PRE_UDATE = "USER_KEY_PRE_UDATE";
    public static final String USER_KEY_PRE_UID = "USER_KEY_PRE_UID";
    
    
    // push
    public static final String PUSH_STATE = "PUSH_STATE";
    public static final String PUSH_STATE_KEY = "PUSH_STATE_KEY";
    
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
}
