/*
 * Binds each Subject in the held list to a row showing its picture, name and price. Rows are
 * reused through a ViewHolder stored as the view's tag, and the picture is loaded by LoadImageUtil
 * from sales_images on every bind.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.Subject;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.util.ArrayList;

/**
 * 专题活动列表适配器
 */
public class SubjectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Subject> list;

	public SubjectAdapter(Context context, ArrayList<Subject> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up its three views once and tags itself with the holder; a reused row
		// reads the holder back from its tag, so nothing else may overwrite that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_subject, null);
			holder = new ViewHolder();
			holder.ivPic = convertView.findViewById(R.id.iv_pic);
			holder.tvName = convertView.findViewById(R.id.tv_name_shower);
			holder.tvPrice = convertView.findViewById(R.id.tv_price_shower);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subject subject = list.get(position);
		holder.tvName.setText(subject.name);
		// An empty or null price shows as 0 after the currency sign, so the sign never appears
		// alone.
		holder.tvPrice.setText("\uffe5" + (TextUtils.isEmpty(subject.price) ? "0" : subject.price));
		LoadImageUtil.getInstance().loadWebImage(subject.sales_images, holder.ivPic);
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivPic;
		TextView tvName;
		TextView tvPrice;
	}
}
