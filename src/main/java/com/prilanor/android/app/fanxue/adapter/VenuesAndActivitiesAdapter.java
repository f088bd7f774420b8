/*
 * Binds a list of Product records to ListView rows, recycling row views through a ViewHolder kept
 * as each row's tag. getView fills in the name, a date or time range, tag, address, distance and
 * price. It then switches types 7 and 8 to a hit-count layout and starts an image load whose
 * callback resizes the picture view to the bitmap's aspect ratio. setData swaps the backing list
 * and triggers a redraw, and a null list is shown as empty.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class VenuesAndActivitiesAdapter extends BaseAdapter {
	private Context context;
	/**
	 * May be null; getCount then reports zero rows, so getView is not asked for any item.
	 */
	private ArrayList<Product> productList;
	private LayoutInflater inflater;
	private String addressTag = null;
	public VenuesAndActivitiesAdapter(Context context,
			ArrayList<Product> productList) {
		this.context = context;
		this.productList = productList;
		addressTag=context.getResources().getString(R.string.address_with_mh);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference without copying, so the caller's list is the one every later
	 * getView call reads.
	 */
	public void setData(ArrayList<Product> data) {
		this.productList = data;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh inflate looks up child views; recycled rows reuse the holder saved in their
		// tag. Every branch below therefore sets each view's visibility explicitly, or a recycled
		// row would keep the previous item's state.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adapter_item_for_other_activity, null);
			holder = new ViewHolder();
			holder.line=convertView.findViewById(R.id.line);
			holder.ivPic = convertView.findViewById(R.id.iv_pic);
			holder.tvTypeShower = convertView
					.findViewById(R.id.tv_type_shower);
			holder.tvNameShower = convertView
					.findViewById(R.id.tv_name_shower);
			holder.tvPriceShower = convertView
					.findViewById(R.id.tv_price_shower);
			holder.tvTimeShower = convertView
					.findViewById(R.id.tv_time_shower);
			holder.tvAddressShower = convertView
					.findViewById(R.id.tv_address_shower);
			holder.tvDistanceShower = convertView
					.findViewById(R.id.tv_distance_shower);
			holder.bottom=convertView.findViewById(R.id.bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product productModel = productList.get(position);
		holder.tvNameShower.setText(productModel.name);
		
		// There are three cases. A start_date longer than seven characters shows a date range;
		// start and end times both equal to "0" hide the line; anything else shows an hour-minute
		// range built from the two times.
		if (productModel.start_date!=null&&productModel.start_date.length()>7) {
			holder.tvTimeShower.setVisibility(View.VISIBLE);
			holder.tvTimeShower.setText(DateFormateUtils.ymdformat2YMD(productModel.start_date)+"-"+DateFormateUtils.ymdformat2YMD(productModel.end_date));	
		}else if("0".equals(productModel.start_time)&&"0".equals(productModel.end_time)){
			holder.tvTimeShower.setVisibility(View.GONE);
		}else{
			holder.tvTimeShower.setVisibility(View.VISIBLE);
			holder.tvTimeShower.setText(DateFormateUtils.HMSformat2HM(productModel.start_time)+"-"+DateFormateUtils.HMSformat2HM(productModel.end_time));	
		}
		if(!TextUtils.isEmpty(productModel.tag)){
			holder.tvTypeShower.setText(productModel.tag);
			holder.tvTypeShower.setVisibility(View.VISIBLE);
		}
		else{
			holder.tvTypeShower.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(productModel.address)) {
			holder.tvAddressShower.setVisibility(View.VISIBLE);
			holder.tvAddressShower.setText(productModel.address);
		}else{
			holder.tvAddressShower.setVisibility(View.GONE);
		}
		if (productModel.distance==null) {
			holder.tvDistanceShower.setVisibility(View.GONE);
		}else{
			holder.tvDistanceShower.setVisibility(View.VISIBLE);
			holder.tvDistanceShower.setText(productModel.distance);
		}
		
		// Types 7 and 8 override the visibility set above: time and address are hidden, the
		// distance view shows the hit count followed by a label, and the bottom block is pushed
		// down 20dp.
		if(Integer.valueOf(productModel.type)==7||Integer.valueOf(productModel.type)==8){
			holder.tvTimeShower.setVisibility(View.GONE);
			holder.tvAddressShower.setVisibility(View.GONE);
			holder.tvDistanceShower.setText(productModel.hits+context.getResources().getString(R.string.tag_favor_member));
			holder.tvDistanceShower.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)holder.bottom.getLayoutParams();
			params.setMargins(0, AppUtils.dp2px(context, 20), 0, 0);
			holder.bottom.setLayoutParams(params);
		}else{
			((RelativeLayout.LayoutParams)holder.bottom.getLayoutParams()).topMargin = 0;
		}
		String price;
		// An empty or null ticket price is shown as 0, so the price view is never blank.
		if(TextUtils.isEmpty(productModel.ticket_price)){
			price = "0";
		}
		else
			price = productModel.ticket_price;
		// Prefixes the price with a fullwidth currency sign.
		holder.tvPriceShower.setText("\uffe5"+price);
		LoadImageUtil.getInstance().loadWebImageWithListener(productModel.thumb_images, holder.ivPic, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// A product without a picture completes with no bitmap and keeps the row's size.
				if (loadedImage == null)
					return;
				// Keep the image's aspect ratio at the current width
				int width=loadedImage.getWidth();
				int height=loadedImage.getHeight();
				// Height over width: a 400x300 bitmap gives 0.75, so a view 200 px wide becomes
				// 150 px tall.
				float scale=(1.0f*height)/(1f*width);
				ViewGroup.LayoutParams layoutParams = AppUtils.getLayoutParams(view);
				layoutParams.height=(int)(layoutParams.width*scale);
				view.setLayoutParams(layoutParams);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		// The last row hides its divider with INVISIBLE rather than GONE, so its height matches
		// the other rows.
		if(position==productList.size()-1){
			holder.line.setVisibility(View.INVISIBLE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so that getView does not search the view tree
	 * again when the row is recycled.
	 */
	private static class ViewHolder {
		ImageView ivPic;
		TextView tvTypeShower;
		TextView tvNameShower;
		TextView tvPriceShower;
		TextView tvAddressShower;
		TextView tvTimeShower;
		TextView tvDistanceShower;
		LinearLayout bottom;
		View line;
	}

}
