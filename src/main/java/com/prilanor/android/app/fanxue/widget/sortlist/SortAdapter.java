package com.prilanor.android.app.fanxue.widget.sortlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.AddressModel;

import java.util.List;

/**
 * Cities in their sorted order, each letter's first city under a letter header. Tapping a city reports it.
 */
public class SortAdapter extends BaseAdapter {
    private final Context mContext;
    private List<AddressModel> mList;
    private OnItemSelectListener mOnItemSelectListener;

    public SortAdapter(Context context, List<AddressModel> list) {
        mContext = context;
        mList = list;
    }

    public void updateListView(List<AddressModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
    }

    /** The first position whose letter starts with the given char, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mList.size(); i++) {
            String sx = mList.get(i).SX;
            if (!TextUtils.isEmpty(sx) && sx.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AddressModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_sort_city, parent, false);
        final AddressModel model = mList.get(position);
        TextView letter = (TextView) view.findViewById(R.id.sort_city_letter);
        letter.setText(model.SX);
        letter.setVisibility(position == 0 || !TextUtils.equals(model.SX, mList.get(position - 1).SX) ? View.VISIBLE : View.GONE);
        TextView name = (TextView) view.findViewById(R.id.sort_city_name);
        name.setText(model.name);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemSelectListener != null) {
                    mOnItemSelectListener.onItemSelect(model);
                }
            }
        });
        return view;
    }

    public interface OnItemSelectListener {
        void onItemSelect(AddressModel addressModel);
    }
}
