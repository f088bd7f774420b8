/*
 * Shows a paged, pull-to-refresh list of venues or activities for the type passed in the intent,
 * plus a slide-down sort menu over a dimming overlay. getDataList posts the current type, page,
 * sort order, area and optional coordinates, and its callback fills the shared productList that
 * the list adapter reads. pageIndex and currentSortIndex are the shared request state: onRefresh
 * and a new sort choice reset pageIndex to 1 before loading, each success advances it, and
 * onLoadMore just requests the next page. The loading bar shows the empty and retry states for the
 * first page.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.SortListAdapter;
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
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshBase;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshListView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class VenuesAndActicitiesActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	/**
	 * Covers the list with a loading, empty or error-with-retry state; only the first page changes
	 * it to empty or error.
	 */
	private OnLoadingBar mOnLoadingBar = null;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	private VenuesAndActivitiesAdapter mVenuesAndActivitiesAdapter;
	private SortListAdapter mSortListAdapter;

	private ListView mSortListView;
	/**
	 * Dimming layer behind the sort menu; tapping it while the menu is open closes the menu.
	 */
	private View mOverlayView;

	private SortPopupWindow mSortPopupWindow;

	/** 排序列表是否展开 */
	private boolean mIsShowSortList;
	/** 子弹窗高度 */
	private int mSortListHeight;
	/** 当前页面显示的是场馆数据还是活动数据 */
	private int currentType;
	private String[] sortItems = null;
	private ArrayList<Product> productList = new ArrayList<Product>();
	/** 默认是加载第一页 */
	private int pageIndex = 1;
	/**
	 * Sent as order_type; it is always the sort list position plus one, so the initial 1 matches
	 * position 0.
	 */
	private int currentSortIndex = 1;

	private TextView title_text;
	private View title_view;

	@Override
	public int getLayoutId() {
		return R.layout.activity_venues_and_activities;
	}

	@Override
	public void initIntentData(Intent intent) {
		// Defaults to 1 when absent; the same value sets the title and is passed to the request,
		// search and detail screens.
		currentType = intent.getIntExtra("type", 1);
	}

	@Override
	public void initViewsWhenOnCreate() {
		title_view = findViewById(R.id.title_bar);
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.iv_sort).setOnClickListener(this);
		title_text = findViewById(R.id.tv_type_name);
		title_text.setText(Constant.getTypeName(currentType));
		mOnLoadingBar = findViewById(R.id.onLoadingBar);
		// Retry reloads from the first page, since onRefresh resets pageIndex.
		mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
			@Override
			public void onRetry() {
				mOnLoadingBar.startLoad();
				onRefresh();
			}
		});
		mOnLoadingBar.startLoad();
		mOverlayView = findViewById(R.id.overlay_layout);
		mOverlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mIsShowSortList)
					showOrHideSortList(250);
			}
		});
		mPullToRefreshListView = findViewById(R.id.PullToRefreshListView);
		// Both gestures end in onRefresh or onLoadMore below.
		mPullToRefreshListView.setRefreshEnable(true);
		mPullToRefreshListView.setLoadMoreEnable(true);
		mPullToRefreshListView.setOnRefreshListener(this);

		listView = mPullToRefreshListView.getRefreshableView();

		mVenuesAndActivitiesAdapter = new VenuesAndActivitiesAdapter(this,
				productList);
		listView.setAdapter(mVenuesAndActivitiesAdapter);
		listView.setOnItemClickListener(this);

		sortItems = mResources.getStringArray(R.array.sort_items);

		mSortListView = findViewById(R.id.sort_list);
		mSortListAdapter = new SortListAdapter(this, sortItems);
		mSortListView.setAdapter(mSortListAdapter);
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are 0-based but order types are 1-based: position 2 sends order_type
				// 3.
				int sortIndex = position + 1;
				// The menu closes with a 10 ms slide so the reload is not hidden behind a slow
				// animation.
				showOrHideSortList(10);
				// Choosing the order already in use only closes the menu; no request is made.
				if (sortIndex != currentSortIndex) {
					mSortListAdapter.setSelectedIndex(position);
					currentSortIndex = sortIndex;
					mOnLoadingBar.startLoad();
					onRefresh();
				}
			}
		});
		// The menu height is only known after layout, so it is read here and the menu is pushed up
		// by that height to start hidden. While the height is still 0 this runs again on the next
		// layout pass; once it is positive later passes do nothing.
		final ViewTreeObserver observer = mSortListView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mSortListHeight <= 0) {
					if (mSortListHeight == 0)
						mSortListHeight = mSortListView.getHeight();
					ViewHelper.setTranslationY(mSortListView,
							-mSortListHeight);
					LogUtil.printLogI("mSortListHeight=" + mSortListHeight);
				}
			}
		});
		// First request, with pageIndex 1 and currentSortIndex 1.
		getDataList();
	}

	@Override
	public boolean isResertMainUIPaddingTopOnHighSDKVersion() {
		return false;
	}

	@Override
	public void resertViewsPaddingTopToFitStatusBarTint(int statusBarHeight) {
		View view_fit_statusbar = findViewById(R.id.view_fit_statusbar);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view_fit_statusbar
				.getLayoutParams();
		lp.height = statusBarHeight;
		view_fit_statusbar.setLayoutParams(lp);
		view_fit_statusbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_left:
				finish();
				break;
			case R.id.iv_search:
				Intent mIntent = new Intent(this, SearchActivity.class);
				mIntent.putExtra("globalSearch", false);
				mIntent.putExtra("type", currentType);
				startActivity(mIntent);
				break;
			case R.id.iv_sort:
				LogUtil.printLogI(" mSortListView.getTranslationY()="
						+ (mSortListView.getTranslationY()));
				showOrHideSortList(250);
				break;
		}
	}

	/**
	 * Toggles the menu by sliding it between -mSortListHeight (hidden) and 0 (shown) while the
	 * overlay fades; the overlay fade lasts 100 ms longer, so a duration of 250 gives a 250 ms
	 * slide and a 350 ms fade.
	 */
	private void showOrHideSortList(int duration) {
		if (mIsShowSortList) { // 关闭

			ObjectAnimator.ofFloat(mSortListView, "translationY",
					new float[] { 0, -mSortListHeight })
					.setDuration(duration).start();
			// When the fade-out ends the overlay goes GONE, so it no longer catches taps meant for
			// the list.
			mOverlayView
					.animate()
					.alpha(0.0f)
					.setDuration(duration + 100)
					.setListener(
							new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									mOverlayView.clearAnimation();
									mOverlayView.setVisibility(View.GONE);
								}
							});

		} else { // 打开
			ObjectAnimator.ofFloat(mSortListView, "translationY",
					new float[] { -mSortListHeight, 0 })
					.setDuration(duration).start();
			// The overlay must be visible before fading in to 0.4 alpha, or the fade could not be
			// seen.
			mOverlayView.setVisibility(View.VISIBLE);
			mOverlayView.animate().alpha(0.4f).setDuration(duration + 100)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							mOverlayView.clearAnimation();
						}
					});
		}
		// The flag flips as soon as the animations start, so a second call during an animation
		// reverses direction.
		mIsShowSortList = !mIsShowSortList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Pull-to-refresh adds header rows, so the header count is subtracted to index
		// productList: with one header, row 3 opens productList.get(2).
		Product product = productList.get(position
				- listView.getHeaderViewsCount());
		Intent intent = new Intent(this, VenuesOrActivityDetailActivity.class);
		intent.putExtra("activity_id", product.id);
		intent.putExtra("lbs", product.lbs);
		intent.putExtra("type", currentType);
		this.startActivity(intent);
	}

	// 获取场馆/活动列表
	private void getDataList() {
		StringBuilder request_url = new StringBuilder(
				"https://api.host.example/");
		request_url.append("index.php/");
		request_url.append("activity/lists");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", String.valueOf(currentType));
		// Page size is 15; the success handler compares against this same number.
		param.put("len", "15");
		param.put("p", String.valueOf(pageIndex));
		param.put("order_type", String.valueOf(currentSortIndex));
		param.put("area_id", FXApplication.getInstance().getArea_id());
		// Coordinates are only sent when non-negative; otherwise the request omits lat and lng.
		if (FXApplication.getInstance().getLatitude() >= 0.0) {
			param.put("lat",
					String.valueOf(FXApplication.getInstance().getLatitude()));
		}
		if (FXApplication.getInstance().getLongitude() >= 0.0) {
			param.put("lng",
					String.valueOf(FXApplication.getInstance().getLongitude()));
		}
		HttpRequestUtil.doHttpPostWithTimeLineMD5(request_url.toString(),
				param, ProductUnitModel.class,
				new NetworkCallBack<ProductUnitModel>() {
					public void onSuccess(ProductUnitModel t) {
						// The pull or load-more indicator is ended first, on both success and
						// failure.
						mPullToRefreshListView.onRefreshComplete();
						// Page 1 replaces the list; later pages append to it.
						if (pageIndex == 1) {
							productList.clear();
						}
						if (t.result != null) {
							productList.addAll(t.result);
							// A short page means no more data: 7 results turn load-more off, 15
							// keep it on.
							if (t.result.size() < 15) {
								mPullToRefreshListView.setLoadMoreEnable(false);
							} else {
								mPullToRefreshListView.setLoadMoreEnable(true);
							}
						}
						mVenuesAndActivitiesAdapter.notifyDataSetChanged();
						// 如果第一页获取的数据为0，则显示该界面为空时的界面
						if (pageIndex == 1 && productList.size() == 0) {
							mOnLoadingBar.failedLoad(null);
						} else {
							mOnLoadingBar.stopLoadLoad();
						}
						// Advanced only on success, so onLoadMore fetches the next page; on
						// failure the same page is requested again.
						pageIndex++;
					}

					@Override
					public void onFailed(Object object) {
						// Failure changes the loading bar only when nothing is shown yet; later
						// pages fail silently apart from ending the indicator.
						mPullToRefreshListView.onRefreshComplete();
						if (pageIndex == 1 && productList.size() == 0) {
							mOnLoadingBar.errorLoadWithRetry(null);
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the next success clear the old rows.
		pageIndex = 1;
		getDataList();

	}

	@Override
	public void onLoadMore() {
		getDataList();

	}
}
