package com.prilanor.android.app.fanxue.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;

/**
 * A small state header above a refreshable view. Pulling down while the view is at its top and releasing with the
 * header past the threshold calls onRefresh; reaching the end of the view calls onLoadMore. Each runs only while
 * enabled, and only one at a time: onRefreshComplete ends it so another can start.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final TextView mHeader;
    private final T mRefreshableView;
    private final int mThreshold;
    private final int mTouchSlop;
    private boolean mRefreshEnable;
    private boolean mLoadMoreEnable;
    private boolean mBusy;
    private boolean mPulling;
    private float mDownY;
    private OnRefreshListener mListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(getResources().getColor(R.color.grey));
        addView(mHeader, LayoutParams.MATCH_PARENT, 0);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void onRefreshComplete() {
        mBusy = false;
        setHeader(0, R.string.pull_to_refresh);
    }

    /** Called by the subclasses when the last item or the bottom of the view comes into sight. */
    protected void onReachEnd() {
        if (mLoadMoreEnable && !mBusy && mListener != null) {
            mBusy = true;
            mListener.onLoadMore();
        }
    }

    /** Makes a list call onReachEnd when its last item is visible. */
    protected <V extends AbsListView> V watchEnd(V list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    onReachEnd();
                }
            }
        });
        return list;
    }

    /** Tracks the gesture; true once it is a pull down from the top of the refreshable view. */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
            mPulling = mRefreshEnable && !mBusy && ev.getY() - mDownY > mTouchSlop
                    && !mRefreshableView.canScrollVertically(-1);
        }
        return mPulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean pulling = track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mRefreshEnable && !mBusy;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    int height = Math.max(0, (int) (ev.getY() - mDownY) / 2);
                    setHeader(height, height >= mThreshold ? R.string.pull_release_to_refresh : R.string.pull_to_refresh);
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && mHeader.getLayoutParams().height >= mThreshold && mListener != null) {
                    mBusy = true;
                    setHeader(mThreshold, R.string.pull_refreshing);
                    mListener.onRefresh();
                } else if (!mBusy) {
                    setHeader(0, R.string.pull_to_refresh);
                }
                mPulling = false;
                return true;
        }
        return pulling;
    }

    private void setHeader(int height, int textId) {
        mHeader.setText(textId);
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
