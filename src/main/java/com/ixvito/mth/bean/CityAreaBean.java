/*
 * One area of a city, with its coordinates and its sub-areas.
 */
package com.ixvito.mth.bean;

import java.util.ArrayList;

public class CityAreaBean {
	public String areaName;
	public String areaId;
	
	public double areaLatitude;
	public double areaLongtitude;
	
	public ArrayList<CitySubAreaBean> subAreaList;
}
