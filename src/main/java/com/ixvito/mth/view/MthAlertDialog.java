/*
 * A dialog with no title, built from the dialog_exit layout with a checkbox and cancel and OK
 * buttons, and every constructor runs init after the super call. Cancel cancels the dialog, while
 * OK dismisses it and then passes the checkbox state to the listener given to setConfirmListener.
 */
package com.ixvito.mth.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixvito.mth.R;

public class MthAlertDialog extends Dialog {

	public CheckBox checkBox;
	public Button cancelButton;
	public Button okButton;
	
	public MthAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public MthAlertDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public MthAlertDialog(Context context) {
		super(context);
		init();
	}
	
	/**
	 * requestWindowFeature only takes effect before setContentView, and the findViewById lookups
	 * need the inflated content, so this order must be kept.
	 */
	public void init(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_exit);
		checkBox = (CheckBox) findViewById(R.id.alert_checkbox);
		cancelButton = (Button) findViewById(R.id.alert_cancel);
		okButton = (Button) findViewById(R.id.alert_ok);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so an OnCancelListener passed to the constructor
				// also fires before the dialog closes.
				cancel();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is read at click time, so setConfirmListener must have been called
				// before OK is pressed.
				confirmListener.onConfirm(checkBox.isChecked());
			}
		});
	}

	public ConfirmListener confirmListener;

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public interface ConfirmListener {
		void onConfirm(boolean isChecked);
	}
}
