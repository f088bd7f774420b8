/*
 * Drop-down list of sort option strings, shown as a full-width popup. ItemAdapter draws the
 * selected row in yellow with a check icon and every other row in grey. A tap on a different row
 * moves the selection and reports its index and text to the listener, and every tap closes the
 * popup. The selection starts at index 0, so tapping the first row before any other reports
 * nothing.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.OnSortItemSelectedListener;

/**
 * 排序POPWINDOW
 */
public class SortPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private OnSortItemSelectedListener mItemSelectedListener;
    private ItemAdapter mItemAdapter;
    private String items[];

    /**
     * Leaves items, listener and content unset; only the three-argument constructor builds the
     * list.
     */
    public SortPopupWindow(Context context) {
        super(context);
    }

    public SortPopupWindow(Context context, String[] items, OnSortItemSelectedListener mItemSelectedListener) {
        super(context);
        this.items = items;
        this.mItemSelectedListener = mItemSelectedListener;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives touches and key events while it is open.
        setFocusable(true);
        setAnimationStyle(R.style.AnimTopInTopOut);
        // Colour 0 gives a fully transparent background behind the list.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        ListView mListView = (ListView) LayoutInflater.from(context).inflate(R.layout.listview, null);
        setContentView(mListView);

        mListView.setOnItemClickListener(this);
        mItemAdapter = new ItemAdapter(context, items);
        mListView.setAdapter(mItemAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener the selection is not changed either, and tapping the row that is
        // already selected only dismisses the popup.
        if (mItemSelectedListener != null && position != mItemAdapter.getSelectedIndex()) {
            mItemAdapter.setSelectedIndex(position);
            mItemSelectedListener.onSelected(position, items[position]);
        }
        dismiss();
    }

    private static class ItemAdapter extends BaseAdapter {
        private Context context;

        private String[] items;

        public ItemAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Defaults to 0, so the first row is drawn as selected before any tap.
         */
        private int selectedIndex;

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // Redraws the rows so the colour and check icon follow the new index.
            notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their earlier state, so the colour, icon and divider below are
            // each set in both branches.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sort_textview, null);
            }
            TextView tv = convertView.findViewById(R.id.text);
            int textColorId;
            if (position == selectedIndex) {
                textColorId = R.color.text_color_yellow;
            } else {
                textColorId = R.color.text_grey;
            }
            if (position == selectedIndex) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_checked, 0);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            tv.setTextColor(context.getResources().getColor(textColorId));
            if (position == items.length - 1) {
                // INVISIBLE hides the last row's divider while keeping the same row height as the
                // other rows.
                convertView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            } else {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            tv.setText(items[position]);
            return convertView;
        }
    }
}
