/*
 * A ScrollView that intercepts touches only when the base interception and a gesture detector both
 * return true. Mostly vertical drags scroll it, and mostly horizontal ones are left to its
 * children. The detector latches canScroll to false on a horizontal scroll step, and ACTION_UP
 * resets it for the next gesture.
 */
package com.ixvito.mth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollView1 extends ScrollView {

	private GestureDetector mGestureDetector = new GestureDetector(
			new YScrollDetector());
	View.OnTouchListener mGestureListener;
	/**
	 * Once false it stays false until ACTION_UP, so a gesture that started sideways cannot turn
	 * into a scroll.
	 */
	private boolean canScroll = true;

	public ScrollView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			canScroll = true;
		}
		// The && short-circuits, so the detector is only fed events on which the base class
		// already wants to intercept.
		return super.onInterceptTouchEvent(ev)
				&& mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (canScroll) {
				// distanceY 5 with distanceX 3 keeps scrolling, and distanceY 2 with distanceX 6
				// stops it. A tie counts as vertical.
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}
}
