/*
 * Shows a grid of square web images and opens the full-size viewer on the tapped one. Each cell is
 * half the screen width minus a small gap, and its tag holds its position so onClick can pass the
 * right index along with the whole list.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.widget.other.ShowFullSizeImagePW;

import java.util.ArrayList;

public class VADPhotoAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private int limitItemWidth;
	private ArrayList<String> imageList;
	public VADPhotoAdapter(Context context,ArrayList<String> imageList){
		this.context=context;
		this.imageList=imageList;
		// Example: a 1080-pixel screen where dp2px(5) returns 15 gives (1080 - 15) / 2 = 532
		// pixels per cell after integer division.
		limitItemWidth=(AppUtils.getDeviceScreenWidth(context)-AppUtils.dp2px(context, 5))/2;
	}
	
	@Override
	public int getCount() {
		// imageList must not be null; its size is read directly.
		return imageList.size();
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
		ImageView iv;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.imageview, null);
			AbsListView.LayoutParams lp=new AbsListView.LayoutParams(limitItemWidth, limitItemWidth);
			convertView.setLayoutParams(lp);
		}
		iv=(ImageView) convertView;
		iv.setOnClickListener(this);
		// The tag is set on every bind so a recycled cell reports its current position when
		// tapped.
		iv.setTag(position);
		LoadImageUtil.getInstance().loadWebImage(imageList.get(position), iv);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position=(Integer) v.getTag();
		ShowFullSizeImagePW.showFullSize(context, imageList, v, position);
	}

}
