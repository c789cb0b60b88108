/*
 * A CountDownTimer that disables the given button while it runs, shows the remaining seconds on it
 * at each tick, and re-enables it with its request label when finished.
 */
package com.ixvito.mth.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class MyCount  extends CountDownTimer{  
	public Button button;
    public MyCount(Button button,long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);
            this.button = button;
    }   

    @Override  
    public void onFinish() {  
            this.button.setEnabled(true);
            this.button.setText("获取验证码");    
    }   
    
    @Override  
    public void onTick(long millisUntilFinished){  
            this.button.setEnabled(false);
            // Integer division truncates, so 59999 ms left shows 59.
            this.button.setText("重新获取("+ millisUntilFinished / 1000+")秒");
    }

}
