/*
 * Shows the payment page for an order that already exists. It reads the tickets, activity name,
 * pre-order, red packet and express price from the launching intent, then renders them with the
 * amounts in orange. The user picks WeChat or Alipay, and confirming posts check_order with that
 * pay type. The response goes to the WeChat or Alipay pay unit, whose success callback runs a
 * second my_order query before it broadcasts the result and opens the order detail page.
 * choiseSelectedPayType is read both when the request is built and when its response arrives.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.person.OrderDetailActivity;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.CheckOrderUint;
import com.prilanor.android.app.fanxue.model.MyOrderUnit;
import com.prilanor.android.app.fanxue.model.PreOrder;
import com.prilanor.android.app.fanxue.model.RedPack;
import com.prilanor.android.app.fanxue.model.SelfSellerTicketsSelectedValue;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.pay.AlipayUnit;
import com.prilanor.android.app.fanxue.pay.IPayCallBack;
import com.prilanor.android.app.fanxue.pay.WeChatPayUnit;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both the back key and the title-bar left button go through a give-up dialog, so the page only
 * closes by confirming that dialog or after a verified payment.
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The values are ordered so that goPay can treat anything below PAY_TYPE_WX as no choice made.
     */
    private static final int PAY_TYPE_WX = 1;
    private static final int PAY_TYPE_ZFB = 2;


    /**
     * Starts as WeChat, which matches the selected check icon that initViewsWhenOnCreate puts on
     * tvPayByWx.
     */
    private int choiseSelectedPayType = PAY_TYPE_WX;


    //# UI 相关
    private Drawable drawableSelected,drawableUnSelected,drawableWx,drawableZfb;


    /**
     * Each view shows its pay icon on the left and a selected or unselected check on the right,
     * and onPayTypeChanged swaps the check drawables.
     */
    private TextView tvPayByWx,tvPayByZhb;


    /**
     * Must be present in the intent, because the total, the amount still to pay and the
     * check_order order_id are all read from it without a null test.
     */
    private PreOrder preOrder;

    private LinearLayout llTicketsContainer;
    private ArrayList<SelfSellerTicketsSelectedValue> selectedTicketsList;

    /**
     * Optional: when absent, the red packet row is hidden.
     */
    private RedPack mRedPack;
    private String actvitiy_name;
    /**
     * Kept as the raw string from the intent; null hides the express price row.
     */
    private String express_price;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_order;
    }

    @Override
    public void initIntentData(Intent intent) {
        // Unchecked casts: the sender must put these extras under exactly these keys and types, or
        // the fields stay null or the cast throws.
        selectedTicketsList = (ArrayList<SelfSellerTicketsSelectedValue>) intent.getSerializableExtra("selectedTicketsList");
        actvitiy_name = intent.getStringExtra("actvitiy_name");
        preOrder = (PreOrder) intent.getSerializableExtra("preOrder");
        mRedPack = (RedPack) intent.getSerializableExtra("redPackage");
        express_price = intent.getStringExtra("express_price");
        LogUtil.printLogI("express_price="+express_price);
    }


    @Override
    public void initViewsWhenOnCreate() {
        // A software layer is set because hardware acceleration may not draw dashed strokes, so
        // these dash lines could otherwise render wrongly.
        findViewById(R.id.dash_line1).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.dash_line2).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        findViewById(R.id.ibtn_left).setOnClickListener(this);
        TextView tvCenter = findViewById(R.id.tv_center);
        tvCenter.setText(R.string.pay_order);

        tvPayByWx = findViewById(R.id.tv_pay_by_wx);
        tvPayByZhb = findViewById(R.id.tv_pay_by_zfb);


        TextView tv = findViewById(R.id.tv_name);
        tv.setText(actvitiy_name);

        drawableSelected = mResources.getDrawable(R.drawable.icon_traveller_selected);
        drawableUnSelected = mResources.getDrawable(R.drawable.icon_traveller_unselected);
        drawableWx = mResources.getDrawable(R.drawable.icon_pay_by_wx);
        drawableZfb = mResources.getDrawable(R.drawable.icon_pay_by_zfb);

        // setCompoundDrawables uses the drawables' own bounds, so without these calls the icons
        // would have zero size and not show.
        drawableSelected.setBounds(0, 0, drawableSelected.getMinimumWidth(), drawableSelected.getMinimumHeight());
        drawableUnSelected.setBounds(0, 0, drawableUnSelected.getMinimumWidth(), drawableUnSelected.getMinimumHeight());
        drawableWx.setBounds(0, 0, drawableWx.getMinimumWidth(), drawableWx.getMinimumHeight());
        drawableZfb.setBounds(0, 0, drawableZfb.getMinimumWidth(), drawableZfb.getMinimumHeight());


        llTicketsContainer = findViewById(R.id.ll_tickets_container);

        // Adds one inflated row per ticket; a title "Adult" with num 2 shows "Adult  x2". An empty
        // or null list leaves the container empty.
        if ((selectedTicketsList != null) && (selectedTicketsList.size() > 0)) {
            for (int i=0;i<selectedTicketsList.size();i++) {
                SelfSellerTicketsSelectedValue ticketsSelectedValue = selectedTicketsList.get(i);



                // Inflated with no parent, so the row root's layout params are dropped and addView
                // gives it the container's default params.
                View view = getLayoutInflater().inflate(R.layout.pay_page_choised_ticket_shower,null);
                TextView tvTicketMsgShower = view.findViewById(R.id.info);
                view.findViewById(R.id.name_text).setVisibility(View.GONE);

                tvTicketMsgShower.setText(ticketsSelectedValue.ticket_title + "  x" + ticketsSelectedValue.num);
                llTicketsContainer.addView(view);

            }
        }

        TextView expressPriceTv = findViewById(R.id.tv_express_price);
        if (express_price != null) {
            String expressText = mResources.getString(R.string.express_price);
            SpannableStringBuilder builder = new SpannableStringBuilder(expressText);
            // The span starts at the end of the label and runs to the end of the builder, so the
            // yuan sign and the price are orange. A 5-character label with sign "￥" and price "10"
            // gives a span from 5 to 8.
            builder.append(mResources.getString(R.string.tag_yuan_sign)).append(String.valueOf(express_price));
            builder.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.text_orange)),
                    expressText.length(),
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            expressPriceTv.setText(builder);
            expressPriceTv.setVisibility(View.VISIBLE);
        } else {
            expressPriceTv.setVisibility(View.GONE);
        }



        TextView tvRedPackage = findViewById(R.id.tv_hb_msg);
        if (mRedPack == null) {
            tvRedPackage.setVisibility(View.GONE);
        } else {
            String redPackeInfo = mRedPack.title;
            SpannableStringBuilder spannableString = new SpannableStringBuilder(redPackeInfo).append("  -￥").
            append("" + mRedPack.price);
            // The span starts where the title ends, so "  -￥" and the price turn orange while the
            // title keeps its color. A 4-character title with price 5.0 gives a span from 4 to 11.
            spannableString.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.text_orange)),redPackeInfo.length(),spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvRedPackage.setText(spannableString);
        }

        TextView tvTotalCost = findViewById(R.id.tv_total_cost);
        // The span end is the label length plus the formatted amount plus 1 for the single "￥"
        // character. A 4-character label with "12.00" colors 4 to 10, which is everything after
        // the label.
        String allCost = AppUtils.formatFeeFloat(preOrder.all_price);
        String tagAllStart = mResources.getString(R.string.order_total_cost);
        SpannableStringBuilder spannableStringBuilderAll = new SpannableStringBuilder(tagAllStart).append("￥").append(allCost);
        spannableStringBuilderAll.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.text_orange)), tagAllStart.length(), tagAllStart.length() + allCost.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTotalCost.setText(spannableStringBuilderAll);

        TextView tvNeedCost = findViewById(R.id.tv_still_need_pay);
        // Uses the same span arithmetic as the total, but applied to the amount still to pay.
        String needCost = AppUtils.formatFeeFloat(preOrder.pay_price);
        String tagNeedStart = mResources.getString(R.string.order_need_cost);
        SpannableStringBuilder spannableStringBuilderNeed = new SpannableStringBuilder(tagNeedStart).append("￥").append(needCost);
        spannableStringBuilderNeed.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.text_orange)), tagNeedStart.length(), tagNeedStart.length() + needCost.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNeedCost.setText(spannableStringBuilderNeed);

        tvPayByWx.setOnClickListener(this);
        tvPayByZhb.setOnClickListener(this);
        // Only the WeChat view is set here; tvPayByZhb keeps whatever its layout defines until
        // onPayTypeChanged first runs.
        tvPayByWx.setCompoundDrawables(drawableWx,null,drawableSelected, null);

        findViewById(R.id.tv_confirm_to_pay).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id. The two pay-type cases only change the choice and the icons;
        // nothing is sent until tv_confirm_to_pay is clicked.
        switch (v.getId()) {
            case R.id.ibtn_left:
                isGiveUpToPay();
                break;
            case R.id.tv_confirm_to_pay:
                goPay();
                break;
            case R.id.tv_pay_by_wx:
                choiseSelectedPayType = PAY_TYPE_WX;
                onPayTypeChanged();
                break;
            case R.id.tv_pay_by_zfb:
                choiseSelectedPayType = PAY_TYPE_ZFB;
                onPayTypeChanged();
                break;
        }
    }


    /****************  其它方法 ****************/


    /**
     * 是否放弃支付弹框
     */
    private void isGiveUpToPay() {
        // The positive button finishes the activity and the other button gets no listener, so
        // dismissing leaves the user on the page.
        DialogUtils.twoButtonShow(this, R.string.confirm_give_up_pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);

    }


    /**
     * 进行支付
     */
    private void goPay() {
        // Never true with the current setters, because the choice starts at PAY_TYPE_WX and is
        // only set to WX or ZFB.
        if (choiseSelectedPayType < PAY_TYPE_WX) {
            showToast(R.string.choise_pay_util);
            return;
        }
        // The server pay_type value is chosen here, and any choice other than WeChat is sent as
        // "API_ALIPAY".
        checkOrder(choiseSelectedPayType == PAY_TYPE_WX ? "API_WEIXIN" : "API_ALIPAY");

    }

    private void payByWX(final CheckOrderUint checkOrderUint) {

        // A response without pay data returns silently; the progress was already dismissed in
        // onSuccess, so the user sees nothing further.
        if (checkOrderUint == null || checkOrderUint.result == null
                || checkOrderUint.result.pay_order_data == null) return;

        // prepay_id and mch_id come from the check_order response. A wait-for-confirm result is
        // ignored here, while the Alipay path shows a toast for it.
        WeChatPayUnit.startToPay(this,
                checkOrderUint.result.pay_order_data.prepay_id,
                checkOrderUint.result.pay_order_data.mch_id,
                new IPayCallBack() {
                    @Override
                    public void paySuccess() {
                        recheckOrderStatus(checkOrderUint);
                    }

                    @Override
                    public void payOnWaitForConfirm() {

                    }

                    @Override
                    public void payFailed() {
                        showToast(R.string.pay_failed);
                    }
                });


    }

    private void payByZFB(final CheckOrderUint checkOrderUint) {

        // Needs a non-null response; a null result skips payment with no message.
        if (checkOrderUint.result != null) {

            // The callback is attached before startToPay so that every result reaches it.
            AlipayUnit alipayUnit = AlipayUnit.createInstance(PayOrderActivity.this, checkOrderUint.result.pay_price_url);
            alipayUnit.setPayCallBack(new IPayCallBack() {
                @Override
                public void paySuccess() {

                    recheckOrderStatus(checkOrderUint);
                }

                @Override
                public void payOnWaitForConfirm() {
                    showToast(R.string.pay_on_confirm);
                }

                @Override
                public void payFailed() {
                    showToast(R.string.pay_failed);
                }
            });
            alipayUnit.startToPay();
        }
    }


    /**
     * 二次验证订单状态接口
     */
    private void recheckOrderStatus(final CheckOrderUint checkOrderUint) {
        // Without a logged-in user it returns before any request, so no success or pending message
        // is shown.
        UserInfo userInfo = application.getUserInfo();
        if (userInfo == null) return;

        StringBuilder strBuider = new StringBuilder();
        strBuider.append("https://api.shop.example/").append("index.php/").append("user/my_order");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("user_id", userInfo.id);
        // Uses the id returned by check_order rather than preOrder.id.
        maps.put("order_id", "" + checkOrderUint.result.id);

        showProgress(false);

        HttpRequestUtil.doHttpPostWithTimeLineMD5(strBuider.toString(), maps, MyOrderUnit.class, new NetworkCallBack<MyOrderUnit>() {
            @Override
            public void onSuccess(final MyOrderUnit t) {

                dismissProgress();

                // Only a non-empty result whose first order has status 1 counts as paid. Any other
                // status, an empty list, or a request failure shows the pending message rather
                // than a failure.
                if (t.result != null && t.result.size() > 0 && t.result.get(0).status == 1) {

                    showToast(R.string.pay_success);

                    /** 支付成功 通知相关通用广播 */
                    Intent intentPaySuccess = new Intent("fanxue.action.pay.result_success");
                    // Both broadcasts carry the same orderId; the order-changed broadcast also
                    // sends modifyType 3 as given.
                    intentPaySuccess.putExtra("orderId",checkOrderUint.result.id);
                    sendBroadcast(intentPaySuccess);

                    Intent intentOrderChanged = new Intent("fanxue.action.order.modify.order");
                    intentOrderChanged.putExtra("orderId",checkOrderUint.result.id);
                    intentOrderChanged.putExtra("modifyType",3);
                    sendBroadcast(intentOrderChanged);

                    // Opens the detail page with the freshly fetched order and the isPayJustNow
                    // flag, and finish removes this payment page from the back stack.
                    Intent orderDetail = new Intent(PayOrderActivity.this,OrderDetailActivity.class);
                    orderDetail.putExtra("order",t.result.get(0));
                    orderDetail.putExtra("isPayJustNow",true);
                    startActivity(orderDetail);
                    finish();
                } else {
                    showToast(R.string.pay_on_confirm);
                }
            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                showToast(R.string.pay_on_confirm);

            }
        });
    }

    /**
     * 检查订单
     */
    private void checkOrder(String payType) {
        UserInfo userInfo = application.getUserInfo();
        if (userInfo==null) return;

        StringBuilder strBuider = new StringBuilder();
        strBuider.append("https://api.shop.example/").append("index.php/").append("user/check_order");
        HashMap<String, String> maps = new HashMap<>();
        maps.put("user_id", userInfo.id);
        // The order being paid is identified by the pre-order passed in the intent.
        maps.put("order_id",String.valueOf(preOrder.id));
        maps.put("pay_type",payType);

        showProgress(true);

        HttpRequestUtil.doHttpPostWithTimeLineMD5(strBuider.toString(), maps, CheckOrderUint.class, new NetworkCallBack<CheckOrderUint>() {
            @Override
            public void onSuccess(final CheckOrderUint t) {

                dismissProgress();

                // The branch follows the choice when the response arrives, not the pay_type sent,
                // so changing the selection while waiting sends a WeChat response to Alipay or the
                // reverse.
                if (choiseSelectedPayType == PAY_TYPE_WX){
                    payByWX(t);

                } else {
                    payByZFB(t);
                }

            }

            @Override
            public void onFailed(Object object) {
                dismissProgress();
                // A null failure object is treated as a network error; otherwise it is cast to
                // BaseModel and its error text is shown.
                if (object == null) {
                    showNetWorkErrorToast();
                } else {
                    BaseModel baseModel = (BaseModel) object;
                    showToast(baseModel.error);
                }
            }
        });



    }


    /**
     * 更新支付类型UI选择
     */
    private void onPayTypeChanged(){

        // Every value other than WeChat is drawn as Alipay selected, so the two views always show
        // one check between them.
        if (choiseSelectedPayType == PAY_TYPE_WX){
            tvPayByWx.setCompoundDrawables(drawableWx,null,drawableSelected, null);
            tvPayByZhb.setCompoundDrawables(drawableZfb,null,drawableUnSelected, null);
        } else  {
            tvPayByWx.setCompoundDrawables(drawableWx,null,drawableUnSelected, null);
            tvPayByZhb.setCompoundDrawables(drawableZfb,null,drawableSelected, null);
        }
    }


    @Override
    protected void onDestroy() {
        // Clearing the callbacks detaches the drawables from the views of this destroyed activity.
        if (drawableSelected != null) {
            drawableSelected.setCallback(null);
        }
        if (drawableUnSelected != null) {
            drawableUnSelected.setCallback(null);
        }
        if (drawableWx != null) {
            drawableWx.setCallback(null);
        }
        if (drawableZfb != null) {
            drawableZfb.setCallback(null);
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so the back key only opens the give-up dialog, and the page closes
        // only through its positive button.
        isGiveUpToPay();
    }
}
