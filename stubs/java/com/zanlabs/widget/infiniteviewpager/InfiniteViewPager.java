// Stand-in for the InfiniteViewPager library (com.zanlabs.widget.infiniteviewpager): a ViewPager
// that can move to the next page every few seconds, wrapping from the last page to the first.
package com.zanlabs.widget.infiniteviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mAutoScrollTime = 5000;
    private boolean mAutoScrolling;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = (getCurrentItem() + 1) % adapter.getCount();
                setCurrentItem(next, next != 0);
            }
            mHandler.postDelayed(this, mAutoScrollTime);
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScrollTime(int millis) {
        mAutoScrollTime = millis;
    }

    public void startAutoScroll() {
        mHandler.removeCallbacks(mNextPage);
        mAutoScrolling = true;
        mHandler.postDelayed(mNextPage, mAutoScrollTime);
    }

    public void stopAutoScroll() {
        mAutoScrolling = false;
        mHandler.removeCallbacks(mNextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScrolling) startAutoScroll();
    }
}
