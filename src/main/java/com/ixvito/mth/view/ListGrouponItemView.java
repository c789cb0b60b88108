/*
 * A RelativeLayout that holds public references to one groupon list row's child views: join
 * button, name, cover, price, old price, member count and type image. The class never assigns
 * them, so each stays null until code outside it stores the views.
 */
package com.ixvito.mth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListGrouponItemView extends RelativeLayout {

	public ImageButton joinButton;
	public TextView nameTexTView;
	public ImageView coverImageView;
	public TextView priceTextView;
	public TextView oldPriceTextView;
	public TextView memNumTextView;
	public ImageView typeImageView;
	public ListGrouponItemView(Context context) {
		super(context);
	}
	public ListGrouponItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ListGrouponItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
