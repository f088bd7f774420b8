/*
 * Lists users as a square avatar with a name, in one of two modes fixed at construction: users who
 * succeeded (SuccessUser) or users who took part (InvolvedUser). Only the list for the chosen mode
 * is stored, and getCount and getView both branch on mIsSuccessUser to pick it. Each avatar is
 * sized from the width passed in, and a name falls back to a form built from the username when no
 * nickname is set.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.InvolvedUser;
import com.prilanor.android.app.fanxue.model.SuccessUser;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.util.List;

public class SuccessUserAdapter extends BaseAdapter {
    private boolean mIsSuccessUser;// true：已成功的用户，false：参与的用户
    private Context mContext;
    private List<SuccessUser> mSuccessUserListData;
    private List<InvolvedUser> mInvolvedListData;
    private int mWidth;
    private LayoutInflater inflater;

    public SuccessUserAdapter(Context context, boolean isSuccessUser, List<SuccessUser> successUserList,
                               List<InvolvedUser>  involvedList, int width) {
        mContext = context;
        mIsSuccessUser = isSuccessUser;
        // The list for the other mode stays null; every later read goes through the same flag, so
        // only the stored list is ever touched.
        if(mIsSuccessUser) {
            mSuccessUserListData = successUserList;
        }else{
            mInvolvedListData = involvedList;
        }
        // Used as both width and height of each avatar, in pixels.
        mWidth = width;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mIsSuccessUser?mSuccessUserListData.size():mInvolvedListData.size();
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated only when none is recycled; the holder in the tag caches the two
        // child lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_item_for_success_user, null);
            viewHolder.nameTv = convertView.findViewById(R.id.nameTv);
            viewHolder.avatarIv = convertView.findViewById(R.id.avatarIv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A fresh LayoutParams is built on every bind, so a recycled view that had the top margin
        // loses it when reused for a later position.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mWidth);
        // Positions 0 through 3, the first four items, get a 30 px top margin; setMargins takes
        // raw pixels.
        if (position <= 3  ) {
            params.setMargins(0, 30, 0, 0);
        }
        viewHolder.avatarIv.setLayoutParams(params);

        if(mIsSuccessUser) {
            SuccessUser successUser = mSuccessUserListData.get(position);
            // A null or empty nickname falls back to AppUtils.phoneShow2NickName applied to the
            // username.
            if(!TextUtils.isEmpty(successUser.getNickname())){
                viewHolder.nameTv.setText(successUser.getNickname());
            }else {
                viewHolder.nameTv.setText(AppUtils.phoneShow2NickName(successUser.getUsername()));
            }
            // The default avatar options are passed so loading uses the shared avatar settings.
            LoadImageUtil.getInstance().loadWebImage(successUser.getFace(), viewHolder.avatarIv, LoadImageUtil.getInstance().defaultAvatarOptions);
        }else {
            InvolvedUser involvedUser = mInvolvedListData.get(position);
            if(!TextUtils.isEmpty(involvedUser.getNickname())){
                viewHolder.nameTv.setText(involvedUser.getNickname());
            }else {
                viewHolder.nameTv.setText(AppUtils.phoneShow2NickName(involvedUser.getUsername()));
            }
            LoadImageUtil.getInstance().loadWebImage(involvedUser.getFace(), viewHolder.avatarIv, LoadImageUtil.getInstance().defaultAvatarOptions);
        }
        return  convertView;
    }


    private class ViewHolder {
        TextView  nameTv;
        ImageView avatarIv;
    }
}
