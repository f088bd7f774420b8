/*
 * Lists products recommended after a payment: rows come from the shared
 * Constant.recommendListData, which is cleared and nulled once copied, and tapping a row opens the
 * detail screen with that product's id and times plus the type received in the intent.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.VenuesAndActivitiesAdapter;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.ProductUnitModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.Constant;
import com.prilanor.android.app.fanxue.utils.LogUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PayFinishRecommend extends BaseActivity implements View.OnClickListener
{
	private String activity_id;
	private String type;

	private VenuesAndActivitiesAdapter adapter;
	/**
	 * Backing list of the adapter; it is filled in place and followed by notifyDataSetChanged, so
	 * the adapter never needs replacing.
	 */
	private ArrayList<Product> productList = new ArrayList<Product>();
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private OnLoadingBar mLoadingBar;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_pay_finish_recommend;
	}

	@Override
	public void initIntentData(Intent intent)
	{
		// Either extra is null when absent; type is passed on unchanged to each detail screen
		// opened.
		activity_id = intent.getStringExtra("activity_id");
		type = intent.getStringExtra("type");
		LogUtil.printLogI("activity_id="+activity_id+"type="+type);
	}

	@Override
	public void initViewsWhenOnCreate()
	{
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		TextView tvTitle = findViewById(R.id.tv_center);
		tvTitle.setText(mResources.getString(R.string.pay_finish_recommend));
		mPullToRefreshListView = findViewById(R.id.pullToRefreshListView);
		// Pull-to-refresh is off and load-more is on.
		mPullToRefreshListView.setRefreshEnable(false);
		mPullToRefreshListView.setLoadMoreEnable(true);
		mListView = mPullToRefreshListView.getRefreshableView();
		adapter = new VenuesAndActivitiesAdapter(PayFinishRecommend.this, productList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// List positions count header views, so they are subtracted to index productList;
				// with one header, position 1 maps to product 0.
				int index = position - mListView.getHeaderViewsCount();
				Product product = productList.get(index);
				Intent intent = new Intent(PayFinishRecommend.this, VenuesOrActivityDetailActivity.class);
				intent.putExtra("activity_id", product.id);
				intent.putExtra("start_date", product.start_time);
				intent.putExtra("end_date", product.end_time);
				intent.putExtra("open_time", product.open_time);
				intent.putExtra("type",type);
				startActivity(intent);
			}
		});
		if(Constant.recommendListData != null)
		{
			// addAll copies the references into productList, so clearing and nulling the shared
			// list afterwards keeps these rows intact while the shared data is consumed only once.
			productList.addAll(Constant.recommendListData);
		}
		adapter.notifyDataSetChanged();
		if(Constant.recommendListData != null)
		{
			Constant.recommendListData.clear();
		}
		Constant.recommendListData = null;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.ibtn_left:
			// The left header button closes the screen.
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * 获取数据
	 */
	private void getDataList()
	{

		String url = new StringBuilder("https://api.app.example/").append("index.php/").append("activity/show_site").toString();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("activity_id", activity_id);
		param.put("type",type);
		if (FXApplication.getInstance().getLatitude() >= 0)
		{
			param.put("lat", String.valueOf(FXApplication.getInstance().getLatitude()));
		}
		if (FXApplication.getInstance().getLongitude() >= 0)
		{
			param.put("lng", String.valueOf(FXApplication.getInstance().getLongitude()));
		}

		HttpRequestUtil.doHttpPostWithTimeLineMD5(url, param, ProductUnitModel.class, new NetworkCallBack<ProductUnitModel>() {

			@Override
			public void onSuccess(ProductUnitModel t)
			{
				if (t.result != null && t.result.size() > 0)
				{
					mLoadingBar.stopLoadLoad();
					productList.addAll(t.result);
					adapter.notifyDataSetChanged();
				} else
				{
					mLoadingBar.failedLoad(null);
				}
			}

			@Override
			public void onFailed(Object object)
			{

				mLoadingBar.errorLoadWithRetry(null);
			}
		});

	}

}
