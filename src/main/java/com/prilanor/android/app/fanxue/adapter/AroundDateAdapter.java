/*
 * Pages through a fixed list of dates in a ViewPager, inflating one view per entry that shows the
 * date text after its first dot and the weekday. The page at position 100 is given orange text,
 * but only the first time that page is built.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.AroundSelectDateModel;

import java.util.List;

public class AroundDateAdapter extends PagerAdapter {

	private Context context;
	private List<AroundSelectDateModel> listDate;
	private LayoutInflater inflater;
	
	public AroundDateAdapter(Context context, List<AroundSelectDateModel> listDate) {
		this.context = context;
		this.listDate = listDate;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return listDate == null || listDate.size() == 0 ? 0 : listDate.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	/**
	 * Cleared after position 100 is first built, so if the pager destroys and recreates that page
	 * it comes back in the default color.
	 */
	private boolean isFirst = true;
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.adapter_item_for_around_date, null);
		view.setId(position);
		AroundSelectDateModel date = listDate.get(position);
		TextView tvDate = view.findViewById(R.id.date_tv);
		// Example: "a.b.c" shows "b.c"; with no dot indexOf gives -1, so the whole string is
		// shown.
		tvDate.setText(date.date.substring(date.date.indexOf(".")+1));
		TextView tvWeek = view.findViewById(R.id.week_tv);
		tvWeek.setText(date.week);
		if (isFirst && position == 100) {
			tvDate.setTextColor(context.getResources().getColor(R.color.text_orange));
			tvWeek.setTextColor(context.getResources().getColor(R.color.text_orange));
			isFirst = false;
		}
		
		container.addView(view);
		return view;
	}

}
