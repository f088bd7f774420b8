/*
 * Hosts MyPlanFragment for making a plan or choosing a date. initIntentData reads the extras,
 * which initViewsWhenOnCreate passes on as fragment arguments, with "date" renamed to
 * "start_date", after broadcasting a plan-may-have-changed action. The fragment reports back
 * through onFragmentCallActivity: id 11 just closes the screen, and id 12 returns the chosen date
 * as "value" with RESULT_OK.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.hot;

import android.content.Intent;
import android.os.Bundle;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.person.MyPlanFragment;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.interfaces.FragmentConnectIF;
import com.prilanor.android.app.fanxue.utils.LogUtil;

/**
 * 制定计划
 * 
 */
public class PlanActivity extends BaseActivity implements FragmentConnectIF {

	private boolean isMakePlan;
	private boolean isChoiseDate;
	private String actvitiy_id;
	private String start_date;

	@Override
	public int getLayoutId() {
		return R.layout.activity_plan;
	}

	@Override
	public void initIntentData(Intent intent) {
		actvitiy_id = intent.getStringExtra("actvitiy_id");
		start_date = intent.getStringExtra("date");
		// When the extras are absent, the screen defaults to making a plan and not choosing a
		// date.
		isMakePlan = intent.getBooleanExtra("isMakePlan", true);
		isChoiseDate = intent.getBooleanExtra("isChoiseDate", false);
	}

	@Override
	public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
		return false;
	}

	@Override
	public void initViewsWhenOnCreate() {
		// This broadcast goes out each time the views are created, before the fragment is
		// attached.
		sendBroadcast(new Intent("fanxue.action.plan.may.changed"));

		MyPlanFragment myPlanFragment = new MyPlanFragment();
		myPlanFragment.setConnectWithActivityIF(this);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMakePlan", isMakePlan);
		bundle.putBoolean("isChoiseDate", isChoiseDate);
		bundle.putString("actvitiy_id", actvitiy_id);
		bundle.putString("start_date", start_date);
		myPlanFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl, myPlanFragment).commit();
	}

	@Override
	public void onFragmentCallActivity(int id, Object data) {
		switch (id) {
		case 11:
			finish();
			break;
		case 12:
			LogUtil.printLogD("choise date success");
			// For id 12, data must be non-null; its string form is returned as the chosen date.
			String date = data.toString();
			Intent resultdata = new Intent();
			resultdata.putExtra("value", date);
			setResult(RESULT_OK, resultdata);
			finish();
			break;
		}
	}
}
