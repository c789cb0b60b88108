/*
 * Plain holder for an agent's name, mobile number and id.
 */
package com.ixvito.mth.bean;

public class Agentbean {
    public String agentName;
    public String agentmobile;
	public String agentId;
}
