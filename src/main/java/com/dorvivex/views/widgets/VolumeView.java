package com.dorvivex.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvivex.R;

import java.util.Random;

@SuppressLint("HandlerLeak") 
public class VolumeView extends ImageView{
	
	private boolean mStop;
	
	/**
	 * All level drawables are loaded once at construction and reused on every tick.
	 */
	private Drawable mL0 = getResources().getDrawable(R.drawable.level_0);
	private Drawable mL1 = getResources().getDrawable(R.drawable.level_1);
	private Drawable mL2 = getResources().getDrawable(R.drawable.level_2);
	private Drawable mL3 = getResources().getDrawable(R.drawable.level_3);
	private Drawable mL4 = getResources().getDrawable(R.drawable.level_4);
	private Drawable mL5 = getResources().getDrawable(R.drawable.level_5);
	private Drawable mL6 = getResources().getDrawable(R.drawable.level_6);
	private Drawable mL7 = getResources().getDrawable(R.drawable.level_7);
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// After stop() the next tick shows level 0 and does not reschedule, ending the loop.
			if(mStop) {
				setImageDrawable(mL0);
			} else {
				// nextInt(10) yields 0 to 9; 7, 8 and 9 all fall to level 7, so it shows 3 times
				// in 10.
				switch(new Random().nextInt(10)){
				case 0:
					setImageDrawable(mL0);
					break;
				case 1:
					setImageDrawable(mL1);
					break;
				case 2:
					setImageDrawable(mL2);
					break;
				case 3:
					setImageDrawable(mL3);
					break;
				case 4:
					setImageDrawable(mL4);
					break;
				case 5:
					setImageDrawable(mL5);
					break;
				case 6:
					setImageDrawable(mL6);
					break;
				default:
					setImageDrawable(mL7);
				}
				sendEmptyMessageDelayed(0, 100);
			}
		};
	};
	
	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void start(){
		mStop = false;
		// Drops a tick still queued, so only one loop runs.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}
	
	public void stop(){
		mStop = true;
	}
}
