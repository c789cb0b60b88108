package com.ixvito.mth.bean;

/**
 * An agent as shown in search results and in the favourite-agent list.
 */
public class SearchAgentInfoBean {
	/**
	 * userId is the agent's key; match agents by it, not by name.
	 */
	public String userId;		// 经纪人唯一标识
	public String agentPic;		// 头像
	public String agentName;
	public String agentMobile;
	public String userArea;		// 所在区域
	public String agentShop;	// 所在分行
}
