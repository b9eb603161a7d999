/*
 * Draws a rule-of-thirds grid over the camera preview, plus a focus circle whose colour reports
 * focus state. Sizes come from onMeasure. centerFocusing moves the circle to a touch point in
 * grey, and focused and focusFailed turn it green or red. A hide message delayed by 600 ms makes
 * it transparent again through the handler.
 */
package com.torlanex.android.qiujieda.component.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class CameraGuideLineView extends View {
	private Paint mLinePaint,mCirclePaint;
	private int width, height;
	private int circleCenterX, circleCenterY;
	/**
	 * Recomputed as height / 7.5 on each state change, so a 1200 px tall view gets a 160 px
	 * circle; it stays 0 until the first measure.
	 */
	private float radius;
	
	private final int FOCUSED = 1010;
	private final int FOCUSFAILED = 1011;
	private final int FOCUSING = 1012;
	private final int FOUCSEHIDE = 1015;
	
	public CameraGuideLineView(Context context) {
		super(context);
		initPaint();
	}

	public CameraGuideLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CameraGuideLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		mLinePaint = new Paint();
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(1);
		mLinePaint.setAntiAlias(true);
		
		mCirclePaint = new Paint();
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setColor(Color.TRANSPARENT);
		mCirclePaint.setStrokeWidth(5);
		mCirclePaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 直线
		canvas.drawLine(0, height / 3, width, height / 3, mLinePaint);
		// Integer division runs before the multiply, so in a 1000 px tall view this line sits at
		// 333 * 2 = 666, not 667.
		canvas.drawLine(0, height / 3 * 2, width, height / 3 * 2, mLinePaint);
		canvas.drawLine(width / 3, 0, width / 3, height, mLinePaint);
		canvas.drawLine(width / 3 * 2, 0, width / 3 * 2, height, mLinePaint);

		// 对焦圆形框
		canvas.drawCircle(circleCenterX, circleCenterY, radius, mCirclePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		circleCenterX = width / 2;
		circleCenterY = height / 2;
		radius = height / 7.5f;
	}
	
	/**
	 * Created without a Looper, so it handles messages on the thread that constructs the view,
	 * normally the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the hide message changes state; a queued FOCUSING message lands in the default
			// branch.
			switch (msg.what) {
			case FOUCSEHIDE:
				radius = height / 7.5f;
				mCirclePaint.setColor(Color.TRANSPARENT);
				postInvalidate();
				break;
			default:
				break;
			}
		}
	};
	
	// 对焦成功
	public void focused(){
		// Drops any FOCUSING message still queued from centerFocusing before showing the result.
		handler.removeMessages(FOCUSING);
		radius = height / 7.5f;
		mCirclePaint.setColor(Color.GREEN);
		postInvalidate();
		// After 600 ms the handler restores the radius and makes the circle transparent again.
		handler.sendEmptyMessageDelayed(FOUCSEHIDE, 600);
	}
	
	public void focusFailed(){
		handler.removeMessages(FOCUSING);
		radius = height / 7.5f;
		mCirclePaint.setColor(Color.RED);
		postInvalidate();
		handler.sendEmptyMessageDelayed(FOUCSEHIDE, 600);		
	}
	
	// 中心对焦
	public void centerFocusing(int X, int Y){
		// Coordinates are in this view's own pixels and are not clamped to its bounds.
		circleCenterX = X;
		circleCenterY = Y;
		radius = height / 7.5f;
		mCirclePaint.setColor(0xFFCCCCCC);
		postInvalidate();
		handler.sendEmptyMessageDelayed(FOCUSING, 80);
	}
	
}
