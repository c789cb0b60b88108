/*
 * A metro line with its id, name and list of stations.
 */
package com.ixvito.mth.bean;

import java.util.ArrayList;

public class MetroBean {
	public String metroId;
	public String metroName;
	public ArrayList<StationBean> stationList;
}
