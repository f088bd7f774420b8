/*
 * Shows a paged, pull-to-refresh list of hot recommended products for the selected area.
 * initViewsWhenOnCreateView wires the address header, the loading bar retry and the list, then
 * fetches the first page. onRefresh resets to page 1, while onLoadMore keeps the current page;
 * both go through getHotRecommendData, whose success callback fills productList, the list shared
 * with ActivitiesAdapter. Choosing a city under request code 101 stores the new area id and
 * reloads from page 1. Tapping a row opens the detail screen with the product's id and type.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.hot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.ActivitiesAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.around.CitySelectedActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.model.BaseModel;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.ProductUnitModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshBase;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HotFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	private View fragmentView;
	private PullToRefreshListView mPullToRefreshListView;
	private ActivitiesAdapter mActivitiesAdapter;
	private ListView listView;
	private OnLoadingBar mOnLoadingBar = null;

	/**
	 * Next page to request: it starts at 1, is reset to 1 by onRefresh and is advanced only after
	 * a successful response.
	 */
	private int pageIndex = 1;
	/**
	 * Page size sent as "len"; it is also the threshold for deciding whether more pages may exist.
	 */
	private int pageLenLimit = 15;
	/**
	 * The same list instance is passed to ActivitiesAdapter, so changing it and calling
	 * notifyDataSetChanged updates the screen.
	 */
	private ArrayList<Product> productList = new ArrayList<Product>();
	private TextView tvAddresShower;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_hot;
	}

	@Override
	public void initArgumentData(Bundle args) {
	}

	@Override
	public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
		// Sizes a placeholder view to the status bar height so the header sits below the status
		// bar; it relies on fragmentView, which initViewsWhenOnCreateView sets.
		View view_fit_statusbar = fragmentView
				.findViewById(R.id.view_fit_statusbar);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar
				.getLayoutParams();
		lp.height = statusBarHeight;
		view_fit_statusbar.setLayoutParams(lp);
		view_fit_statusbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initViewsWhenOnCreateView(View view, LayoutInflater inflater) {
		this.fragmentView = view;

		view.findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.pullToRefreshScrollView_classify).setVisibility(View.GONE); // the classify tab's part of fragment_hot

		view.findViewById(R.id.iv_address_arrow).setOnClickListener(this);
		tvAddresShower = view.findViewById(R.id.tv_address_shower);
		tvAddresShower.setOnClickListener(this);
		tvAddresShower.setText(application.getAreaName());

		mOnLoadingBar = view.findViewById(R.id.onLoadingBar);
		mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {

			@Override
			public void onRetry() {
				// A retry shows the loading state again and reloads from the first page.
				mOnLoadingBar.startLoad();
				onRefresh();
			}
		});
		mPullToRefreshListView = view
				.findViewById(R.id.PullToRefreshListView);
		mPullToRefreshListView.setRefreshEnable(true);
		// Load-more starts disabled and is switched on only after a full page arrives.
		mPullToRefreshListView.setLoadMoreEnable(false);
		mPullToRefreshListView.setOnRefreshListener(this);
		listView = mPullToRefreshListView.getRefreshableView();
		mActivitiesAdapter = new ActivitiesAdapter(getActivity(), productList);

		listView.setAdapter(mActivitiesAdapter);
		listView.setOnItemClickListener(this);

		getHotRecommendData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address_shower:
		case R.id.iv_address_arrow:
			Intent intentAddress = new Intent(getActivity(),
					CitySelectedActivity.class);
			// Started through the host activity with request code 101, the same code checked in
			// onActivityResult.
			getActivity().startActivityForResult(intentAddress, 101);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for code 101 is handled; the label always takes the "city" extra, but
		// the area is stored and the list reloaded only when "area_id" is present.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

			String cityName = data.getStringExtra("city");
			String area_id = data.getStringExtra("area_id");
			tvAddresShower.setText(cityName);
			if (area_id != null) {
				FXApplication.getInstance().setArea_id(area_id);
				mOnLoadingBar.startLoad();
				onRefresh();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions include header views, so the header count is subtracted; with one
		// header, position 1 maps to productList index 0.
		Product product = productList.get(position - listView.getHeaderViewsCount());
		Intent intent = new Intent(getActivity(),
				VenuesOrActivityDetailActivity.class);
		intent.putExtra("activity_id", product.id);
		// The product type string is parsed to an int for the detail screen's currentType extra.
		intent.putExtra("currentType", Integer.parseInt(product.type));
		getActivity().startActivity(intent);
	}

	/**
	 * 热门推荐
	 */
	private void getHotRecommendData() {
		HashMap<String, String> param = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.app-server.example/");
		sb.append("index.php/");
		sb.append("activity/hot_recommend");
		// The request sends type 2, page p, page length len and the current area_id taken from the
		// application.
		param.put("type", 2 + "");
		param.put("p", String.valueOf(pageIndex));
		param.put("len", String.valueOf(pageLenLimit));
		param.put("area_id", FXApplication.getInstance().getArea_id());
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param,
				ProductUnitModel.class,
				new NetworkCallBack<ProductUnitModel>() {
					@Override
					public void onSuccess(ProductUnitModel t) {
						mPullToRefreshListView.onRefreshComplete();
						boolean isLoadAll = false;
						// Page 1 replaces the list, while later pages append to it.
						if (pageIndex == 1)
							productList.clear();
						if (t.result != null) {
							productList.addAll(t.result);
							// A full page suggests more data, so load-more is enabled; e.g. 15
							// results enable it and 9 disable it.
							isLoadAll = t.result.size() >= pageLenLimit;
							mPullToRefreshListView.setLoadMoreEnable(isLoadAll);
						}

						// An empty first page shows the loading bar's failed state instead of an
						// empty list.
						if (pageIndex == 1 && productList.size() == 0) {
							mOnLoadingBar.failedLoad(null);
						} else {
							mOnLoadingBar.stopLoadLoad();
						}
						// Advanced only here, so a failed load-more retries the same page next
						// time.
						pageIndex++;
						mActivitiesAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(Object object) {
						mPullToRefreshListView.onRefreshComplete();
						// A null failure object is shown as a network error; otherwise it is cast
						// to BaseModel and its error message is shown.
						if (object == null) {
							showNetWorkErrorToast();
						} else {
							BaseModel bm = (BaseModel) object;
							showToast(bm.error);
						}
						// The retry screen appears only when nothing has been loaded; existing
						// rows otherwise stay on screen.
						if (pageIndex == 1 && productList.size() == 0) {
							mOnLoadingBar.errorLoadWithRetry(null);
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		getHotRecommendData();
	}

	@Override
	public void onLoadMore() {
		// Uses the pageIndex already advanced by the last successful load.
		getHotRecommendData();
	}
}
