/*
 * Reads one estate map marker from JSON: id, name, address, coordinates, property count and
 * picture. Coordinates and count are parsed from strings, so a non-numeric value throws a
 * NumberFormatException out of the method, while a missing key returns the partial bean.
 */
package com.ixvito.mth.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPropBean {
	public String estateId;
	public String estateName;
	public String estateAddress;
	public double latitude;
	public double longitude;
	public int propNum;
	public String estatePic;
	
	public static MapPropBean instanceFromJson(JSONObject jsonObj){
		MapPropBean propBean = new MapPropBean();
		try {
			propBean.estateId = jsonObj.getString("estateId");
			propBean.estateName = jsonObj.getString("estateName");
			propBean.estateAddress = jsonObj.getString("estateAddress");
			propBean.latitude = Double.valueOf(jsonObj.getString("estateLatitude"));
			propBean.longitude = Double.valueOf(jsonObj.getString("estateLongitude"));
			propBean.propNum = Integer.valueOf(jsonObj.getString("propNum"));
			propBean.estatePic = jsonObj.getString("estatePic");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return propBean;
	}
	
}
