/*
 * Top of the city, area and sub-area tree, with coordinates and areas.
 */
package com.ixvito.mth.bean;

import java.util.ArrayList;

public class CityBean {
	public String cityName;
    public String cityId;
    
    public double cityLatitude;
    public double cityLongitude;
    
    public ArrayList<CityAreaBean> areaList;
}
