/*
 * Serializable saved location: poi text, coordinates, a date string and a property count.
 */
package com.ixvito.mth.bean;

import java.io.Serializable;

public class FavPlaceBean implements Serializable {
	public String poi;
	public double latitude;
	public double longitude;
	public String fDate;
	public int propNum;
}
