package com.prilanor.android.app.fanxue.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows, swiped left, slide aside to show the menu the creator built. Tapping a menu item calls
 * onMenuItemClick with the row's adapter position (header views not counted) and closes the row.
 */
public class SwipeMenuListView extends ListView {
    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private float mDownX, mDownY, mStartOffset;
    private boolean mSwiping;
    private Row mTouchRow, mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    /** The menu object handed to the creator and the listener. */
    protected SwipeMenu newMenu() {
        return new SwipeMenu();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = child instanceof Row ? (Row) child : null;
            if (mOpenRow != null && mOpenRow != mTouchRow) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
            }
        } else if (isSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasSwiping = mSwiping;
        if (!isSwipe(ev)) {
            return super.onTouchEvent(ev);
        }
        if (!wasSwiping) {
            // the list's own tap or scroll handling ends here
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mTouchRow.setOffset(mStartOffset + mDownX - ev.getX());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            boolean open = mTouchRow.offset > mTouchRow.menuWidth / 2f;
            mTouchRow.setOffset(open ? mTouchRow.menuWidth : 0);
            mOpenRow = open ? mTouchRow : null;
            mSwiping = false;
        }
        return true;
    }

    /** True once the gesture is a horizontal drag on a row that has a menu. */
    private boolean isSwipe(MotionEvent ev) {
        if (!mSwiping && mTouchRow != null && mTouchRow.menuWidth > 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - mDownX);
            mSwiping = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
            mStartOffset = mTouchRow.offset;
        }
        return mSwiping;
    }

    /** A row: the adapter's view with the menu kept just outside its right edge. */
    private class Row extends FrameLayout {
        final View content;
        final SwipeMenu menu = newMenu();
        int position;
        int menuWidth;
        float offset;
        private final LinearLayout menuView;

        Row(View content) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            addView(content);
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setImageDrawable(item.icon);
                itemView.setBackgroundDrawable(item.background);
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        setOffset(0);
                        mOpenRow = null;
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setOffset(0);
        }

        void setOffset(float offset) {
            this.offset = Math.max(0, Math.min(offset, menuWidth));
            content.setTranslationX(-this.offset);
            menuView.setTranslationX(menuWidth - this.offset);
        }
    }

    /** Wraps the caller's adapter so each row carries its menu; everything else is the caller's adapter. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) convertView;
            View content = mAdapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                row = new Row(content);
            }
            row.position = position;
            row.setOffset(0);
            return row;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
