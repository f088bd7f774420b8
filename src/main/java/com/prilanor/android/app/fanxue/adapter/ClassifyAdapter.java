/*
 * The grid has exactly as many cells as Constant.ICON_IDS has entries, and each cell shows the
 * drawable at the same index. Titles come from Constant.TITLES by index, and any position past its
 * end falls back to the hot_mother_class string, so TITLES may be shorter than ICON_IDS. getItem
 * returns the drawable resource id.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.utils.Constant;

/**
 * 分类宫格：每格是 Constant.ICON_IDS 的图标和对应分类的标题，最后一格是热门妈妈课堂
 */
public class ClassifyAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public ClassifyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Constant.ICON_IDS.length;
    }

    @Override
    public Object getItem(int position) {
        return Constant.ICON_IDS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_item_for_classify_grid, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.classify_grid_icon)).setImageResource(Constant.ICON_IDS[position]);
        TextView title = convertView.findViewById(R.id.classify_grid_title);
        // For example, with 9 icons and 8 titles, positions 0 to 7 use TITLES and position 8 gets
        // the fallback string.
        if (position < Constant.TITLES.length) {
            title.setText(Constant.TITLES[position]);
        } else {
            title.setText(R.string.hot_mother_class);
        }
        return convertView;
    }
}
