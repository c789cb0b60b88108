/*
 * Read-only lookup over a list of area names and a parallel list of per-area sub-area name lists,
 * sharing one index. Each getter checks its index range and returns null or 0 when an index falls
 * outside its list.
 */
package com.ixvito.mth.activity;

import android.util.Log;

import java.util.ArrayList;

public class SubAreaInfo {
	ArrayList<String> lines;
	ArrayList<ArrayList<String>> stations;

	
	public SubAreaInfo( ArrayList<String> mLines, ArrayList<ArrayList<String>> mStations){
		lines = mLines;
		stations = mStations;	
	}
	/**
	 * A negative index or one past the end gives null, not an exception.
	 */
	public String getLineAt (int position ){
		if(position>=0 && position < lines.size())
			return lines.get(position);
		else
			return null;
		
	}
	public String getStationAt( int linePosition, int stationPosition ){
		if ( linePosition >= 0 && linePosition < stations.size() ) {	
			Log.i("liwx", "linePosition: " + linePosition + "|-|" + "stationPosition: " + stationPosition);
			ArrayList<String> station = stations.get(linePosition);
			// The line index is checked first, then the station index within that line's list; if
			// either is out of range the method falls through to return null.
			if( stationPosition >= 0 && stationPosition < station.size() ){
				Log.i("liwx", "station: " + station.get(stationPosition) );
				return station.get(stationPosition);	
			}
		}
		return null;
	}
	public int getSizeOfLines(){
		return lines.size();

	}
	/**
	 * An out-of-range line gives 0 rows, not an exception.
	 */
	public int getSizeOfStations( int linePosition ){		
		if ( linePosition >= 0 && linePosition < stations.size() ) {
			ArrayList<String> station = stations.get(linePosition);							
			return station.size();
		} else {
			return 0;
		}
	}

}
