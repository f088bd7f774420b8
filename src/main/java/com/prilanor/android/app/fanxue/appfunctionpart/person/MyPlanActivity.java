/*
 * Shows the user's plan screen: a title bar with a back button, and a list whose header is a
 * paging calendar. The pull-to-refresh wrapper is kept, but refresh and load-more are both
 * switched off, so the list never pulls or pages. initViewsWhenOnCreate first gets the inner
 * ListView, then adds the calendar header, then builds the PlanAdapter with that calendar. The
 * calendar field must therefore be set before the adapter is created.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.PlanAdapter;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.widget.other.VPCalendar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 我的计划
 */
public class MyPlanActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView mPullToRefreshListView;
    private PlanAdapter mPlanAdapter;
    private ListView listView;
    private VPCalendar mVpCalendar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_plan;
    }

    @Override
    public void initIntentData(Intent intent) {

    }

    @Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.my_plan);
        mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
        mPullToRefreshListView.setRefreshEnable(false);
        mPullToRefreshListView.setLoadMoreEnable(false);
        listView = mPullToRefreshListView.getRefreshableView();
        // This must come after listView is assigned, because the header is added to it. It must
        // also come before setAdapter, since older Android versions only accept header views added
        // before the adapter is set.
        addCalendarViewHead();
        // The adapter receives the calendar built just above; moving this line earlier would hand
        // it a null calendar.
        mPlanAdapter = new PlanAdapter(this, mVpCalendar, null);
        listView.setAdapter(mPlanAdapter);
    }

    /**
     * 添加日历作为头部
     */
    private void addCalendarViewHead() {
        // The calendar is inflated with no parent, so it gets its list layout params only when
        // addHeaderView attaches it.
        mVpCalendar = (VPCalendar) getLayoutInflater().inflate(R.layout.layout_my_calendar, null);
        mVpCalendar.setSelectedDateEnable(false);
        mVpCalendar.setLimitYearCount(3);
        mVpCalendar.setOnDateOperateListener(new VPCalendar.OnDateOperateListener() {
            @Override
            public ArrayList<Integer> getSelectedDaysList(int year, int month) {
                return null;
            }

            @Override
            public ArrayList<Integer> getCanBeSelectedDaysList(int year, int month) {
                return null;
            }

            @Override
            public void onMonthChanged(int year, int month) {

            }

            @Override
            public void onDateSelected(int year, int month, int date, boolean isSelected, boolean isContinuous) {
            }
        });
        mVpCalendar.setCurrentDate(null);
        listView.addHeaderView(mVpCalendar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                // The back button closes the screen; any other id falls through the switch with no
                // action.
                finish();
                break;
        }
    }
}
