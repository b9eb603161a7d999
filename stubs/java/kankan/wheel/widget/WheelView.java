// Stand-in for the android-wheel library (kankan.wheel.widget): a vertical picker that shows
// getVisibleItems() rows around the current item, the current (middle) row under the
// foreground drawable and the outer rows under a shadow. A tap on a row selects it; a drag or
// fling moves the selection.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * This stub lays out real row views in a LinearLayout and has no cyclic mode and no changing,
 * scrolling or clicking listeners, all of which the library's WheelView offers.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private Drawable mForeground;
    private GradientDrawable mTopShadow;
    private GradientDrawable mBottomShadow;
    private float mScrolled;
    private final GestureDetector mGestures;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        setShadowColor(0xCCFFFFFF, 0x66FFFFFF, 0x00FFFFFF);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScrolled = 0;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View row = getChildAt(i);
                    if (e.getY() >= row.getTop() && e.getY() < row.getBottom()) {
                        setCurrentItem(mCurrentItem + i - getChildCount() / 2);
                        break;
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                int rowHeight = getRowHeight();
                mScrolled += dy;
                if (rowHeight > 0 && Math.abs(mScrolled) >= rowHeight) {
                    int rows = (int) (mScrolled / rowHeight);
                    mScrolled -= rows * rowHeight;
                    setCurrentItem(mCurrentItem + rows);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                int rowHeight = getRowHeight();
                if (rowHeight > 0) setCurrentItem(mCurrentItem - (int) (vy / (rowHeight * 4)));
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        rebuild();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) return;
        // An index outside the items is clamped here, so -3 gives item 0; the library's WheelView
        // leaves a non-cyclic wheel unchanged for such an index.
        mCurrentItem = Math.max(0, Math.min(count - 1, index));
        rebuild();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        mForeground = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    /** Colours of the shadow from the outer edge towards the middle row. */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = {start, middle, end};
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    private int getRowHeight() {
        return getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
    }

    private void rebuild() {
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) return;
        int first = mCurrentItem - mVisibleItems / 2;
        for (int i = 0; i < mVisibleItems; i++) {
            int index = first + i;
            boolean real = index >= 0 && index < count;
            // Rows outside the items keep their place with an invisible copy of the first row.
            View row = mAdapter.getItem(real ? index : 0, null, this);
            row.setVisibility(real ? VISIBLE : INVISIBLE);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && mGestures.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) return;
        View middle = getChildAt(getChildCount() / 2);
        mTopShadow.setBounds(0, 0, getWidth(), middle.getTop());
        mTopShadow.draw(canvas);
        mBottomShadow.setBounds(0, middle.getBottom(), getWidth(), getHeight());
        mBottomShadow.draw(canvas);
        if (mForeground != null) {
            mForeground.setBounds(0, middle.getTop(), getWidth(), middle.getBottom());
            mForeground.draw(canvas);
        }
    }
}
