/*
 * Custom view drawing a row of five icons on a white background, where the first mRate use the
 * coloured rate bitmap and the rest the gray one. Both bitmaps are loaded in each constructor;
 * setRate stores the count and invalidates so onDraw repaints.
 */
package com.ixvito.mth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixvito.mth.R;
import com.ixvito.mth.util.MTHUtil;

public class AgentRateView extends View {

	Context mContext;
	Paint mPaint;
	int mRate;
	Bitmap rateBitmap;
	Bitmap norateBitmap;

	public AgentRateView(Context context) {
		super(context);
		this.mContext = context;
		mPaint = new Paint();
		rateBitmap = ((BitmapDrawable) (mContext.getResources().getDrawable(
				R.drawable.rate))).getBitmap();
		norateBitmap = ((BitmapDrawable) (mContext.getResources().getDrawable(
				R.drawable.rate_gray))).getBitmap();

	}

	public AgentRateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mPaint = new Paint();
		rateBitmap = ((BitmapDrawable) (mContext.getResources().getDrawable(
				R.drawable.rate))).getBitmap();
		norateBitmap = ((BitmapDrawable) (mContext.getResources().getDrawable(
				R.drawable.rate_gray))).getBitmap();
	}

	public AgentRateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mPaint = new Paint();
		rateBitmap = ((BitmapDrawable) (mContext.getResources().getDrawable(
				R.drawable.rate))).getBitmap();
		norateBitmap = ((BitmapDrawable) (mContext.getResources().getDrawable(
				R.drawable.rate_gray))).getBitmap();
	}

	public void setRate(int rate) {
		this.mRate = rate;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = MTHUtil.dip2px(mContext, 15.0f);
		int y = MTHUtil.dip2px(mContext, 2.0f);

		super.onDraw(canvas);

		canvas.drawColor(Color.WHITE);

		// Icons step 17dp apart (15dp plus 2dp) at a 2dp top offset; at density 2.0 they sit at x
		// = 0, 34, 68, 102, 136. With rate 3, indices 0 to 2 are coloured and 3, 4 gray; a rate of
		// 0 or less shows all gray, 5 or more all coloured.
		for (int i = 0; i < 5; i++) {
			if (i < mRate) {
				canvas.drawBitmap(rateBitmap, i * (width + y), y, mPaint);
			} else {
				canvas.drawBitmap(norateBitmap, i * (width + y), y, mPaint);
			}
		}
	}

}
