/*
 * Lists product comments, each row showing an avatar, a display name, a time, a star rating, the
 * text and an optional grid of photos. Every row holds its own ItemImageAdapter, which is rebuilt
 * with that comment's image URLs on each bind. Tapping a photo opens the full-size viewer on the
 * whole image list of that comment at the tapped index.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.ProductComment;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.widget.other.ShowFullSizeImagePW;

import java.util.ArrayList;

public class VADCommentAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<ProductComment> commonList;
	private int limitRatingBarHeight;
	/**
	 * limitRatingBarHeight is forced onto every row's rating bar, and commonList must not be null
	 * because getCount reads its size directly.
	 */
	public VADCommentAdapter(Context context,int limitRatingBarHeight,ArrayList<ProductComment> commonList){
		this.context=context;
		this.commonList=commonList;
		this.limitRatingBarHeight=limitRatingBarHeight;
	}

	@Override
	public int getCount() {
		return commonList.size();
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
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_item_for_vad_comment, null);
			holder.ivAvatar=convertView.findViewById(R.id.iv_avatar);
			holder.tvContentShower=convertView.findViewById(R.id.tv_content_shower);
			holder.tvTimeShower=convertView.findViewById(R.id.tv_time_shower);
			holder.tvNameShower=convertView.findViewById(R.id.tv_name_shower);
			holder.rbEvaluation=convertView.findViewById(R.id.rb_evaluation);
			// The rating bar height is set once at inflation, since the value never changes for
			// this adapter.
			ViewGroup.LayoutParams lp=holder.rbEvaluation.getLayoutParams();
			lp.height=limitRatingBarHeight;
			holder.rbEvaluation.setLayoutParams(lp);
			holder.mGridView=convertView.findViewById(R.id.noScrollGridView);
			holder.mImageAdapter=new ItemImageAdapter(context);
			holder.mGridView.setAdapter(holder.mImageAdapter);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ProductComment mProductComment = commonList.get(position);
		holder.tvContentShower.setText(mProductComment.content);
		// Falls back to username when nickname is null or empty.
		String name = TextUtils.isEmpty(mProductComment.nickname) ? mProductComment.username : mProductComment.nickname;
		holder.tvNameShower.setText(name);
		holder.tvTimeShower.setText(mProductComment.evaluate_time);
		holder.rbEvaluation.setRating(mProductComment.star);
		LoadImageUtil.getInstance().loadWebImage(mProductComment.face, holder.ivAvatar);
		// With no images the grid is hidden and the nested adapter keeps its previous list, which
		// is not visible.
		if (mProductComment.img!=null&&mProductComment.img.size()>0) {
			holder.mGridView.setVisibility(View.VISIBLE);
			holder.mImageAdapter.refresh(mProductComment.img);
		} else {
			holder.mGridView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	private static class ViewHolder{
		ImageView ivAvatar;
		TextView tvNameShower;
		TextView tvContentShower;
		TextView tvTimeShower;
		RatingBar rbEvaluation;
		GridView mGridView;
		ItemImageAdapter mImageAdapter;
	}
	
	/**
	 * Square image cells for one comment's photo grid. A cell's click handler reads the position
	 * stored in its tag, so the index follows the current bind even after recycling.
	 */
	private static class ItemImageAdapter extends BaseAdapter implements View.OnClickListener{
		private Context context;
		private ArrayList<String> list=null;
		private int limitItemWidth;
		public ItemImageAdapter(Context context){
			this.context=context;
			// Cell side length: screen width minus dp2px(105), split among 4 columns with integer
			// division. Example: a 1080-pixel screen where dp2px returns 315 gives 765 / 4 = 191
			// pixels.
			limitItemWidth=(AppUtils.getDeviceScreenWidth(context)-AppUtils.dp2px(context, 21*5))/4;
		}
		
		public void refresh(ArrayList<String> list){
			this.list=list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list==null?0:list.size();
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
				convertView.setOnClickListener(this);
			}
			iv=(ImageView) convertView;
			// The tag is refreshed on every bind, while the listener is attached only once at
			// inflation.
			convertView.setTag(position);
			LoadImageUtil.getInstance().loadWebImage(list.get(position), iv);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position=(Integer) v.getTag();
			ShowFullSizeImagePW.showFullSize(context, list, v, position);
		}
	}
	
}
