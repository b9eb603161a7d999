// Stand-in for the InfiniteViewPager library's LinePageIndicator: one short line per page of a
// ViewPager, the current page's line in the selected colour.
package com.zanlabs.widget.infiniteviewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library's LinePageIndicator, this is no OnPageChangeListener and cannot pass page
 * events to another listener.
 */
public class LinePageIndicator extends View {

    private final Paint mSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineWidth;
    private final float mGap;
    private ViewPager mPager;

    private final ViewPager.SimpleOnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mLineWidth = 12 * density;
        mGap = 4 * density;
        mSelected.setStrokeWidth(2 * density);
        mSelected.setColor(Color.WHITE);
        mUnselected.setStrokeWidth(2 * density);
        mUnselected.setColor(Color.GRAY);
    }

    /**
     * The library throws IllegalStateException for a pager without an adapter; here nothing is
     * drawn then.
     */
    public void setViewPager(ViewPager pager) {
        if (mPager != null) mPager.removeOnPageChangeListener(mPageListener);
        mPager = pager;
        mPager.addOnPageChangeListener(mPageListener);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) mSelected.getStrokeWidth() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mPager == null || mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
        if (count == 0) return;
        float x = (getWidth() - count * mLineWidth - (count - 1) * mGap) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += mLineWidth + mGap) {
            canvas.drawLine(x, y, x + mLineWidth, y, i == mPager.getCurrentItem() ? mSelected : mUnselected);
        }
    }
}
