/*
 * Hosts MyPlanFragment, passing on the activity id, start date and the two mode flags from the
 * launching intent, and turns the fragment's callbacks into closing the screen or returning a
 * chosen date.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.classify;

import android.content.Intent;
import android.os.Bundle;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.appfunctionpart.person.MyPlanFragment;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.interfaces.FragmentConnectIF;
import com.prilanor.android.app.fanxue.utils.LogUtil;

public class PlanActivity extends BaseActivity implements FragmentConnectIF {

	private boolean isMakePlan;

	private String actvitiy_id;// 活动ID
	private String start_date;// 开始时间

	private boolean isChoiseDate;

	@Override
	public int getLayoutId() {
		return R.layout.activity_plan;
	}

	@Override
	public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
		return false;
	}

	@Override
	public void initIntentData(Intent intent) {
		actvitiy_id = intent.getStringExtra("actvitiy_id");
		start_date = intent.getStringExtra("date");
		// Without these extras the screen opens in plan-making mode and not in date-choosing mode.
		isMakePlan = intent.getBooleanExtra("isMakePlan", true);
		isChoiseDate = intent.getBooleanExtra("isChoiseDate", false);
	}

	@Override
	public void initViewsWhenOnCreate() {
		// Tells any registered receiver that a plan may change, each time the screen is created.
		sendBroadcast(new Intent("fanxue.action.plan.may.changed"));

		MyPlanFragment myPlanFragment = new MyPlanFragment();
		myPlanFragment.setConnectWithActivityIF(this);
		Bundle b = new Bundle();
		b.putBoolean("isMakePlan",isMakePlan);
		b.putBoolean("isChoiseDate",isChoiseDate);
		b.putString("actvitiy_id", actvitiy_id);// 活动ID
		b.putString("start_date", start_date);// 开始时间
		myPlanFragment.setArguments(b);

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
			String date = data.toString();
			Intent resultdata = new Intent();
			resultdata.putExtra("value", date);
			setResult(RESULT_OK, resultdata);
			finish();
			break;
		}
	}

}
