/*
 * Lists course comments in a ListView, one recycled row each with avatar, name, text, time and
 * praise count, plus a praised or not-praised icon. When nickname is empty, the name comes from
 * AppUtils.phoneShow2NickName applied to username. getView stores the row position on the praise
 * view's tag, and onClick reads it back to send action 1 with that comment to the
 * ConnectWithAdapterIF listener.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.ClassListEvaluation;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.util.ArrayList;

/**
 * 课程评论列表适配器
 */

public class ClassCommentAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<ClassListEvaluation> list;
	/**
	 * Shared field overwritten on every getView call; it refers only to the row being bound at
	 * that moment.
	 */
	private ViewHolder holder = null;
	//未点赞
	private Drawable drawableFavorNomal;
	//已点赞
	private Drawable drawableFavorCovered;
	private ConnectWithAdapterIF mConnectWithAdapterIF;

	public void setConnectWithAdapterIF(ConnectWithAdapterIF mConnectWithAdapterIF){
		this.mConnectWithAdapterIF=mConnectWithAdapterIF;
	}
	public ClassCommentAdapter(Context context,
			ArrayList<ClassListEvaluation> list) {
		this.context = context;
		this.list = list;

		// Both icons are loaded once and given bounds here, because setCompoundDrawables draws
		// nothing for a drawable without bounds.
		drawableFavorNomal = context.getResources().getDrawable(R.drawable.icon_do_favor);
		drawableFavorCovered = context.getResources().getDrawable(R.drawable.icon_favored);
		drawableFavorNomal.setBounds(0, 0, drawableFavorNomal.getMinimumWidth(), drawableFavorNomal.getMinimumHeight());
		drawableFavorCovered.setBounds(0, 0, drawableFavorCovered.getMinimumWidth(), drawableFavorCovered.getMinimumHeight());
	}

	@Override
	public int getCount() {
		// The adapter keeps the caller's list as is, so a null list fails here.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_item_for_calss_comment, null);
			holder.ivAvatar = convertView
					.findViewById(R.id.class_avatar);
			holder.line = convertView.findViewById(R.id.line);
			holder.tvContentShower = convertView
					.findViewById(R.id.class_content_shower);
			holder.tvTimeShower = convertView
					.findViewById(R.id.class_time_shower);
			holder.tvNameShower = convertView
					.findViewById(R.id.class_name_shower);

			holder.tvFavorCount = convertView
					.findViewById(R.id.comment_favor_count);
			// The listener is attached once per inflated row; the tag set on every bind keeps the
			// index current when rows are recycled.
			holder.tvFavorCount.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassListEvaluation classListEvaluation = list.get(position);
		if (!TextUtils.isEmpty(classListEvaluation.nickname))
			holder.tvNameShower.setText(classListEvaluation.nickname);
		else
			holder.tvNameShower.setText(AppUtils.phoneShow2NickName(classListEvaluation.username));
		holder.tvContentShower.setText(classListEvaluation.evaluate_content);
		holder.tvTimeShower.setText(classListEvaluation.evaluate_time);
        holder.tvFavorCount.setText(classListEvaluation.praise);
		holder.tvFavorCount.setTag(position);

		// An is_evaluate of 1 shows the praised icon; any other value shows the normal one.
		holder.tvFavorCount.setCompoundDrawables(classListEvaluation.is_evaluate == 1 ? drawableFavorCovered : drawableFavorNomal, null, null, null);
		LoadImageUtil.getInstance().loadWebImage(classListEvaluation.face,
				holder.ivAvatar,LoadImageUtil.getInstance().defaultAvatarOptions);


		// The divider is hidden only under the last row; the else branch restores it when a
		// recycled last row is reused elsewhere.
		if (position == list.size() - 1) {
			holder.line.setVisibility(View.INVISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivAvatar;
		TextView tvContentShower;
		TextView tvNameShower;
		TextView tvTimeShower;
		TextView tvFavorCount;
		View line;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_favor_count:
			if (null != mConnectWithAdapterIF) {
				// The tag is the position written in getView, so this is the comment of the tapped
				// row.
				ClassListEvaluation classListEvaluation = list.get((Integer)v.getTag());
				mConnectWithAdapterIF.connectWithAdapter(1, classListEvaluation, null);
			}
			break;
		default:
			break;
		}
	}
}
