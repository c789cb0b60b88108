// Stand-in for the Baidu Map SDK's MapView, written for this app.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * A plain FrameLayout holding marker views: no map is drawn. Each marker's centre is placed at
 * its GeoPoint, projected (equirectangular) around the centre point; at zoom level z one dp is
 * 2^(18-z) metres, as on Baidu's maps.
 */
public class MapView extends FrameLayout {
	private static final double METRES_PER_DEGREE = Math.PI * 6378137 / 180;

	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 14;
	private final ArrayList<View> mMarkers = new ArrayList<View>();
	private final ArrayList<GeoPoint> mPoints = new ArrayList<GeoPoint>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenter(GeoPoint center) {
		mCenter = center;
		placeMarkers();
	}

	/** Baidu's levels 3 (world) to 19 (street); 14 by default. */
	public void setZoom(int level) {
		mZoom = Math.max(3, Math.min(19, level));
		placeMarkers();
	}

	public void addMarker(View marker, GeoPoint at) {
		mMarkers.add(marker);
		mPoints.add(at);
		addView(marker, project(at));
	}

	public void removeAllMarkers() {
		for (View marker : mMarkers) {
			removeView(marker);
		}
		mMarkers.clear();
		mPoints.clear();
	}

	private void placeMarkers() {
		for (int i = 0; i < mMarkers.size(); i++) {
			mMarkers.get(i).setLayoutParams(project(mPoints.get(i)));
		}
	}

	/** Layout params that put the marker's centre at the point's offset from the view's centre. */
	private FrameLayout.LayoutParams project(GeoPoint p) {
		double pixelsPerMetre = getResources().getDisplayMetrics().density / Math.pow(2, 18 - mZoom);
		double cosLat = Math.cos(Math.toRadians(mCenter.getLatitudeE6() / 1E6));
		double dx = (p.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * METRES_PER_DEGREE * cosLat;
		double dy = (mCenter.getLatitudeE6() - p.getLatitudeE6()) / 1E6 * METRES_PER_DEGREE;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Gravity.CENTER shifts a child by leftMargin - rightMargin; opposite margins keep the
		// room the child is measured in the same wherever it sits.
		int x = (int) Math.round(dx * pixelsPerMetre);
		int y = (int) Math.round(dy * pixelsPerMetre);
		lp.setMargins(x - x / 2, y - y / 2, -(x / 2), -(y / 2));
		return lp;
	}
}
