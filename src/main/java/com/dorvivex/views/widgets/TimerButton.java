/*
 * A Button that disables itself and shows a once-per-second countdown read from HyApplication. It
 * re-enables when the value it reads is 0. The message's what field carries the type, so each tick
 * polls either the register time or the reset time.
 */
package com.dorvivex.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorvivex.HyApplication;

public class TimerButton extends Button {

	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_RESET = 2;
	private HyApplication mApplication;
	
	public TimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The time is only read here, never decremented, so the countdown ends only when
			// HyApplication's value reaches 0. Any type other than TYPE_REGISTER uses the reset
			// time.
			if(msg.what == TYPE_REGISTER){
				if(mApplication.getRegisterTime() == 0){
					setEnabled(true);
					setText("获取验证码");
				}else{
					setText("剩余" + mApplication.getRegisterTime() + "秒");
					sendEmptyMessageDelayed(msg.what, 1000);
				}
			}else{
				if(mApplication.getResetTime() == 0){
					setEnabled(true);
					setText("获取验证码");
				}else{
					setText("剩余" + mApplication.getResetTime() + "秒");
					sendEmptyMessageDelayed(msg.what, 1000);
				}
			}
		};
	};
	
	/**
	 * Sets mApplication before posting the first message because the handler reads it immediately.
	 */
	public void start(HyApplication application, int type){
		mApplication = application;
		setEnabled(false);
		mHandler.sendEmptyMessage(type);
	}
}
