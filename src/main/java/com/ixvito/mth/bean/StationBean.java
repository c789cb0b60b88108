package com.ixvito.mth.bean;

/**
 * A station on a metro line.
 */
public class StationBean {
	/**
	 * No equals is defined, so compare stations by stationId, not by object.
	 */
	public String stationId;
	public String stationName;
}
