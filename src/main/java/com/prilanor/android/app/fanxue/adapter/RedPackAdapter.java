/*
 * Feeds a list of red-pack entries (HBModel) into a list view, one row per entry with a banner
 * image, title, subtitle, join count, a countdown and a status hint. Callers push data through
 * reFreshData, which swaps the list, resets the one-shot scroll flag and redraws. getView then
 * binds each row and hands the timing part to redPackType, which drives the row's CutDownView and
 * hint text. The first banner image to finish loading after a refresh posts a Scroll2Top event on
 * the default EventBus, and isSend keeps that to once per refresh.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.eventbus.Scroll2Top;
import com.prilanor.android.app.fanxue.model.HBModel;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.CutDownView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RedPackAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount returns 0 before the first refresh; reFreshData then
     * keeps the caller's list object itself.
     */
    private List<HBModel> listDatas = new ArrayList<HBModel>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Read and set by every row's image listener: false means Scroll2Top has not yet been posted
     * since the last refresh.
     */
    private boolean isSend;
    /**
     * When false, the first row hides its divider line; it is replaced on each refresh.
     */
    private boolean isTicketHaveData;
    private int  width;
    private int height;

    public RedPackAdapter(Context mContext) {
        this.context = mContext;
        inflater = LayoutInflater.from(context);
        isSend = false;
        width = AppUtils.getDeviceScreenWidth(mContext);
        // Banner height is the screen width divided by 2.5 and truncated, e.g. a 1080 px wide
        // screen gives a 432 px tall banner.
        height = (int) (AppUtils.getDeviceScreenWidth(mContext) / 2.5f);
    }

    /**
     * Resetting isSend here lets the next completed image load post Scroll2Top again for the new
     * data.
     */
    public void reFreshData(List<HBModel> listHB, boolean isTicketHaveData) {
        this.listDatas = listHB;
        isSend = false;
        this.isTicketHaveData = isTicketHaveData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they do not follow an entry across refreshes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated only when the list has none to recycle; the holder stored in the tag
        // lets recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_item_for_red_pack, null);
            holder.line = convertView.findViewById(R.id.line);
            holder.name_tv = convertView.findViewById(R.id.tv_hb_name);
            holder.price_tv = convertView.findViewById(R.id.tv_hb_price);
            holder.time_cutDownView = convertView.findViewById(R.id.hb_CutDownView);
            holder.num_count_tv = convertView.findViewById(R.id.tv_hb_member_count);
            holder.rush_tv = convertView.findViewById(R.id.tv_rush_hb);
            holder.pic  = convertView.findViewById(R.id.iv_grap_hb_pic);
            holder.iv_layout = convertView.findViewById(R.id.red_pack_iv_layout);
            holder.time_layout = convertView.findViewById(R.id.time_layout);
            // The banner size is applied once at inflation, since width and height do not change
            // after construction.
            ViewGroup.LayoutParams params = holder.iv_layout.getLayoutParams();
            params.height = height;
            params.width = width;
            holder.iv_layout.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HBModel hbModel = listDatas.get(position);
        holder.name_tv.setText(hbModel.title);
        holder.price_tv.setText(hbModel.rep_title);
        holder.num_count_tv.setText(hbModel.join_num + context.getString(R.string.part_int_member_tag));
        // Rows are recycled, so the status hint and countdown are rebound for every position, not
        // just on inflation.
        redPackType(hbModel, holder.time_cutDownView, holder.rush_tv, holder.time_layout);
        LoadImageUtil.getInstance().loadWebImageWithListener(hbModel.img, holder.pic, new ImageLoadingListener() {
            @Override public void onLoadingStarted(String imageUri, View view) {

            }

            @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            // Only the first successful load after a refresh posts Scroll2Top; later loads,
            // including rows scrolled in afterwards, see isSend true and do nothing.
            @Override public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if(!isSend){
                    EventBus.getDefault().post(new Scroll2Top());
                    LogUtil.printLogI("ticket发送消息...");
                    isSend = true;
                }

            }

            @Override public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The divider is hidden only on row 0 and only when isTicketHaveData is false; the else
        // branch restores it because a recycled view may still be hidden.
        if(!isTicketHaveData && position ==0){
            holder.line.setVisibility(View.INVISIBLE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        View   line;
        TextView name_tv;
        TextView price_tv;
        CutDownView time_cutDownView;
        TextView num_count_tv;
        TextView rush_tv;
        ImageView pic;
        RelativeLayout iv_layout;
        LinearLayout time_layout;
    }

    /**
     * 红包状态、倒计时
     **/
    private void redPackType(final HBModel hbModel, CutDownView mCutDownView, final TextView tvHBStatusHint, View view) {
        // Both views are made visible on every call because the row may be a recycled one.
        mCutDownView.setVisibility(View.VISIBLE);
        tvHBStatusHint.setVisibility(View.VISIBLE);
        long beginTime = hbModel.begin_time;
        long endTime = hbModel.end_time;
        // Times are treated as epoch seconds, so the clock in milliseconds is divided by 1000
        // before comparing.
        long currentTime = System.currentTimeMillis() / 1000;
        // A pack counts as expired when it has no begin time or ends within 15 seconds: with now =
        // 1000 and end_time = 1012 the gap of 12 is at most 15, so the countdown is zeroed and the
        // hint reads out of date.
        if (beginTime <= 0 || (endTime - currentTime <= 15)) {
            mCutDownView.initTime(0, 0);
            tvHBStatusHint.setText(R.string.out_of_date);
        } else {
            // The listener is attached before startCutDown so the hint follows each phase: before
            // the start, type 1 shows the take-part text and other types the not-yet text; while
            // running it shows the raise text; at the end it returns to out of date.
            mCutDownView.setTimeCutDownIF(new CutDownView.TimeCutDownIF() {
                @Override
                public void startTimesStart() {
                    if (hbModel.type == 1) {
                        tvHBStatusHint.setText(R.string.take_part_in);
                    } else {
                        tvHBStatusHint.setText(R.string.not_in_date);
                    }
                }
                @Override
                public void startTimesEnd() {
                }
                @Override
                public void endTimesStart() {
                    tvHBStatusHint.setText(R.string.red_raise_now);
                }
                @Override
                public void endTimesEnd() {
                    tvHBStatusHint.setText(R.string.out_of_date);
                }
            });
            mCutDownView.startCutDown(beginTime, endTime);
        }
    }
}
