/*
 * Shows a fixed array of sort option labels, marking the one at selectedIndex with yellow text and
 * a check icon on the right and the rest in grey with no icon. setSelectedIndex moves the mark and
 * redraws; selectedIndex starts at 0, so the first option is marked until it is called.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;

public class SortListAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    private int selectedIndex;

    public SortListAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Takes a row position; any value outside the array simply leaves every row unmarked.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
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
        // Recycled views keep their old colour, icon and divider state, so every setting below is
        // written for both the selected and unselected case.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.sort_textview, null);
        }

        TextView tv = convertView.findViewById(R.id.text);

        int textColorId;
        if (position == selectedIndex) {
            textColorId = R.color.text_color_yellow;
        } else {
            textColorId = R.color.text_grey;
        }

        if(position == selectedIndex){
            tv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_checked,0);
        }else{
            tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }


        tv.setTextColor(context.getResources().getColor(textColorId));

        // The last option hides its divider line while all others show it.
        if(position == items.length -1){
            convertView.findViewById(R.id.line).setVisibility(View.INVISIBLE);
        }else{
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        tv.setText(items[position]);

        return convertView;
    }
}
