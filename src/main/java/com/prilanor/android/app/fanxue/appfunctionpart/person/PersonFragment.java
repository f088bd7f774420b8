/*
 * Builds the profile tab: avatar header, user name or login button, an order-status navigation
 * row, and links to account features. Each link except About goes through a login check. On every
 * onResume it refreshes the name, asks the server once whether the user is a merchant so it can
 * show or hide the QR scanner entry, and fetches all orders to light hint dots on the navigation
 * cells. The merchant answer is cached in FXApplication, so later resumes read the cache instead
 * of calling the server again. The navigation cells carry their index as a tag, and onClick passes
 * that index to OrderActivity as the order type.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.classify.PlanActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.model.MerchantData;
import com.prilanor.android.app.fanxue.model.MerchantModel;
import com.prilanor.android.app.fanxue.model.MyOrderUnit;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshScrollView;
import com.prilanor.android.app.fanxue.zxing.MipcaActivityCapture;

import java.util.HashMap;

public class PersonFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivAvatar;
    private TextView tvUserName;
    private TextView tvLoginOrRegister;
    private LinearLayout llOrderNavigation;
    private RelativeLayout mAvatarRl;
    /**
     * Indexed by navigation cell position, so the order must match the order_type titles: all, not
     * paid, not travelled, waiting for comment.
     */
    private int[] icons = {R.drawable.all_order_icon, R.drawable.waiter_pay_icon,
            R.drawable.not_travle_icon, R.drawable.waiter_comment_icon};
    private LinearLayout ll_qr_code;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_person;
    }

    @Override
    public void initArgumentData(Bundle bundle) {

    }

    @Override
    public void initViewsWhenOnCreateView(View view, LayoutInflater inflater) {
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvUserName = view.findViewById(R.id.tv_name);
        tvLoginOrRegister = view.findViewById(R.id.tv_login_or_register);
        llOrderNavigation = view.findViewById(R.id.ll_order_navigation);
        initOrderNavigation();
        tvLoginOrRegister.setOnClickListener(this);
        view.findViewById(R.id.tv_my_plan).setOnClickListener(this);
        view.findViewById(R.id.tv_my_hb).setOnClickListener(this);
        view.findViewById(R.id.tv_my_collection).setOnClickListener(this);
        view.findViewById(R.id.tv_my_reback).setOnClickListener(this);
        view.findViewById(R.id.tv_about).setOnClickListener(this);
        view.findViewById(R.id.tv_traveller).setOnClickListener(this);
        view.findViewById(R.id.ibtn_setting).setOnClickListener(this);
        ll_qr_code = view.findViewById(R.id.ll_qr_code);
        ll_qr_code.setOnClickListener(this);
        PullToRefreshScrollView mPullToRefreshScrollView = view.findViewById(R.id.PullToRefreshScrollView);
        mPullToRefreshScrollView.setLoadMoreEnable(false);
        mPullToRefreshScrollView.setRefreshEnable(false);
        mAvatarRl = view.findViewById(R.id.avatar_bg);
        // Full screen width with height width / 1.674, truncated. On a 1080-pixel-wide screen that
        // is 1080 / 1.674 ≈ 645.2, giving a height of 645.
        ViewGroup.LayoutParams params = AppUtils.getLayoutParams(mAvatarRl);
        int width = AppUtils.getDeviceScreenWidth(application);
        params.width = width;
        params.height = (int) (width / 1.674);
        mAvatarRl.setLayoutParams(params);
        loadAvatar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is passed null and false, so here it is only a status query. The logged-out
        // branch shows the login button and hides the scanner entry.
        if (FXApplication.getInstance().checkLoginStatus(null, false)) {
            UserInfo userInfo = FXApplication.getInstance().getUserInfo();
            if (userInfo != null) {
                String name;
                // The nickname is preferred, and the username is shown when it is empty.
                if (TextUtils.isEmpty(userInfo.nickname))
                    name = userInfo.username;
                else
                    name = userInfo.nickname;
                tvUserName.setText(name);
                // A null cache means the merchant question has not been answered yet. A stored
                // MerchantData with an empty id means the user is not a merchant, so the scanner
                // entry stays hidden.
                if (FXApplication.getInstance().getMerchantData() == null) {
                    getIsMerchant();
                } else {
                    MerchantData merchantData = FXApplication.getInstance().getMerchantData();
                    if (merchantData != null && !TextUtils.isEmpty(merchantData.id))
                        ll_qr_code.setVisibility(View.VISIBLE);
                    else
                        ll_qr_code.setVisibility(View.GONE);
                }
            }
            tvLoginOrRegister.setVisibility(View.GONE);
            tvUserName.setVisibility(View.VISIBLE);
            getMyOrder();
        } else {
            tvLoginOrRegister.setVisibility(View.VISIBLE);
            tvUserName.setVisibility(View.GONE);
            ll_qr_code.setVisibility(View.GONE);
        }
    }


    /**
     * 判断是否是商家
     */

    private void getIsMerchant() {

        // Called from onResume only after a non-null user was found, so the user id is available
        // for the request.
        UserInfo userInfo = application.getUserInfo();

        StringBuilder sb = new StringBuilder("https://api.app-backend.example/").append("index.php/").append("user/checkProvider");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", userInfo.id);

        HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map, MerchantModel.class, new NetworkCallBack<MerchantModel>() {
            public void onSuccess(MerchantModel t) {

                // A missing result is cached as an empty MerchantData, so later resumes hide the
                // scanner entry without asking the server again.
                if (t == null || t.result == null) {
                    FXApplication.getInstance().setMerchantData(new MerchantData());
                    ll_qr_code.setVisibility(View.GONE);
                } else {
                    FXApplication.getInstance().setMerchantData(t.result);
                    ll_qr_code.setVisibility(View.VISIBLE);
                }

            }

            public void onFailed(Object object) {
                LogUtil.printLogI("不是关联商家");
                // Only a failure that carries a server object is cached as not-a-merchant. A null
                // failure leaves the cache null, so the next onResume retries the request.
                if (object != null) FXApplication.getInstance().setMerchantData(new MerchantData());
                ll_qr_code.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Expects each child of the navigation row to be a RelativeLayout with its label TextView at
     * index 0 and a hint dot at index 1. It can have at most four children, to match icons and the
     * title array.
     */
    private void initOrderNavigation() {
        String[] orderTypes = mResources.getStringArray(R.array.order_type);
        for (int i = 0; i < llOrderNavigation.getChildCount(); i++) {
            RelativeLayout rl = (RelativeLayout) llOrderNavigation.getChildAt(i);
            TextView tv = (TextView) rl.getChildAt(0);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            tv.setText(orderTypes[i]);
            // Dots start hidden, and updateOrderNavigationStatus shows them after the order
            // request returns.
            rl.getChildAt(1).setVisibility(View.GONE);
            rl.setOnClickListener(this);
            // The tag is the cell index, which onClick passes as OrderActivity's orderType (0 to
            // 3).
            rl.setTag(i);
        }
    }

    @Override
    public void onClick(View v) {
        // Every case except the scanner and About goes through goNextWithCheckLoginStatus with a
        // forced check.
        switch (v.getId()) {

            case R.id.ll_qr_code:
                Intent intent = new Intent(FXApplication.getInstance(), MipcaActivityCapture.class);
                startActivity(intent);
                break;
            case R.id.ibtn_setting:
                Intent intentTurnTo = new Intent(getActivity(), AccountActivity.class);
                goNextWithCheckLoginStatus(intentTurnTo, true);
                break;
            case R.id.tv_login_or_register:
                goNextWithCheckLoginStatus(null, true);
                break;
            case R.id.tv_my_plan:
                intentTurnTo = new Intent(getActivity(), PlanActivity.class);
                intentTurnTo.putExtra("isMakePlan", false);
                goNextWithCheckLoginStatus(intentTurnTo, true);
                break;
            case R.id.tv_my_collection:
                intentTurnTo = new Intent(getActivity(), MyCollectionActivity.class);
                goNextWithCheckLoginStatus(intentTurnTo, true);
                break;
            case R.id.tv_my_hb:
                intentTurnTo = new Intent(getActivity(), MyHongBaoActivity.class);
                goNextWithCheckLoginStatus(intentTurnTo, true);
                break;
            case R.id.tv_traveller:
                intentTurnTo = new Intent(getActivity(), TrallerListActivity.class);
                goNextWithCheckLoginStatus(intentTurnTo, true);
                break;
            case R.id.tv_my_reback:
                intentTurnTo = new Intent(getActivity(), MyFeedbackActivity.class);
                goNextWithCheckLoginStatus(intentTurnTo, true);
                break;
            case R.id.tv_about:
                Intent aboutIntent = new Intent(getActivity(), AboutFXHActivity.class);
                startActivity(aboutIntent);
                break;
            default:
                // The navigation cells have no id case of their own, so they land here, and their
                // Integer tag becomes the order type.
                Intent intentOrder = new Intent(getActivity(), OrderActivity.class);
                intentOrder.putExtra("orderType", (Integer) v.getTag());
                goNextWithCheckLoginStatus(intentOrder, true);
                break;
        }
    }

    /**
     * Starts the intent only when checkLoginStatus reports a signed-in user for this activity.
     */
    private void goNextWithCheckLoginStatus(Intent intent, boolean forceCheck) {
        if (FXApplication.getInstance().checkLoginStatus(getActivity(), forceCheck)) {
            getActivity().startActivity(intent);
        }
    }

    /**
     * Uses the same all-orders endpoint as OrderActivity, but only to compute the hint dots. The
     * list itself is not kept.
     */
    private void getMyOrder() {

        UserInfo userInfo = application.getUserInfo();

        if (userInfo != null) {
            StringBuilder sb = new StringBuilder(
                    "https://api.app-backend.example/").append(
                    "index.php/").append("user/my_order");

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("user_id", userInfo.id);

            HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), map,
                    MyOrderUnit.class, new NetworkCallBack<MyOrderUnit>() {
                        @Override
                        public void onSuccess(MyOrderUnit t) {

                            updateOrderNavigationStatus(t);
                        }

                        // A failed request leaves the dots as they were.
                        @Override
                        public void onFailed(Object object) {

                        }
                    });
        }
    }

    /**
     * Each flag turns on if any order has that status: 0 not paid, 1 paid but not travelled, 2
     * waiting for comment. Other statuses light nothing.
     */
    private void updateOrderNavigationStatus(MyOrderUnit t) {
        boolean hasNotPayStatus = false;
        boolean hasNotTravellStatus = false;
        boolean hasNotCommentStatus = false;
        if (t != null && t.result != null) {
            for (int i = 0; i < t.result.size(); i++) {
                switch (t.result.get(i).status) {
                    case 0:
                        hasNotPayStatus = true;
                        break;
                    case 1:
                        hasNotTravellStatus = true;
                        break;
                    case 2:
                        hasNotCommentStatus = true;
                        break;
                    default:
                        break;
                }
            }

            // Cell 0 (all orders) has no dot. Cells 1 to 3 line up with statuses 0 to 2, and a
            // null response or result leaves all dots unchanged.
            RelativeLayout rlPay = (RelativeLayout) llOrderNavigation.getChildAt(1);
            ImageView ivHintDot = (ImageView) rlPay.getChildAt(1);
            ivHintDot.setVisibility(hasNotPayStatus ? View.VISIBLE : View.GONE);

            RelativeLayout rlTravel = (RelativeLayout) llOrderNavigation.getChildAt(2);
            ImageView ivHintDotTravel = (ImageView) rlTravel.getChildAt(1);
            ivHintDotTravel.setVisibility(hasNotTravellStatus ? View.VISIBLE : View.GONE);

            RelativeLayout rlComment = (RelativeLayout) llOrderNavigation.getChildAt(3);
            ImageView ivHintDotComment = (ImageView) rlComment.getChildAt(1);
            ivHintDotComment.setVisibility(hasNotCommentStatus ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * No avatar is loaded when no user is stored.
     */
    public void loadAvatar() {
        UserInfo userInfo = FXApplication.getInstance().getUserInfo();
        if (userInfo != null)
            LoadImageUtil.getInstance().loadWebImage(userInfo.face, ivAvatar, LoadImageUtil.getInstance().defaultAvatarOptions);
    }
}
