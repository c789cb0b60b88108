package com.ixvito.mth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class LineTextView extends TextView {
	public LineTextView(Context context) {
		super(context);
	}

	public LineTextView(Context context, AttributeSet ats, int defStyle) {
		super(context, ats, defStyle);
	}

	public LineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p = new Paint();
		p.setColor(getTextColors().getDefaultColor());
		p.setStrokeWidth(2);
		// Integer division runs first, so an odd height of 41 gives a line at y = 20.
		float mid = getHeight()/2;
		CharSequence text = getText();
		int lengthOfNumber = text.length();
		for(int i=0;i<text.length();i++){
			char num = text.charAt(i);
			if(num>='0'&&num<='9'){
				continue;//不中断
			}else{
				lengthOfNumber = i;
				break;
			}
		}
		// The line spans only the leading run of digits, at 16 pixels per digit: "35万" gives 2
		// digits and a 32-pixel line. An all-digit text is struck through whole; an empty text
		// draws no line.
		canvas.drawLine(0, mid, 16 * lengthOfNumber, mid, p);
		Log.i("mth", "text: " + getText() + "heigth: " + getHeight() + "lengthOfNumber: " + lengthOfNumber);
	}
}
