/*
 * Overlay listing options as buttons in a scrollable column at most four rows tall. setOptions
 * rebuilds the buttons, tags each with its index and gives all of them the listener from
 * setItemSelectListener, so that listener must be set first. A touch down that reaches the overlay
 * itself hides it and calls the cancel listener. With more than four options a shadow image is
 * shown and hidden as the list is dragged toward its end.
 */
package com.ixvito.mth.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixvito.mth.R;
import com.ixvito.mth.util.MTHUtil;

public class FilterView2 extends RelativeLayout {

	private int index = 0;
	private OnClickListener itemSelectListener;
	public OnCancel cancelListener;
	private ImageView bgImageView;
	private ScrollView scrollView;
	private LinearLayout linearLayout;
	private ImageView filterShadowImageView;
	private boolean needShowShadow = false;

	public FilterView2(Context context) {
		this(context, null);
	}

	/**
	 * 构造方法
	 */
	public FilterView2(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.filter_view2, this, true);
		bgImageView = (ImageView) this.findViewById(R.id.imageView1);
		scrollView = (ScrollView) this.findViewById(R.id.scrollview);
		linearLayout = (LinearLayout) this.findViewById(R.id.linearlayout);
		filterShadowImageView = (ImageView) findViewById(R.id.filter_shadow);

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.scrollview) {
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					FilterView2.this.setVisibility(View.INVISIBLE);
					// cancelListener is called without a null check, so setCancelListener must run
					// before the user can touch the overlay.
					cancelListener.canceled();
					break;
				default:
					break;
				}
				return true;
			}
		});

		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index += 1;
					if (FilterView2.this.needShowShadow) {
						ScrollView sView = (ScrollView) v;
						View child1 = sView.getChildAt(0);
						// Hides the shadow when the content bottom is within 60 px of the visible
						// bottom: content 500 px tall, view 200 px high and scrollY 250 give 250 +
						// 200 + 60 = 510, at least 500, so it hides.
						if (child1.getMeasuredHeight() <= v.getScrollY()
								+ v.getHeight() + 60) {
							Log.i("mth",
									"scrolling at end hide: "
											+ child1.getMeasuredHeight());
							filterShadowImageView.setVisibility(View.INVISIBLE);
							filterShadowImageView.invalidate();
						} else {
							Log.i("mth", "scrolling at mid show");
							filterShadowImageView.setVisibility(View.VISIBLE);
							filterShadowImageView.invalidate();
						}
					}
					break;
				default:
					break;
				}

				// Returning false leaves the event to the ScrollView so it still scrolls.
				return false;
			}
		});
	}

	public void setItemSelectListener(OnClickListener listener) {
		itemSelectListener = listener;
	}

	public interface OnCancel {
		void canceled();
	}

	public void setCancelListener(OnCancel listener) {
		cancelListener = listener;
	}

	public void setOptions(String[] options, int init) {
		linearLayout.removeAllViews();
		if (options != null) {
			int heightCount;
			// Visible rows are capped at four; further options are reached by scrolling.
			if (options.length > 4) {
				heightCount = 4;
			} else {
				heightCount = options.length;
			}

			// scroll view shadow
			needShowShadow = options.length > 4;
			filterShadowImageView.setVisibility(needShowShadow?View.VISIBLE:View.INVISIBLE);

			// At density 2.0, three options make the list and scroll view 300 px tall and the
			// background 330 px; six options cap at 400 px and 430 px, with the shadow shown.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, MTHUtil.dip2px(getContext(), 50)
							* heightCount);
			linearLayout.setLayoutParams(param);

			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, MTHUtil.dip2px(getContext(), 50)
							* heightCount);
			scrollView.setLayoutParams(param2);

			RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, MTHUtil.dip2px(getContext(), 50)
							* heightCount + MTHUtil.dip2px(getContext(), 15));
			bgImageView.setLayoutParams(param3);

			for (int i = 0; i < options.length; i++) {
				Button btn = new Button(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						MTHUtil.dip2px(getContext(), 250), MTHUtil.dip2px(
								getContext(), 44));

				// The first button gets a 5dp margin on every side and the others 2dp.
				int marginvalue = MTHUtil.dip2px(getContext(), (i == 0) ? 5
						: 2);

				params.setMargins(marginvalue, marginvalue, marginvalue,
						marginvalue);
				btn.setLayoutParams(params);
				btn.setLines(1);
				btn.setEllipsize(TextUtils.TruncateAt.END);
				btn.setText(options[i]);
				// Only the button at init gets red text on light gray; an init outside the range
				// highlights none.
				if (i == init) {
					btn.setTextColor(Color.RED);
					btn.setBackgroundColor(Color.LTGRAY);
				} else {
					btn.setBackgroundColor(Color.TRANSPARENT);
				}

				btn.setOnClickListener(itemSelectListener);
				// The tag carries the option index so the shared click listener can tell which
				// button was pressed.
				btn.setTag(i);
				linearLayout.addView(btn, params);
			}
		}
	}

}
