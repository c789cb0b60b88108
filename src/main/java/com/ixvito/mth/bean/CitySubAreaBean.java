/*
 * Leaf of the city tree: a sub-area's name, id and coordinates.
 */
package com.ixvito.mth.bean;

public class CitySubAreaBean {
	public String subName;
	public String subId;
	
	public double subLatitude;
	public double subLongitude;
}
