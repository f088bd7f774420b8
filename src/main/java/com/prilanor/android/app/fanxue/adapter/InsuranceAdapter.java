/*
 * Backs a list of six fixed insurance rows and marks only the row at the selected index with a
 * check icon to the right of its price text. The constructor loads and sizes the check drawable
 * once, and every row shares it. setSelectedIndex stores the index and asks the list to rebind, so
 * getView moves the icon to the new row.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;

public class InsuranceAdapter extends BaseAdapter {

	private Context context;
	private Drawable mDrawable = null;
	/**
	 * Starts at 0, so the first row shows the check before any row is clicked.
	 */
	private int selectedIndex;

	public InsuranceAdapter(Context context) {
		super();
		this.context = context;
		mDrawable = context.getResources().getDrawable(R.drawable.icon_checked);
		// setCompoundDrawables draws with the drawable's existing bounds, so the bounds must be
		// set here or the icon has no size.
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		// Rebinds every visible row, which clears the old check and draws the new one.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return 6;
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
		ViewHolder mViewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_insurance, null);
			mViewHolder = new ViewHolder();
			mViewHolder.tvName = convertView.findViewById(R.id.tv_insurance_name);
			mViewHolder.tvPrice = convertView.findViewById(R.id.tv_price);
			mViewHolder.tvSeeDetail = convertView.findViewById(R.id.tv_see_detail);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		Drawable drawable = null;
		if (position == selectedIndex) {
			drawable = mDrawable;
		}
		// Passing null for unselected rows also removes a check left on a recycled row view.
		mViewHolder.tvPrice.setCompoundDrawables(null, null, drawable, null);

		return convertView;
	}

	private static class ViewHolder {
		TextView tvName, tvPrice, tvSeeDetail;
	}

}
