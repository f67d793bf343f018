/*
 * An ImageView that shows a random one of eight level drawables every 100 ms, like a moving volume
 * meter. The loop is a handler message that posts itself again. start begins the loop, and stop
 * sets a flag that the next tick reads before showing level 0 and ending.
 */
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
	 * These are field initialisers, so all eight drawables are loaded once, when the view is
	 * constructed.
	 */
	private Drawable mLevel0 = getResources().getDrawable(R.drawable.level_0);
	private Drawable mLevel1 = getResources().getDrawable(R.drawable.level_1);
	private Drawable mLevel2 = getResources().getDrawable(R.drawable.level_2);
	private Drawable mLevel3 = getResources().getDrawable(R.drawable.level_3);
	private Drawable mLevel4 = getResources().getDrawable(R.drawable.level_4);
	private Drawable mLevel5 = getResources().getDrawable(R.drawable.level_5);
	private Drawable mLevel6 = getResources().getDrawable(R.drawable.level_6);
	private Drawable mLevel7 = getResources().getDrawable(R.drawable.level_7);
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// A stopped tick shows level 0 and posts nothing, which ends the loop.
			if(mStop) {
				setImageDrawable(mLevel0);
			} else {
				// nextInt(10) returns 0 to 9. Values 0 to 6 pick their own level, and 7, 8 and 9
				// all fall to default, so level 7 shows 3 times in 10 while each other level shows
				// 1 time in 10.
				switch(new Random().nextInt(10)){
				case 0:
					setImageDrawable(mLevel0);
					break;
				case 1:
					setImageDrawable(mLevel1);
					break;
				case 2:
					setImageDrawable(mLevel2);
					break;
				case 3:
					setImageDrawable(mLevel3);
					break;
				case 4:
					setImageDrawable(mLevel4);
					break;
				case 5:
					setImageDrawable(mLevel5);
					break;
				case 6:
					setImageDrawable(mLevel6);
					break;
				default:
					setImageDrawable(mLevel7);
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
