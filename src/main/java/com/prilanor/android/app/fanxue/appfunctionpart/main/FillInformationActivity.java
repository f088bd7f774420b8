/*
 * Screen with a back button and a single action button: the action finishes with the result code
 * held in resultCode and an empty intent. Back finishes without calling setResult, so the caller
 * sees Android's default cancelled result. On newer SDKs the top spacing comes from a placeholder
 * view sized to the status bar.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;

public class FillInformationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Result code passed to setResult by the action button; the calling screen has to compare
     * against this same value.
     */
    private int resultCode = 5998;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fill_information;
    }

    @Override
    public void initIntentData(Intent intent) {

    }

    @Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_center)).setText(R.string.rob_fill_information);
        findViewById(R.id.fill_information_button).setOnClickListener(this);
    }

    @Override
    public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
        return false;
    }

    @Override
    public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
        // Sizes the placeholder view to the given status bar height and makes it visible; the cast
        // requires its parent to be a LinearLayout.
        View view_fit_statusbar = findViewById(R.id.view_fit_statusbar);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar
                .getLayoutParams();
        lp.height = statusBarHeight;
        view_fit_statusbar.setLayoutParams(lp);
        view_fit_statusbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_left:
                finish();
                break;
            case R.id.fill_information_button:
                Intent mIntent = new Intent();
                setResult(resultCode , mIntent);
                finish();
                break;
        }
    }
}
