/*
 * Lists crowd supporters, each row showing a sequence number padded to three digits, an avatar and
 * a sentence naming the supporter and the amount given. getView builds that sentence from string
 * resources plus the model's name and money, then colours the span from the currency sign to the
 * end in orange.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.CrowdUserModel;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.util.List;

public class SupporterNameAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CrowdUserModel> mCrowdUserList;

    public SupporterNameAdapter(Context context, List<CrowdUserModel> listData) {
        this.context = context;
        mCrowdUserList = listData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        if (mCrowdUserList == null || mCrowdUserList.size() == 0) {
            return 0;
        } else {
            return mCrowdUserList.size();
        }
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
        // Views are inflated only when none is recycled; the holder in the tag caches the three
        // child lookups.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_item_for_supporter, null);
            viewHolder.num = convertView.findViewById(R.id.num);
            viewHolder.name = convertView.findViewById(R.id.supporter_name);
            viewHolder.iv = convertView.findViewById(R.id.avatar_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 序号补零到三位
        if(position < 9){
            viewHolder.num.setText("00"+(position +1));
        }else if(position < 99){
            viewHolder.num.setText("0"+ (position+1));
        }else{
            viewHolder.num.setText(String.valueOf(position + 1));
        }
        CrowdUserModel supportBean = mCrowdUserList.get(position);
        LoadImageUtil.getInstance().loadWebImage(supportBean.face, viewHolder.iv, LoadImageUtil.getInstance().defaultAvatarOptions);
        String name = supportBean.nickname;
        // Falls back to the username when the nickname is null or empty.
        if(TextUtils.isEmpty(name)) name = supportBean.username;
        StringBuilder stringBuilder = new StringBuilder(context.getResources().getString(R.string.friend));
        // The built text is the friend label, a space, the name, a space, the help label, the
        // currency sign, then the money value with no gap before it.
        stringBuilder.append(" ").append(name).append(" ").append(context.getResources().getString(R.string.help_save)).append(context.getResources().getString(R.string.tag_yuan_sign)).append(supportBean.money);
        String str = stringBuilder.toString();
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_orange));
        // The orange span runs from the first ￥ character to the end of the text, covering the
        // amount; a ￥ inside the name would move the start of the span earlier.
        spannableBuilder.setSpan(colorSpan, str.indexOf("￥"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.name.setText(spannableBuilder);
        return convertView;
    }

    private class ViewHolder {
        TextView  name;
        TextView  num;
        ImageView iv;
    }
}
