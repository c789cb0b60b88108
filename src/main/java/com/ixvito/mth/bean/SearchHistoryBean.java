package com.ixvito.mth.bean;

import java.util.Map;

/**
 * A saved search: two summary lines and the filter extras to replay it.
 */
public class SearchHistoryBean {
	public String text1;	// 区域/价格等条件
	public String text2;	// 地铁等条件
	/**
	 * Despite its name this is a Map, not an Android Bundle.
	 */
	public Map<String, Object> bundle;	// 搜索参数
}
