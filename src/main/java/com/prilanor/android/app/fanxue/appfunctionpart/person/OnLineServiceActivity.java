/*
 * Displays the online customer-service screen, which only sets the title bar text from a string
 * resource and closes itself when the back button is tapped; everything else on screen comes from
 * the activity_online_service layout.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;

/**
 * 在线客服
 */
public class OnLineServiceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_online_service;
    }

    @Override
    public void initIntentData(Intent intent) {

    }

    @Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.service_online);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
        }
    }
}
