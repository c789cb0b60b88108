/*
 * A LinearLayout that exposes an estate callout's name, address and cover views as public fields.
 * It never assigns them itself, so callers must set them before use.
 */
package com.ixvito.mth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapCallOutView extends LinearLayout {

	public TextView estateName;
	public TextView estateAddress;
	public ImageView estateCover;

	public MapCallOutView(Context context) {
		super(context);
	}

	public MapCallOutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
