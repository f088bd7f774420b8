/*
 * Shows a grid of local image paths as square cells, where a null entry stands for an add-photo
 * cell instead of a picture. Cell size is fixed once in the constructor. Each bind stores the
 * position in the tags of both images, so the shared click handler can report deletes and add
 * requests through ConnectWithAdapterIF.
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
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.util.ArrayList;

public class MarkWithPhotosAdapter extends BaseAdapter implements View.OnClickListener{
	private ArrayList<String> list = null;
	private int limitItemWidth ;
	private Context context;
	private ConnectWithAdapterIF mConnectWithAdapterIF;
	public MarkWithPhotosAdapter(Context context, ArrayList<String> list, ConnectWithAdapterIF mConnectWithAdapterIF) {
		this.context = context;
		this.list = list;
		this.mConnectWithAdapterIF = mConnectWithAdapterIF;
		// Fits five cells per row after taking dp2px(60) off the screen width. With a 1080 px
		// screen and 180 px removed, each cell is (1080 - 180) / 5 = 180 px square.
		limitItemWidth = (AppUtils.getDeviceScreenWidth(context) - AppUtils.dp2px(context, 60)) / 5;
	}

	@Override
	public int getCount() {
		return list == null ? 0 :list.size();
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
		if(convertView == null){
			// The size is applied only when the cell is inflated; recycled views keep it because
			// limitItemWidth never changes.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_for_mark_photos, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(limitItemWidth, limitItemWidth);
			convertView.setLayoutParams(lp);
		}
		ImageView ivPic = convertView.findViewById(R.id.iv_pic);
		ImageView ivDelete = convertView.findViewById(R.id.iv_delete);
		// Tags are rewritten on every bind because a recycled view may have shown another
		// position, and onClick reads the position back from them.
		ivDelete.setTag(position);
		ivPic.setTag(position);
		ivDelete.setOnClickListener(this);
		ivPic.setOnClickListener(this);
		String url = list.get(position);
		// A null path hides the delete icon and shows the add drawable, so that cell can only be
		// tapped, not deleted.
		if(url != null){
			ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivDelete.setVisibility(View.VISIBLE);
			LoadImageUtil.getInstance().loadLocalImage(url, ivPic);
		}else{
			ivPic.setScaleType(ImageView.ScaleType.FIT_XY);
			ivDelete.setVisibility(View.GONE);
			LoadImageUtil.getInstance().loadDrawableImage(R.drawable.icon_image_add, ivPic, LoadImageUtil.getInstance().defaultAddPhotoOptions);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pic:
			// Taps on a real picture do nothing; only the null add cell sends code 2.
			int posi = (Integer)v.getTag();
			String  imgPath = list.get(posi);
			if(imgPath == null){
				if(mConnectWithAdapterIF != null){
					mConnectWithAdapterIF.connectWithAdapter(2, null, null);
				}
			}
			break;
		case R.id.iv_delete:
			if(mConnectWithAdapterIF != null){
				// Code 1 carries the tapped position as an Integer.
				mConnectWithAdapterIF.connectWithAdapter(1, ((Integer)v.getTag()), null);
			}
			break;

		default:
			break;
		}
	}

}
