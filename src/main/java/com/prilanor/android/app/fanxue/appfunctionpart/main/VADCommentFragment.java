/*
 * Loads the comments for one activity id and lists them as inflated rows inside a LinearLayout,
 * above which a header shows the comment count and an average star rating.
 * initViewsWhenOnCreateView starts the first request; its success callback refills commentList,
 * then builds the header and the rows. A tap on a row's like count posts a toggle, and on success
 * it updates that ProductComment and its TextView in place. OnLoadingBar shows the loading, empty
 * and retryable-error states.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.ProductComment;
import com.prilanor.android.app.fanxue.model.ProductCommentListModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.other.RatingLayout;
import com.prilanor.android.app.fanxue.widget.other.ShowFullSizeImagePW;

import java.util.ArrayList;
import java.util.HashMap;

public class VADCommentFragment extends BaseFragment {
	/**
	 * Read from the fragment arguments and sent as the "activity_id" request parameter.
	 */
	private String activity_id;
	private OnLoadingBar mOnLoadingBar=null;
	private int limitRatingBarHeight;
	/**
	 * Holds the last successful result. Its size decides whether a failed request shows the error
	 * view and whether the header is visible.
	 */
	private ArrayList<ProductComment> commentList = new ArrayList<ProductComment>();
	private LinearLayout comment_content;
	private LayoutInflater inflater;
	private View totalEvaluateHeadView;
	/**
	 * Stops updateTotalComment from rebuilding the header. Each successful response resets it to
	 * false so the header is recomputed for the new list.
	 */
	private boolean isSetUpHeadView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_vad_comment;
	}

	@Override
	public void initArgumentData(Bundle args) {
		activity_id = args.getString("activity_id");
	}

	@Override
	public void initViewsWhenOnCreateView(View view, LayoutInflater inflater) {
		mOnLoadingBar = view.findViewById(R.id.onLoadingBar);
		mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {

			@Override
			public void onRetry() {
				// Retry restarts the loading indicator and repeats the same request.
				mOnLoadingBar.startLoad();
				getCommentList();
			}
		});
		// Kept so that addContentView can inflate rows after the network callback returns.
		this.inflater = inflater;
		
		comment_content = view.findViewById(R.id.comment_content);
		Drawable drawable=mResources.getDrawable(R.drawable.ratting_start_progress);
		limitRatingBarHeight = drawable.getMinimumHeight();
		// The drawable is only measured, so its callback is detached here.
		drawable.setCallback(null);
		
		addTotalEvaluateHeadView(view,limitRatingBarHeight);
		
		mOnLoadingBar.startLoad();
		getCommentList();
	}

	private void addTotalEvaluateHeadView(View view, int limitRatingBarHeight) {
		totalEvaluateHeadView = view.findViewById(R.id.commend_head);
	}

	private void updateTotalComment(){
		// With no comments the header is hidden and its contents are left untouched.
		if(commentList.size() == 0){
			totalEvaluateHeadView.setVisibility(View.GONE);
		}else{
			totalEvaluateHeadView.setVisibility(View.VISIBLE);
			if(!isSetUpHeadView){
				TextView tv = totalEvaluateHeadView.findViewById(R.id.tv_total_comment_count);
				tv.setText(commentList.size()+mResources.getString(R.string.count_comment));
				int totalStar = 0;
				ProductComment mComment;
				for(int i=0;i<commentList.size();i++){
					mComment=commentList.get(i);
					// Stars of 6 or more count as 5, and values below 6 are added unchanged. For
					// example, stars 7, 4 and 3 add up to 12.
					totalStar += mComment.star<6?mComment.star:5;
				}
				RatingLayout ratingLayout = totalEvaluateHeadView.findViewById(R.id.rating_layout);
				ratingLayout.setButtonImg(R.drawable.ratting_start_background, R.drawable.ratting_start_progress);
				ratingLayout.isOnlyShowRating(true);

				// The average is truncated, shifted down by one and clamped to 0..4. For example,
				// stars 5, 4 and 4 give 13/3 = 4.33, which becomes 4, then 3. Any average of 1 or
				// less gives 0.
				int rating =(int) (totalStar*1.0f / commentList.size());
				
				rating--;
				rating = Math.max(0, rating);
				rating = Math.min(4, rating);
					
				ratingLayout.setRating(rating);
				
				isSetUpHeadView = true;
			}
		}
	}
	
	private void getCommentList() {
		StringBuilder sb = new StringBuilder("https://api.learnapp.example/").append("index.php/")
		.append("activity/show_evaluate");
		HashMap<String, String> param = new HashMap<String, String>();

		param.put("activity_id", activity_id);

		UserInfo userInfo = FXApplication.getInstance().getUserInfo();
		// user_id is sent only when a user is stored and has a non-empty id.
		if(userInfo!=null&&!TextUtils.isEmpty(userInfo.id)){
			param.put("user_id", userInfo.id);
		}
	
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param, ProductCommentListModel.class,
				new NetworkCallBack<ProductCommentListModel>() {

					@Override
					public void onSuccess(ProductCommentListModel t) {
						// The list is cleared before the check, so a null or empty result leaves
						// commentList empty and leads to the no-comment state below.
						commentList.clear();
						isSetUpHeadView = false;
						if (t.result != null && t.result.size() > 0) {
							commentList.addAll(t.result);
							// This call must follow addAll, because updateTotalComment counts and
							// averages commentList.
							updateTotalComment();
							addContentView(t.result);
						} 
						// With no comments, the loading bar shows the "no comment" text instead of
						// an error, and the header is hidden.
						if(commentList.size() == 0) {
							mOnLoadingBar.failedLoad(mResources.getString(R.string.no_comment));
							mOnLoadingBar.setBackgroundColor(getActivity().getResources().getColor(R.color.background));
							
							totalEvaluateHeadView.setVisibility(View.GONE);
						} else {
							mOnLoadingBar.stopLoadLoad();
						}
					}

					@Override
					public void onFailed(Object object) {
						// The retryable error appears only when nothing has been loaded yet;
						// otherwise the rows from the earlier load stay on screen.
						if (commentList.size() == 0) {
							mOnLoadingBar.errorLoadWithRetry(null);
						}
					}
				});

	}
	/**
	 * Repeats the request without restarting the loading indicator. A successful response replaces
	 * the header and the rows.
	 */
	public void refreshData(){
		getCommentList();
	}
	
	private void addContentView(ArrayList<ProductComment> commentList) {
		// Existing rows are removed so that a reload replaces them instead of appending.
		comment_content.removeAllViews();
		//赞没赞过，res是一样的，所以统一处理，避免循环产生对象
		Drawable drawableFavorNomal = getResources().getDrawable(R.drawable.icon_do_favor);
		Drawable drawableFavorCovered = getResources().getDrawable(R.drawable.icon_favored);
		// setCompoundDrawables draws a drawable at its own bounds, so the bounds must be set
		// before the shared drawables are used in the rows.
		drawableFavorNomal.setBounds(0, 0, drawableFavorNomal.getMinimumWidth(), drawableFavorNomal.getMinimumHeight());
		drawableFavorCovered.setBounds(0, 0, drawableFavorCovered.getMinimumWidth(), drawableFavorCovered.getMinimumHeight());
		for (int i = 0; i < commentList.size(); i++) {
			ProductComment mProductComment = commentList.get(i);
			View view = inflater.inflate(R.layout.adapter_item_for_vad_comment, null);
			ImageView ivAvatar = view.findViewById(R.id.iv_avatar);
			TextView tvContentShower = view.findViewById(R.id.tv_content_shower);
			TextView tvTimeShower = view.findViewById(R.id.tv_time_shower);
			TextView tvNameShower = view.findViewById(R.id.tv_name_shower);
			
			TextView tvZan = view.findViewById(R.id.tv_zan_shower);
			// is_evaluate of 1 selects the favored icon, and any other value selects the normal
			// one.
			Drawable drawable = mProductComment.is_evaluate == 1 ? drawableFavorCovered : drawableFavorNomal;
			tvZan.setCompoundDrawables(drawable, null, null, null);
			tvZan.setText(String.valueOf(mProductComment.praise));
			// The tag carries the comment so that ZanClickListener can recover it from the clicked
			// view.
			tvZan.setTag(mProductComment);
			tvZan.setOnClickListener(new ZanClickListener());
			
			GridView mGridView = view.findViewById(R.id.noScrollGridView);
			// Each row gets its own adapter for its own image list.
			ItemImageAdapter mImageAdapter = new ItemImageAdapter(getActivity());
			mGridView.setAdapter(mImageAdapter);
			
			tvContentShower.setText(mProductComment.content);
			String name;
			// An empty nickname falls back to a name derived from username by
			// AppUtils.phoneShow2NickName.
			if(TextUtils.isEmpty(mProductComment.nickname))
				name = AppUtils.phoneShow2NickName(mProductComment.username);
			else
				name=mProductComment.nickname;
			
			tvNameShower.setText(name);
			
			tvTimeShower.setText(mProductComment.evaluate_time);
			LoadImageUtil.getInstance().loadWebImage(mProductComment.face, ivAvatar, LoadImageUtil.getInstance().defaultAvatarOptions);
			
			// The image grid is hidden when img is null or empty.
			if (mProductComment.img != null && mProductComment.img.size() > 0) {
				mGridView.setVisibility(View.VISIBLE);
				mImageAdapter.refresh(mProductComment.img);
			}else{
				mGridView.setVisibility(View.GONE);
			}
			
			// The last row hides its divider.
			if(i == commentList.size()-1)
				view.findViewById(R.id.line).setVisibility(View.INVISIBLE);
			comment_content.addView(view);
		}
	}

	//点赞
	private void doCommentFavor(final ProductComment comment,final TextView tvZan){
		if(FXApplication.getInstance().checkLoginStatus(getActivity(), true)) {//需要弹出登录框
			// The request type is the opposite of the current state: is_evaluate 0 sends type 1,
			// and any other value sends type 0.
			final int type;
			if(comment.is_evaluate == 0)
				type = 1;
			else 
				type = 0;
		
			UserInfo user = FXApplication.getInstance().getUserInfo();
			String userID = user.id;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("user_id", userID);
			param.put("type", String.valueOf(type));
			param.put("u_type", "1");
			param.put("id", comment.id);
			
			StringBuilder url = new StringBuilder("https://api.learnapp.example/").append("index.php/")
					.append("hotmschool/praise");
			// The progress indicator stays up until one of the two callbacks dismisses it.
			showProgress(true);
			HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, BaseModel.class,
					new NetworkCallBack<BaseModel>() {

						@Override
						public void onSuccess(BaseModel t) {
							dismissProgress();
							// The count is adjusted locally instead of being read back, and it
							// never drops below 0. For example, praise 0 with type 0 gives -1,
							// which becomes 0.
							int priseCount = comment.praise;
							if(type == 0) {
								priseCount--;
							} else {
								priseCount++;
							}
							if(priseCount < 0) priseCount = 0;
							comment.praise = priseCount;
							comment.is_evaluate = (type == 1) ? 1 : 0;
							tvZan.setText(String.valueOf(comment.praise));
							if(comment.is_evaluate == 1) {
								// The intrinsic-bounds variant sizes the drawable itself, so no
								// setBounds is needed here.
								tvZan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favored, 0, 0, 0);
							} else {
								tvZan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_do_favor, 0, 0, 0);
							}
						}

						@Override
						public void onFailed(Object object) {
							dismissProgress();
							// A null failure object shows the network error toast; otherwise it is
							// read as a BaseModel and its error text is shown.
							if(object == null) {
								showNetWorkErrorToast();
							} else {
								BaseModel bm = (BaseModel) object;
								showToast(bm.error);
								// Status 6007 marks the comment as liked and shows the favored
								// icon, leaving the count unchanged.
								if(bm.status == 6007){
									comment.is_evaluate = 1;
									tvZan.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favored, 0, 0, 0);
								}
							}
						}
					});
		}
	}
	
	//响应点赞事件
	private class ZanClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The casts match how addContentView wires this listener: only on tvZan views tagged
			// with their ProductComment.
			TextView tvZan = (TextView) v;
			ProductComment comment = (ProductComment) v.getTag();
			doCommentFavor(comment,tvZan);
		}
		
	}
	
	//gridview 快捷适配器
	private static class ItemImageAdapter extends BaseAdapter implements OnClickListener {
		/**
		 * Null until refresh is called; getCount reports 0 while it is null.
		 */
		private ArrayList<String> list = null;
		private Context context;
		private int limitItemWidth;
		
		public ItemImageAdapter(Context context) {
			this.context = context;
			// Item side is the screen width minus 105dp, divided by 4. For example, 1080px with
			// 105dp at 315px gives 765/4 = 191.
			this.limitItemWidth = (AppUtils.getDeviceScreenWidth(context) - AppUtils.dp2px(context, 105.0f)) / 4;
		}
		
		public void refresh(ArrayList<String> list) {
			this.list = list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
			// Only newly inflated views get the square layout params and the click listener, and
			// recycled views keep both.
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.imageview, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(limitItemWidth, limitItemWidth);
				convertView.setLayoutParams(lp);
				convertView.setOnClickListener(this);
			}
			ImageView iv = (ImageView) convertView;
			// The position tag is reset on every bind so that a recycled view reports its current
			// item.
			convertView.setTag(position);
			LoadImageUtil.getInstance().loadWebImage(list.get(position), iv);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Opens the full-size viewer over the whole image list, starting at the tapped
			// position.
			ShowFullSizeImagePW.showFullSize(context, list, v, position);
		}		
	}
}
