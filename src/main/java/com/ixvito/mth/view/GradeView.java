/*
 * Draws a row of grade icons on white, with both the icon type and the count set by setGrade;
 * before setGrade the count is 0, so onDraw draws only the background.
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

public class GradeView extends View{
	
	Context mContext;
	Paint mPaint;
	int mStartNum;
	Bitmap gradeBitmap;

	public GradeView(Context context) {
		super(context);
		this.mContext = context;
		this.mPaint = new Paint();
	}

	public GradeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.mPaint = new Paint();
	}

	public GradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mPaint = new Paint();
	}
	
	/**
	 * Each band of five grades picks a bitmap and the rest is the icon count: grade 5 gives
	 * grade_1 with 5 icons, grade 6 gives grade_2 with 1, grade 12 gives grade_3 with 2. Grades
	 * above 20 stay on grade_4 with more than five icons, and 0 or less draw none.
	 */
	public void setGrade(int grade){
		//每5级换一种图标，余下的级数为图标个数
		if(grade <= 5){
			gradeBitmap = ((BitmapDrawable)(mContext.getResources().getDrawable(R.drawable.grade_1))).getBitmap();
			mStartNum = grade;
		}
		else if(grade <= 10){
			gradeBitmap = ((BitmapDrawable)(mContext.getResources().getDrawable(R.drawable.grade_2))).getBitmap();
			mStartNum = grade - 5;
		}
		else if(grade <= 15){
			gradeBitmap = ((BitmapDrawable)(mContext.getResources().getDrawable(R.drawable.grade_3))).getBitmap();
			mStartNum = grade - 10;
		}
		else{
			gradeBitmap = ((BitmapDrawable)(mContext.getResources().getDrawable(R.drawable.grade_4))).getBitmap();
			mStartNum = grade - 15;
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		
		int width = MTHUtil.dip2px(mContext, 15.0f);
		int y = MTHUtil.dip2px(mContext, 2.0f);
		
		super.onDraw(canvas);
		
		canvas.drawColor(Color.WHITE);
		
		for(int i=0;i<mStartNum;i++){
			// Icons step 17dp apart, 15dp plus 2dp, at a 2dp top offset, as in AgentRateView.
			canvas.drawBitmap(gradeBitmap, i * (width + y), y, mPaint);
		}
	}

}
