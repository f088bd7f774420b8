/*
 * Merchant-side screen that shows a scanned ticket code and redeems it. initIntentData splits the
 * scanned "result" extra on "/" into exchange code, user id, use time, order name and a
 * comma-separated ticket list, the order QRInfoActivity writes, and finishes early if fewer than
 * five fields arrive. initViewsWhenOnCreate shows those values, and the confirm button sends them
 * with the merchant's id to user/exchangeTicke, reporting success or the server's error in a
 * one-button dialog.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.DateFormateUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.ToastUtil;

import java.util.HashMap;

public class SweepQRResultActivity extends BaseActivity implements View.OnClickListener {
    private String order_name;// 订单名称
    private String use_time;// 使用时间
    private String ticket_name;// 兑换的票
    private String exchange_code;// 兑换码
    private String userId;// 用户id

    @Override
    public int getLayoutId() {
        return R.layout.activity_sweep_qr_result;
    }

    @Override
    public void initIntentData(Intent intent) {
        String result = intent.getStringExtra("result");
        // A null extra becomes an empty array so it fails the length check; split also drops
        // trailing empty fields, so "a/b/c/d/" yields four and is rejected.
        String[] info = result == null ? new String[0] : result.split("/");
        if (info.length < 5) {
            showToast(R.string.qr_code_error);
            finish();
            return;
        }
        // Only the first five fields are read, so a "/" inside an order or ticket name shifts the
        // later fields.
        exchange_code = info[0];
        userId = info[1];
        use_time = info[2];
        order_name = info[3];
        // Tickets go one per line: "Adult,Child" becomes "Adult\nChild", while a single name stays
        // as tickets[0].
        String[] tickets = info[4].split(",");
        ticket_name = tickets[0];
        StringBuilder sb = new StringBuilder(ticket_name);
        if (tickets.length >= 2) {
            for (int i = 1; i < tickets.length; i++) {
                sb.append("\n" + tickets[i]);
            }
            ticket_name = sb.toString();
        }
    }

    @Override
    public void initViewsWhenOnCreate() {
        // initIntentData may already have called finish on bad input; binding stops here so the
        // fields left null are not shown.
        if (isFinishing()) {
            return;
        }
        findViewById(R.id.dash_line1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.dash_line2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TextView tvName = findViewById(R.id.tv_activity_name);
        tvName.setText(order_name);
        TextView tvTicketName = findViewById(R.id.tv_ticket_name);
        tvTicketName.setText(ticket_name);
        TextView tvTime = findViewById(R.id.tv_ticket_time);
        // use_time is passed as a seconds string to DateFormateUtils and prefixed with the
        // travell_date label.
        tvTime.setText(getResources().getString(R.string.travell_date) + DateFormateUtils.timeSecondsToStr(use_time));
        findViewById(R.id.confirm_exchange).setOnClickListener(this);
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_center);
        tvTitle.setText(getResources().getString(R.string.order_detail));

    }

    private void doQRCodeExchange() {
        // Redemption needs merchant data with a non-empty id, which is sent as provider_id.
        if (FXApplication.getInstance().getMerchantData() != null
                && !TextUtils.isEmpty(FXApplication.getInstance().getMerchantData().id)) {
            showProgress(false);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", userId);
            param.put("provider_id", FXApplication.getInstance().getMerchantData().id);
            // The first payload field, the ticket number, goes out as tick_number.
            param.put("tick_number", exchange_code);
            StringBuilder url = new StringBuilder();
            url.append("https://api.ticket.example/").append("index.php/").append("user/exchangeTicke");
            HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, BaseModel.class,
                    new NetworkCallBack<BaseModel>() {

                        @Override
                        public void onSuccess(BaseModel t) {
                            // The progress indicator is dismissed in both callbacks before any
                            // dialog shows.
                            dismissProgress();
                            DialogUtils.oneButtonShow(SweepQRResultActivity.this, mResources.getString(R.string.exchange_success_merchant), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Closes the screen only after the merchant acknowledges
                                    // success.
                                    SweepQRResultActivity.this.finish();
                                }
                            });
                        }

                        @Override
                        public void onFailed(Object object) {
                            dismissProgress();
                            // A null failure object gets the network error toast; otherwise it is
                            // a BaseModel whose error text is appended to exchange_fail.
                            if (object == null) {
                                showNetWorkErrorToast();
                                return;
                            }
                            BaseModel bm = (BaseModel) object;
                            DialogUtils.oneButtonShow(SweepQRResultActivity.this, getResources().getString(R.string.exchange_fail) + bm.error, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
                        }
                    });
        } else {
            // Without merchant data nothing is sent.
            ToastUtil.showToast(this, R.string.no_merchant_id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                SweepQRResultActivity.this.finish();
                break;
            case R.id.confirm_exchange:// 确认兑换
                doQRCodeExchange();
                break;
        }

    }

}
