/*
 * Feeds ticket-grab entries (GrapTicketModel) into a list view, one row per entry with a banner
 * image, name, discounted price, struck-through original price, take count, a countdown and a
 * status hint. reFreshData swaps the list, resets the one-shot scroll flag and redraws; getView
 * binds each row and passes timing to ticketType. ticketType parses the string start and end times
 * and either marks the row expired or starts the row's CutDownView with a listener that updates
 * the hint. The first banner load to complete after a refresh posts Scroll2Top on the default
 * EventBus, guarded by isSend.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.eventbus.Scroll2Top;
import com.prilanor.android.app.fanxue.model.GrapTicketModel;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.CutDownView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends BaseAdapter {

    /**
     * Empty until the first refresh, so getCount returns 0; reFreshData then keeps the caller's
     * list object itself.
     */
    private List<GrapTicketModel> listDatas = new ArrayList<GrapTicketModel>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by all rows' image listeners; true once Scroll2Top has been posted since the last
     * refresh.
     */
    private boolean isSend;
    private int  width;
    private int height;

    public TicketAdapter(Context mContext) {
        this.context = mContext;
        inflater = LayoutInflater.from(context);
        isSend = false;
        width = AppUtils.getDeviceScreenWidth(mContext);
        // Banner height is the screen width over 2.5, truncated: a 720 px wide screen gives 288
        // px.
        height = (int) (AppUtils.getDeviceScreenWidth(mContext) / 2.5f);
    }

    public void reFreshData(List<GrapTicketModel> listTicket) {
        this.listDatas = listTicket;
        // Clearing isSend lets the next completed banner load post Scroll2Top again for the new
        // list.
        isSend = false;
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
        // Ids are row positions, so they do not follow an entry across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Inflate only when nothing is recycled; the holder in the tag saves repeated lookups, and
        // the banner size is set once here because width and height never change.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_item_for_ticket, null);
            holder.line = convertView.findViewById(R.id.line);
            holder.name_tv = convertView.findViewById(R.id.tv_name);
            holder.price_tv = convertView.findViewById(R.id.tv_price_discount);
            holder.origin_price_tv = convertView.findViewById(R.id.tv_price_origin);
            holder.time_cutDownView = convertView.findViewById(R.id.cutDownView);
            holder.num_count_tv = convertView.findViewById(R.id.tv_member_count);
            holder.rush_tv = convertView.findViewById(R.id.tv_rush_ticket);
            holder.pic  = convertView.findViewById(R.id.iv_grap_ticket_pic);
            holder.iv_layout = convertView.findViewById(R.id.ticket_iv_layout);
            ViewGroup.LayoutParams params = holder.iv_layout.getLayoutParams();
            params.height = height;
            params.width = width;
            holder.iv_layout.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GrapTicketModel ticketModel = listDatas.get(position);
        holder.name_tv.setText(ticketModel.name);
        // A missing discounted price shows as the currency sign followed by 0.
        if( ticketModel.cx_price_txt == null){
            holder.price_tv.setText(context.getResources().getString(R.string.tag_yuan_sign)+"0");
        }else{
            holder.price_tv.setText(context.getResources().getString(R.string.tag_yuan_sign)+ticketModel.cx_price_txt);
        }
        // The original price is shown only when present and not the string "0"; otherwise its text
        // is cleared so a recycled row shows no old price.
        if(ticketModel.price_txt != null && ! "0".equals(ticketModel.price_txt)){
            // setFlags replaces the paint's whole flag set with strike-through alone, which is why
            // anti-aliasing is switched back on right after.
            holder.origin_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //删除线
            holder.origin_price_tv.getPaint().setAntiAlias(true);//抗锯齿
            holder.origin_price_tv.setText(context.getResources().getString(R.string.tag_yuan_sign) + ticketModel.price_txt);
        } else {
            holder.origin_price_tv.setText("");
        }

        holder.num_count_tv.setText(ticketModel.get_num + context.getString(R.string.part_int_member_tag));
        // Rows are recycled, so the countdown and hint are rebound on every call.
        ticketType(ticketModel, holder.time_cutDownView, holder.rush_tv);
        LoadImageUtil.getInstance().loadWebImageWithListener(ticketModel.img, holder.pic, new ImageLoadingListener() {
            @Override public void onLoadingStarted(String imageUri, View view) {

            }

            @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            // Only the first successful load after a refresh posts Scroll2Top; every later load
            // sees isSend true and does nothing.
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

        // Only the last row hides its divider; the else branch restores it on recycled views.
        if(position == (listDatas.size() - 1)) {
            holder.line.setVisibility(View.INVISIBLE);
        }else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 控制抢票状态，倒计时
     **/
    private void ticketType(GrapTicketModel ticketModel, CutDownView mCutDownView, final TextView tvRushStatusHint) {
        // Both default to 0 so any parse failure ends in the expired branch: if start_time fails,
        // end_time is never parsed, and if only end_time fails, endTime stays 0.
        long beginTime = 0;
        long endTime = 0;
        try {
            beginTime = Long.parseLong(ticketModel.start_time);
            endTime = Long.parseLong(ticketModel.end_time);
        }catch (Exception e){
            // 时间无法解析时按已过期处理
        }
        // Times are epoch seconds, so the clock in milliseconds is divided by 1000 before
        // comparing.
        long currentTime = System.currentTimeMillis() / 1000;
        // The test is on the end time only: with end = now + 15 the gap is 15, so the row is
        // expired, while end = now + 16 still starts the countdown.
        if (endTime <= 0 || (endTime - currentTime <= 15)) {
            tvRushStatusHint.setText(R.string.out_of_date);
            mCutDownView.initTime(0, 0);
        } else {
            // The listener is set before startCutDown; before the start the hint shows the not-yet
            // text, during the running phase the grab-now text, and at the end out of date, while
            // startTimesEnd leaves it unchanged.
            mCutDownView.setTimeCutDownIF(new CutDownView.TimeCutDownIF() {
                @Override public void startTimesStart() {
                    tvRushStatusHint.setText(R.string.not_in_date);
                }

                @Override public void startTimesEnd() {

                }

                @Override public void endTimesStart() {
                    tvRushStatusHint.setText(R.string.grap_hb_right_now);
                }

                @Override public void endTimesEnd() {
                    tvRushStatusHint.setText(R.string.out_of_date);
                }
            });
            mCutDownView.startCutDown(beginTime, endTime);
        }
    }

    class ViewHolder {
        View   line;
        TextView name_tv;
        TextView price_tv;
        TextView origin_price_tv;
        CutDownView time_cutDownView;
        TextView num_count_tv;
        TextView rush_tv;
        ImageView pic;
        RelativeLayout iv_layout;
    }

}
