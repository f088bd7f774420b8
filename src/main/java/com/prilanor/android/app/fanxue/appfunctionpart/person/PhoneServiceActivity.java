/*
 * Shows the phone customer-service screen with a back button and a call button, and handles both
 * taps in one onClick that switches on the view id.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.utils.DialogUtils;

/**
 * 电话客服
 */
public class PhoneServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_service;
    }

    @Override
    public void initIntentData(Intent intent) {

    }

    @Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.phone_service_title);
        // This button uses the same listener as the back button, so onClick tells the two apart
        // only by their ids.
        findViewById(R.id.phone_service_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ibtn_left:
                finish();
                break;
            // Opens a two-button dialog from DialogUtils with the call prompt text, passing an
            // anonymous click listener as the first handler and null as the second.
            case R.id.phone_service_call:
                //客服拨打电话
                DialogUtils.twoButtonShow(this, "是否拨打客服电话 : 0123-4567890 ", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, null);
                break;
        }
    }
}
