/*
 * Holds line names and, in parallel, one list of station names per line, both indexed by the same
 * line position. Lookups outside either range return null, and getSizeOfStations returns 0,
 * instead of throwing.
 */
package com.ixvito.mth.activity;

import android.util.Log;

import java.util.ArrayList;

public class LineAndStationInfo {
	ArrayList<String> lines = null;
	ArrayList<ArrayList<String>> stations = null;
	
	/**
	 * The given lists are stored, not copied, so later changes to them show through here.
	 */
	public LineAndStationInfo(ArrayList<String> mLines, ArrayList<ArrayList<String>> mStations) {
		this.lines = mLines;
		this.stations = mStations;
	}
	
	public String getLineAt(int position) {
		if (position >= 0 && position < lines.size()) {
			
			return lines.get(position);
		}
		return null;
	}
	
	/**
	 * Logs each lookup with a valid line index under the stationdbg tag; an invalid line index
	 * skips the log and returns null.
	 */
	public String getStationAt(int linePosition, int stationPosition) {
		if (linePosition >= 0 && linePosition < stations.size()) {
			Log.i("stationdbg", "linePosition: " + linePosition + "|-|stationPosition: " + stationPosition);
			ArrayList<String> line = stations.get(linePosition);
			if (stationPosition >= 0 && stationPosition < line.size()) {
				Log.i("stationdbg", "station: " + line.get(stationPosition));
				return line.get(stationPosition);
			}
		}
		return null;
	}
	
	public int getSizeOfLines() {
		return lines.size();
	}
	
	public int getSizeOfStations(int linePosition) {
		int size = 0;
		if (linePosition >= 0 && linePosition < stations.size()) {
			ArrayList<String> line = stations.get(linePosition);
			size = line.size();
		}
		return size;
	}

}
