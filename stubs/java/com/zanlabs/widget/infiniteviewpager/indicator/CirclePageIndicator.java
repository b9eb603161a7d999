// Stand-in for the InfiniteViewPager library's CirclePageIndicator: one stroked circle per page
// of a ViewPager, the current page's circle filled.
package com.zanlabs.widget.infiniteviewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Ignores the styling in attrs that the library's CirclePageIndicator reads; radius, colours
     * and stroke are fixed here.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mFill.setColor(Color.WHITE);
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(density);
        mStroke.setColor(Color.LTGRAY);
    }

    public void setFillColor(int color) {
        mFill.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStroke.setColor(color);
        invalidate();
    }

    /**
     * The library throws IllegalStateException for a pager without an adapter; here nothing is
     * drawn then.
     */
    public void setViewPager(ViewPager pager) {
        if (mPager != null) mPager.removeOnPageChangeListener(this);
        mPager = pager;
        mPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (mRadius * 2 + mStroke.getStrokeWidth() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
        if (count == 0) return;
        float step = mRadius * 3;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += step) {
            if (i == mPager.getCurrentItem()) canvas.drawCircle(x, y, mRadius, mFill);
            canvas.drawCircle(x, y, mRadius, mStroke);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
