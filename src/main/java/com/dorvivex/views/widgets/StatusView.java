/*
 * Draws a gauge. It has a 260-degree base arc starting at 140 degrees and a thicker cover arc
 * sized by mOriginalValue as a percentage. It also draws "0" and "100" end labels, a centre
 * drawable chosen from mCurrentValue, and mCurrentValue as centred percentage text. setValue sets
 * both values and redraws. startAnimation runs a handler loop that moves only mCurrentValue, and
 * setValue is ignored while that loop runs. A touch that goes down inside the drawable bounds
 * triggers performClick on ACTION_UP. All layout rectangles are computed on the first draw.
 */
package com.dorvivex.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvivex.R;
import com.dorvivex.utils.common.StringUtils;

public class StatusView extends View {

	private int mBasicStrokeWidth;
	private int mCoverStrokeWidth;
	private int mBasicColor;
	private int mNormalColor;
	private int mWarningColor;
	private int mTextColor;
	private Drawable mDrawable;
	private int mDrawablePadding;
	private int mSpace;
	
	/**
	 * The full sweep of the arc in degrees; a value of 100 maps to the whole sweep.
	 */
	private static final int sMaxValue = 260;
	private static final int sBasicColor = Color.parseColor("#43967a");
	private static final int sNormalColor = Color.parseColor("#8dfc7c");
	private static final int sWarningColor = Color.parseColor("#ff4500");
	private static final int sTextColor = Color.parseColor("#f7941d");
	
	private TextPaint mTextPaint;
	private Paint mPaint;
	private RectF mArcOval;
	private Rect mDrawableBounds;
	private int mOriginalValue;
	private int mCurrentValue;
	private boolean mRising;
	private boolean mAnimating;
	/**
	 * -1 marks the geometry as not yet computed, and the first onDraw replaces it with the real
	 * left padding.
	 */
	private int paddingLeft = -1;
	private int paddingTop;
	private int contentWidth;
	private int contentHeight;
	private boolean mPressed;
	
	/**
	 * With mRising false the value counts down by 4 every 100 ms to 0, then mRising is set and it
	 * counts up by 4 per tick until it reaches mOriginalValue, which ends the animation.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(mRising){
				mCurrentValue += 4;
				invalidate();
				// Reaching the target clears mAnimating without posting again, which ends the loop
				// and lets setValue work again.
				if(mCurrentValue >= mOriginalValue){	
					mAnimating = false;
				}else{
					sendEmptyMessageDelayed(0, 100);
				}
			}else{
				mCurrentValue -= 4;
				// No invalidate is requested on the tick that reaches 0 or below. Starting from
				// 70, the value steps 70, 66, …, 2, then -2, which sets mRising; it then climbs 2,
				// 6, …, 70.
				if(mCurrentValue <= 0){
					mRising = true;
				}else{
					invalidate();
				}
				sendEmptyMessageDelayed(0, 100);
			}
		};
	};

	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StatusView, defStyle, 0);
		
		mBasicStrokeWidth = a.getInteger(R.styleable.StatusView_basicWidth, 20);
		mCoverStrokeWidth = a.getInteger(R.styleable.StatusView_coverWidth, 40);
		mBasicColor = a.getColor(R.styleable.StatusView_basicColor, sBasicColor);
		mNormalColor = a.getColor(R.styleable.StatusView_normalColor, sNormalColor);
		mWarningColor = a.getColor(R.styleable.StatusView_warningColor, sWarningColor);
		mTextColor = a.getColor(R.styleable.StatusView_textColor, sTextColor);
		int textSize = a.getInteger(R.styleable.StatusView_textSize, 120);
		mDrawable = a.getDrawable(R.styleable.StatusView_originDrawable);
		mDrawablePadding = a.getInteger(R.styleable.StatusView_drawablePadding, 72);
		mSpace = a.getInteger(R.styleable.StatusView_space, 48);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		
		mTextPaint = new TextPaint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setTextSize(textSize);
		
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(paddingLeft == -1){
			paddingLeft = getPaddingLeft();
	        paddingTop = getPaddingTop();
	        int paddingRight = getPaddingRight();
	        int paddingBottom = getPaddingBottom();
	        contentWidth = getWidth() - paddingLeft - paddingRight;
			contentHeight = getHeight() - paddingTop - paddingBottom;
			// The arc oval is inset by mSpace from the view edges and ignores padding. The
			// drawable bounds are inset by mDrawablePadding inside the padding.
			mArcOval = new RectF(mSpace, mSpace, getWidth() - mSpace, getHeight() - mSpace);
			mDrawableBounds = new Rect(this.paddingLeft + mDrawablePadding, this.paddingTop + mDrawablePadding, 
					this.paddingLeft + contentWidth - mDrawablePadding, this.paddingTop + contentHeight - mDrawablePadding);
		}
		
		mPaint.setStrokeWidth(mBasicStrokeWidth);
		mPaint.setColor(mBasicColor);
		canvas.drawArc(mArcOval, 140, sMaxValue, false, mPaint);
		
		mPaint.setStrokeWidth(mCoverStrokeWidth);
		// The cover arc and its colour follow mOriginalValue, so during the animation only the
		// text and the drawable change. Values of 70 and above use the warning colour.
		if(mOriginalValue >= 70){
			mPaint.setColor(mWarningColor);
		}else{
			mPaint.setColor(mNormalColor);
		}
		// Converts the percentage to degrees: a value of 50 gives 130 degrees.
		float current = (float) (((double) mOriginalValue / 100) * sMaxValue);
		canvas.drawArc(mArcOval, 140, current, false, mPaint);
		
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("  0", mArcOval.left + mSpace, mArcOval.bottom, mTextPaint);
		canvas.drawText("100", mArcOval.right - mSpace, mArcOval.bottom, mTextPaint);
		
		// On every draw, mDrawable is replaced with the resource that StringUtils.getMemDrawable
		// returns for mCurrentValue.
		mDrawable = getResources().getDrawable(StringUtils.getMemDrawable(mCurrentValue));
		mDrawable.setBounds(mDrawableBounds);
		mDrawable.draw(canvas);
		float length = mTextPaint.measureText(mCurrentValue + "%");
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// fm.bottom is the distance below the baseline, so the baseline lands at the content
		// centre plus that distance.
		float textHeight = fm.bottom;
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setColor(mTextColor);
		canvas.drawText(mCurrentValue + "%", this.paddingLeft + (contentWidth - length) / 2, this.paddingTop
				+ (contentHeight + 2 * textHeight) / 2, mTextPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Always returns true, so this view receives the whole gesture. The press is armed only
		// when ACTION_DOWN falls strictly inside mDrawableBounds, and ACTION_UP then clicks
		// wherever it lands.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			if(x > mDrawableBounds.left && x < mDrawableBounds.right
					&& y > mDrawableBounds.top && y < mDrawableBounds.bottom){
				mPressed = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(mPressed){
				performClick();
				mPressed = false;
			}
			break;
		}
		
		return true;
	}
	
	public void setValue(int value){
		// Ignored while the animation runs, so a value set during it is lost rather than queued.
		if(!mAnimating){
			mOriginalValue = value;
			mCurrentValue = value;
			invalidate();
		}
	}
	
	public void startAnimation(){
		// The guard stops a second call from starting a second, parallel message loop.
		if(!mAnimating){
			mAnimating = true;
			mRising = false;
			mHandler.sendEmptyMessage(0);
		}
	}
}
