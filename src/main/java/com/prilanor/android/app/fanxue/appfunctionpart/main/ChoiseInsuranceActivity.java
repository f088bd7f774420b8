/*
 * Screen listing the insurance options from InsuranceAdapter inside a pull-to-refresh list with
 * pulling turned off. Tapping a row converts the list position into an adapter index and passes it
 * to the adapter, which moves the check icon. The left title button closes the screen.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.InsuranceAdapter;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

public class ChoiseInsuranceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener

{

	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private InsuranceAdapter mInsuranceAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_choise_insurance;
	}

	@Override
	public void initIntentData(Intent intent) {

	}

	@Override
	public void initViewsWhenOnCreate() {
		findViewById(R.id.ibtn_left).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_center)).setText(R.string.choise_insurance);
		mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
		// Both pull actions are off, so the wrapper only serves as a plain scrolling list.
		mPullToRefreshListView.setLoadMoreEnable(false);
		mPullToRefreshListView.setRefreshEnable(false);
		// Item clicks are handled on the inner ListView, whose positions include any header views.
		mListView = mPullToRefreshListView.getRefreshableView();
		mInsuranceAdapter = new InsuranceAdapter(this);
		mListView.setAdapter(mInsuranceAdapter);

		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count headers first, so with one header a tap on position 3 is
		// adapter row 2.
		position = position - mListView.getHeaderViewsCount();
		// Only the check mark changes here; nothing else reads the chosen index.
		mInsuranceAdapter.setSelectedIndex(position);
	}

}
