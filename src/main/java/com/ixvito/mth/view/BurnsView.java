/*
 * Cross-fades between two stacked image views, showing the asset images named by setAnimatPaths in
 * turn, so setAnimatPaths must be called before startBurn. startBurn shows the first image at once
 * and, with two or more paths, starts a Timer that posts MESSAGE_CHANGE to mHandler, which calls
 * changeImages on the handler's thread. changeImages loads the next asset into whichever view is
 * hidden, fades it in, fades the other out and advances animatIndex. stopBurn cancels the timer.
 */
package com.ixvito.mth.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvito.mth.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BurnsView  extends RelativeLayout{
	 public  ImageView imageView1, imageView2;
	 private Handler mHandler;
	 private static final int MESSAGE_CHANGE = 1;
	 private String[] animatPaths;
	 private int animatIndex;
	 Timer timer;
	 Animation fadeinAnimation;
	 Animation fadeoutAnimation;
	 Animation scaleAnimation;
	
	public BurnsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.burns_view, this, true);
		imageView1 = (ImageView)findViewById(R.id.imageview1);
		imageView2 = (ImageView)findViewById(R.id.imageview2);
		
		init();
	}
    
	public void init(){
		animatIndex = 0;
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message message){
				switch(message.what){
				case MESSAGE_CHANGE:
					changeImages();
					break;
				}
			}
		};

		fadeinAnimation = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_in);
		fadeinAnimation.setDuration(1000);
		fadeoutAnimation = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_out);
		fadeoutAnimation.setDuration(1000);
		
	}
	
	public void changeImages(){
		ImageView outView; 
		ImageView inView;
		// The visible view is the outgoing one; the fade-out listener below makes it invisible, so
		// the next call swaps the roles.
		if(imageView1.getVisibility() == View.VISIBLE){
			outView = imageView1;
			inView = imageView2;
		}else{
			outView = imageView2;
			inView = imageView1;
		}
		
		Bitmap oldimage = null;
		BitmapDrawable drawable =  (BitmapDrawable)inView.getDrawable();
		if(drawable != null){
			oldimage = drawable.getBitmap();
		}
        
		Bitmap image = getImageFromAssetsFile(animatPaths[animatIndex]);
		inView.setImageBitmap(image);
		// The incoming view's previous bitmap is recycled only after the new one is set, so the
		// view is not left drawing a recycled bitmap.
		if(oldimage != null)
		   oldimage.recycle();
		inView.setVisibility(View.VISIBLE);
		inView.startAnimation(fadeinAnimation);
		
		final ImageView view = outView;
		fadeoutAnimation.setAnimationListener(new AnimationListener(){
			   @Override
			   public void onAnimationStart(Animation animation){
				   
			   }
			   
			   @Override
			   public void onAnimationRepeat(Animation animation){
				   
			   }
			
			   @Override
			   public void onAnimationEnd(Animation animation){
				  view.setVisibility(View.INVISIBLE);
			   }
			
		});
		
		outView.startAnimation(fadeoutAnimation);
		
		//change index
	    animatIndex = animatIndex + 1;
	    // Wrap-around: with three paths the index runs 0, 1, 2, 0.
	    if(animatIndex >= animatPaths.length)
	    	animatIndex = 0;
		
	}
	
	private class ChangeTimerTask extends TimerTask{
		
		@Override
		public void run() {
			// run executes on the Timer's background thread, so the change is handed to mHandler,
			// which handles it on the thread that created it in init.
			Message message = new Message();
			message.what = MESSAGE_CHANGE;
			mHandler.sendMessage(message);
		}
	}
	
	public void startBurn(){
		if(timer != null){
			return;
		}
		// Returns early if a timer is already running or there are no paths, leaving the current
		// state unchanged.
		if(animatPaths == null || animatPaths.length == 0){
			return;
		}

		animatIndex = 0;
		changeImages();
		// A single image is shown but never cycled, so no timer is created.
		if(animatPaths == null || animatPaths.length < 2){
			return;
		}

		//stop old burn
		stopBurn();
		    
		//new timer and begin
		timer = new Timer();
		// The first change comes 10 seconds after start and then every 10 seconds.
		timer.scheduleAtFixedRate(new ChangeTimerTask(), 10000, 10000);
		
	}
	
	public void stopBurn(){
		if(timer != null){
			timer.cancel();
			// Clearing the field lets a later startBurn create a new timer.
			timer = null;
		}
	}
	
	public void setAnimatPaths(String[] paths){
		this.animatPaths = paths;
	}
	
	private Bitmap getImageFromAssetsFile(String fileName){
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            // On an IOException the error is printed and null is returned, which leaves the
            // incoming view without an image.
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return image;
    }



}
