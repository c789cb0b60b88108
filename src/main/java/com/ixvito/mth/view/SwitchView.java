/*
 * A RelativeLayout that inflates switch_view into itself and wires one button. A click on the
 * button calls onSwitched, while a touch down elsewhere on the view hides the whole view and calls
 * onCanceled. setSwitchListener must be called before either event, since both handlers call the
 * listener directly.
 */
package com.ixvito.mth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixvito.mth.R;

public class SwitchView extends RelativeLayout {

	private Button button1;
	private SwitchViewListener switchListener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Because attachToRoot is true, the layout becomes this view's child, so findViewById
		// below can find the button.
		LayoutInflater.from(context).inflate(R.layout.switch_view,
				this, true);
		button1 = (Button) findViewById(R.id.switch_button);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchListener.onSwitched();
			}
		});
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The listener is set on this view, so v is this SwitchView. Only when its id is
				// scrollview does it return false and leave the touch unconsumed.
				if(v.getId() == R.id.scrollview){
					return false;
				}
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					SwitchView.this.setVisibility(INVISIBLE);
					switchListener.onCanceled();
					break;
					default:
						break;
				}
				// Returning true consumes every touch that reaches this listener, so taps do not
				// fall through to views behind it.
				return true;
			}
		});
	}
	
	public void setSwitchText(String s){
		button1.setText(s);
	}
	
	public void setSwitchListener(SwitchViewListener switchListener) {
		this.switchListener = switchListener;
	}

	public interface SwitchViewListener {
		void onSwitched();
		void onCanceled();
	}
}
