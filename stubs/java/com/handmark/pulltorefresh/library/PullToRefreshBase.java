// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh): a vertical
// LinearLayout holding the refreshable view, a label at its start and a label below it.
// Pulling down at the top (or setRefreshing()) refreshes from the start; loadMore() (or, for a
// list, scrolling to its last row) refreshes from the end. Both call OnRefreshListener.onRefresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private final T mRefreshableView;
    private final Labels mHeader;
    private final Labels mFooter;
    private final int mTouchSlop;
    private final float mPullThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = 64 * getResources().getDisplayMetrics().density;
        mHeader = new Labels(context, "Pull to refresh");
        mFooter = new Labels(context, "Pull to load more");
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setVisibility(VISIBLE);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addHeaderLabel(mHeader.view);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Places the start label inside or above the refreshable view. */
    protected abstract void addHeaderLabel(View label);

    /** True when the refreshable view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeader.setPullLabel(label);
                if (includeEnd) mFooter.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeader.setRefreshingLabel(label);
                if (includeEnd) mFooter.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeader.setReleaseLabel(label);
                if (includeEnd) mFooter.setReleaseLabel(label);
            }
        };
    }

    public final boolean isHeaderShown() {
        return mHeader.state != NONE;
    }

    public final boolean isFooterShown() {
        return mFooter.state != NONE;
    }

    public final boolean isRefreshing() {
        return mHeader.state == REFRESHING || mFooter.state == REFRESHING;
    }

    public final void onRefreshComplete() {
        mPulling = false;
        mHeader.show(NONE);
        mFooter.show(NONE);
    }

    /** Refreshes from the start, as a pull down does; ignored if the mode forbids it or a refresh runs. */
    public final void setRefreshing() {
        if (!mMode.allowsStart() || isRefreshing()) return;
        mFooter.show(NONE);
        mHeader.show(REFRESHING);
        // The listener runs at once here; the library calls it only after scrolling the header
        // into view.
        if (mListener != null) mListener.onRefresh(this);
    }

    /** Refreshes from the end (load more); ignored if the mode forbids it or a refresh runs. */
    public final void loadMore() {
        if (!mMode.allowsEnd() || isRefreshing()) return;
        mHeader.show(NONE);
        mFooter.show(REFRESHING);
        if (mListener != null) mListener.onRefresh(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mMode.allowsStart() || isRefreshing()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && ev.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
                    mPulling = true;
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) return super.onTouchEvent(ev);
        boolean farEnough = ev.getY() - mDownY > mPullThreshold;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only the label text changes; the library also moves the view with the finger as
                // it is pulled.
                mHeader.show(farEnough ? RELEASE : PULL);
                break;
            case MotionEvent.ACTION_UP:
                mPulling = false;
                mHeader.show(NONE);
                if (farEnough) setRefreshing();
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mHeader.show(NONE);
                break;
            default:
                break;
        }
        return true;
    }

    /** One loading label: its texts and the TextView that shows the current one. */
    private static final class Labels implements ILoadingLayout {
        final TextView view;
        CharSequence pull, release, refreshing;
        int state = NONE;

        Labels(Context context, CharSequence pullLabel) {
            pull = pullLabel;
            release = "Release to refresh";
            refreshing = "Loading...";
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setVisibility(GONE);
        }

        /**
         * Only the visibility and text change; the library's loading layouts also show an arrow
         * and a spinner.
         */
        void show(int newState) {
            state = newState;
            view.setVisibility(state == NONE ? GONE : VISIBLE);
            view.setText(state == PULL ? pull : state == RELEASE ? release : state == REFRESHING ? refreshing : null);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pull = label;
            show(state);
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshing = label;
            show(state);
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            release = label;
            show(state);
        }
    }
}
