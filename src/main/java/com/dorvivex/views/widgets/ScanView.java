/*
 * Draws a radar-style display: four concentric white circles, plus a sweep line drawn with a
 * transparent-to-white gradient from the centre to a point set by mAngle. A main-thread Handler
 * adds 0.05 to mAngle every 100 ms and redraws while mStop is false. startScanning starts that
 * loop and stop ends it at the next tick. The centre and radius are computed once, on the first
 * draw.
 */
package com.dorvivex.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ScanView extends View{

	private Point mCenterPoint;
	private int mMaxRadius;
	private Paint mPaint;
	private Paint mLinePaint;
	private double mAngle = 0;
	private LinearGradient mGradient;
	private boolean mStop;
	
	/**
	 * Each tick posts the next one, so the loop runs until a tick sees mStop. stop does not remove
	 * the queued message; it makes that message return early.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(mStop) return;
			mAngle += 0.05;
			invalidate();
			mHandler.sendEmptyMessageDelayed(0, 100);
			if(mAngle == 360.0) mAngle = 0;
		};
	};
	
	public ScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeCap(Cap.ROUND);
		mPaint.setColor(Color.WHITE);
		
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Style.STROKE);
		mLinePaint.setStrokeCap(Cap.ROUND);
		mLinePaint.setStrokeWidth(18);
		mLinePaint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This runs only while mCenterPoint is null, so a later change in size or padding does not
		// move the display. For example, a width of 600 with no padding gives a centre x of 300
		// and a radius of 219.
		if(mCenterPoint == null){
			int paddingLeft = getPaddingLeft();
	        int paddingTop = getPaddingTop();
	        int paddingRight = getPaddingRight();
	        int paddingBottom = getPaddingBottom();
			
			int contentWidth = getWidth() - paddingLeft - paddingRight;
			int contentHeight = getHeight() - paddingTop - paddingBottom;
			
			mCenterPoint = new Point(contentWidth / 2, contentHeight / 2);
			mMaxRadius = contentWidth / 2 - 81;
		}
		int radius = mMaxRadius;
		// Each ring is a quarter of mMaxRadius smaller than the last, so a radius of 200 gives
		// rings of 200, 150, 100 and 50.
		for(int i = 4; i > 0 ; i--){
			canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, radius, mPaint);
			radius -= mMaxRadius / 4;
		}
		// Math.cos and Math.sin take radians, so 0.05 per tick is about 2.9 degrees, and a full
		// turn takes about 126 ticks, or 12.6 s. The end point is the centre minus this offset.
		float targetX = (float) Math.cos(mAngle) * mMaxRadius;
		float targetY = (float) Math.sin(mAngle) * mMaxRadius;
		mGradient = new LinearGradient(0, 0, 100, 100, new int[]{Color.TRANSPARENT, Color.WHITE}, null, Shader.TileMode.MIRROR);
		mLinePaint.setShader(mGradient);
		canvas.drawLine(mCenterPoint.x, mCenterPoint.y, mCenterPoint.x - targetX, mCenterPoint.y - targetY, mLinePaint);
	}
	
	public void startScanning(){
		mStop = false;
		// Drops a tick still queued, so only one chain of messages runs.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}
	
	public void stop(){
		mStop = true;
	}
}
