/*
 * A LinearLayout that holds two item slots side by side, with fields ending in 1 and 2 for title,
 * price, room area, the distest text, cover image and container. The class never fills them, so
 * they are null until assigned from outside.
 */
package com.ixvito.mth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListTodayItemView extends LinearLayout {

	public TextView titleTextView1;
	public TextView titleTextView2;
	
	public TextView priceTextView1;
	public TextView priceTextView2;
	
	public TextView roomareaTextView1;
	public TextView roomareaTextView2;
	
	public TextView distestTextView1;
	public TextView distestTextView2;

	public ImageView propCoverImageView1;
	public ImageView propCoverImageView2;
	
	public RelativeLayout container1;
	public RelativeLayout container2;
	public ListTodayItemView(Context context) {
		super(context);
	}
	public ListTodayItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
