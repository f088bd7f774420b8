/*
 * Binds Product entries to list rows that show name, a time range, address, an optional distance,
 * price and a thumbnail whose height follows the downloaded image's aspect ratio. Rows are
 * recycled through a ViewHolder kept in each view's tag. setData swaps the whole list and asks the
 * list to redraw.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MyCollectionAdapter extends BaseAdapter {
	private Context context;
	private String addressTag = null;
	private ArrayList<Product> productList ;
	private LayoutInflater inflater;
	public MyCollectionAdapter(Context context,ArrayList<Product> productList) {
		this.context = context;
		this.productList = productList;
		addressTag = context.getResources().getString(R.string.address_with_mh);
		inflater = LayoutInflater.from(context);
	}
	public void setData(ArrayList<Product> productList) {
		this.productList = productList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return productList == null ? 0 : productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder{
		ImageView ivPic;
		View line;
		TextView tvTypeShower;
		TextView tvNameShower;
		TextView tvPriceShower;
		TextView tvTimeShower;
		TextView tvAddressShower;
		TextView tvDistanceShower;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_item_for_my_collection, null);
			holder = new ViewHolder();
			holder.ivPic = convertView.findViewById(R.id.iv_pic);
			holder.line = convertView.findViewById(R.id.line);
			holder.tvTypeShower = convertView.findViewById(R.id.tv_type_shower);
			holder.tvNameShower = convertView.findViewById(R.id.tv_name_shower);
			holder.tvPriceShower = convertView.findViewById(R.id.tv_price_shower);
			holder.tvTimeShower = convertView.findViewById(R.id.tv_time_shower);
			holder.tvAddressShower = convertView.findViewById(R.id.tv_address_shower);
			holder.tvDistanceShower = convertView.findViewById(R.id.tv_distance_shower);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Every field below is set on each bind, including visibility on both branches, so a
		// recycled row never keeps the previous product's state.
		final Product product = productList.get(position);
		holder.tvNameShower.setText(product.name);
		// A start_date longer than 7 characters shows a formatted range built from start_date and
		// end_date. Otherwise the row falls back to start_time and end_time, and is hidden when
		// both are the string "0".
		if(product.start_date != null && product.start_date.length()>7){
			holder.tvTimeShower.setVisibility(View.VISIBLE);
			holder.tvTimeShower.setText(DateFormateUtils.ymdformat2YMD(product.start_date)+"-"+DateFormateUtils.ymdformat2YMD(product.end_date));
		}else{
			if("0".equals(product.start_time) && "0".equals(product.end_time)){
				holder.tvTimeShower.setVisibility(View.GONE);
			}else{
				holder.tvTimeShower.setVisibility(View.VISIBLE);
				holder.tvTimeShower.setText(DateFormateUtils.HMSformat2HM(product.start_time)+"-"+DateFormateUtils.HMSformat2HM(product.end_time));
			}
		}
		holder.tvAddressShower.setText(product.address);
		// Only a null distance hides the field; an empty string is still shown.
		if(product.distance == null){
			holder.tvDistanceShower.setVisibility(View.GONE);
		}else{
			holder.tvDistanceShower.setVisibility(View.VISIBLE);
			holder.tvDistanceShower.setText(product.distance);
		}
		// An empty or null ticket_price is shown as ￥0.
		String price = TextUtils.isEmpty(product.ticket_price) ? "0" : product.ticket_price;
		holder.tvPriceShower.setText("￥"+price);
		// The listener acts only on completion; failed or cancelled loads leave the view's size
		// unchanged.
		LoadImageUtil.getInstance().loadWebImageWithListener(product.thumb_images, holder.ivPic, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				// Takes height over width of the loaded bitmap and applies it to the view's
				// current width. A 400 by 300 bitmap gives a scale of 0.75, so a 200 px wide view
				// becomes 150 px tall.
				float scale = (height*1.0f)/(width*1.0f);
				ViewGroup.LayoutParams lp = AppUtils.getLayoutParams(view);
				lp.height = (int)(lp.width * scale);
				view.setLayoutParams(lp);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}});
		// On the last row the divider is INVISIBLE rather than GONE, so it still takes its space
		// and the row height stays the same.
		if(position == productList.size() - 1){
			holder.line.setVisibility(View.INVISIBLE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
