/*
 * Shows a category page: a grid of category icons, one inflated row per entry of
 * Constant.CLASSIFY_IDS with up to three product previews each, and two featured class cards.
 * Product rows load one category at a time: getDataList asks for three items of the category at
 * the shared index, updateUI fills row index, then index is incremented and the next request goes
 * out, so rows fill in order and a failure stops the chain until a retry. The featured cards come
 * from getMainPageData or from a list already cached in FXApplication. Pull-to-refresh, the retry
 * bar and a city change each reset index to 0 and restart both loads.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.adapter.ClassifyAdapter;
import com.prilanor.android.app.fanxue.appfunctionpart.around.CitySelectedActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.HotMotherClassesActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.HotMotherDetailActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.SearchActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesAndActicitiesActivity;
import com.prilanor.android.app.fanxue.appfunctionpart.main.VenuesOrActivityDetailActivity;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseFragment;
import com.prilanor.android.app.fanxue.model.ClassList;
import com.prilanor.android.app.fanxue.model.MainPageDataModel;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.model.ProductUnitModel;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.Constant;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshBase;
import com.prilanor.android.app.fanxue.widget.pull.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassifyFragment extends BaseFragment implements View.OnClickListener {

	private GridView mClassifyGridView;
	private LinearLayout classify_root;
	private View hotMother_root;
	private TextView tvAddresShower;

	/**
	 * Started before any request is sent and stopped by a reply from either loader; only a
	 * product-list failure switches it to its retry state.
	 */
	private OnLoadingBar mOnLoadingBar = null;

	private PullToRefreshScrollView mPullToRefreshScrollView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_hot;
	}

	@Override
	public void initArgumentData(Bundle bundle) {

	}

	@Override
	public void initViewsWhenOnCreateView(View view, LayoutInflater inflater) {
		mClassifyGridView = view
				.findViewById(R.id.gridView_classify);
		mClassifyGridView.setAdapter(new ClassifyAdapter(getActivity()));
		mClassifyGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The last grid cell opens the class list instead of a category; every
						// other position p is passed on as the category id CLASSIFY_IDS[p].
						if (position == Constant.ICON_IDS.length - 1) {
							Intent hotMother = new Intent(getActivity(),
									HotMotherClassesActivity.class);
							getActivity().startActivity(hotMother);
							return;
						}

						Intent activityList = new Intent(getActivity(),
								VenuesAndActicitiesActivity.class);
						activityList.putExtra("type",
								Constant.CLASSIFY_IDS[position]);
						getActivity().startActivity(activityList);
					}
				});
		view.findViewById(R.id.iv_search).setOnClickListener(this);
		view.findViewById(R.id.iv_address_arrow).setOnClickListener(this);
		(tvAddresShower = view
				.findViewById(R.id.tv_address_shower))
				.setOnClickListener(this);

		tvAddresShower.setText(application.getAreaName());

		mOnLoadingBar = view.findViewById(R.id.onLoadingBar);
		mOnLoadingBar.setOnRetryListener(new OnLoadingBar.OnRetryListener() {
			@Override
			public void onRetry() {
				mOnLoadingBar.startLoad();
				index = 0;
				getDataList();
				getMainPageData();
			}
		});

		mOnLoadingBar.startLoad();

		mPullToRefreshScrollView = view
				.findViewById(R.id.pullToRefreshScrollView_classify);
		mPullToRefreshScrollView.setRefreshEnable(true);
		// Only pull-down refresh is used here, which is why onLoadMore below has an empty body.
		mPullToRefreshScrollView.setLoadMoreEnable(false);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						index = 0;
						getDataList();
						getMainPageData();
					}

					@Override
					public void onLoadMore() {

					}
				});

		// Screen width in pixels drives the sizing of both the preview images and the featured
		// cards.
		int screenWidth = AppUtils.getDeviceScreenWidth(application);

		classify_root = view
				.findViewById(R.id.container_classify);
		initClassify(screenWidth);

		hotMother_root = view.findViewById(R.id.hotMother_root);
		initHotMother(view, screenWidth);

		// A featured list the application already holds is shown without a request, and
		// getMainPageData runs only when none is cached; the product chain starts in both cases.
		if (FXApplication.getInstance().getHotm_school() != null) {
			hotm_school = FXApplication.getInstance().getHotm_school();
			updateHotMother();
		} else {
			getMainPageData();
		}

		getDataList();
	}

	/**
	 * Appends one row per category in CLASSIFY_IDS order, so updateUI finds the row for category i
	 * at child i of classify_root; TITLES, LABELS and SUB_TITLES are read at that same i. Each
	 * "more" button carries its row position i as its tag for onClick.
	 */
	private void initClassify(int screenWidth) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		for (int i = 0; i < Constant.CLASSIFY_IDS.length; i++) {
			View classifyView = inflater.inflate(
					R.layout.adapter_item_for_classify, null);

			TextView title = classifyView
					.findViewById(R.id.classify_item_title);
			title.setText(Constant.TITLES[i]);
			title.setCompoundDrawablesWithIntrinsicBounds(Constant.LABELS[i], 0,
					0, 0);

			TextView subTitle = classifyView
					.findViewById(R.id.classify_item_sub_title);
			subTitle.setText(Constant.SUB_TITLES[i]);

			ImageView iv = classifyView
					.findViewById(R.id.classify_iv_one);
			setIvParams(screenWidth, iv);

			ImageView iv1 = classifyView
					.findViewById(R.id.classify_iv_two);
			setIvParams(screenWidth, iv1);

			ImageView iv2 = classifyView
					.findViewById(R.id.classify_iv_three);
			setIvParams(screenWidth, iv2);

			View more = classifyView.findViewById(R.id.classify_more);
			more.setTag(i);
			more.setOnClickListener(this);

			classify_root.addView(classifyView);
		}
	}

	private void setIvParams(int screenWidth, ImageView iv) {
		// The three images share the width minus 30dp; for example a 1080px screen at 3x density
		// gives (1080 - 90) / 3 = 330px wide and (int) (330 * 1.2) = 396px tall.
		int iv_limitWidth = (screenWidth - AppUtils.dp2px(application, 30)) / 3;

		ViewGroup.LayoutParams params = AppUtils.getLayoutParams(iv);
		params.width = iv_limitWidth;
		params.height = (int) (iv_limitWidth * 1.2);

		iv.setLayoutParams(params);
	}

	private void initHotMother(View view, int screenWidth) {
		// The two cards share the width minus 30dp at a 0.6 height ratio; a 1080px screen at 3x
		// density gives (1080 - 90) / 2 = 495px by (int) 297.0 = 297px.
		int limitWidth = (screenWidth - AppUtils.dp2px(application, 30)) / 2;

		RelativeLayout rlOne = view
				.findViewById(R.id.iv_hot_class_one_layout);
		RelativeLayout rlTwo = view
				.findViewById(R.id.iv_hot_class_two_layout);

		ViewGroup.LayoutParams lp = rlOne.getLayoutParams();
		lp.width = limitWidth;
		lp.height = (int) (limitWidth * 0.6);
		rlOne.setLayoutParams(lp);

		lp = rlTwo.getLayoutParams();
		lp.width = limitWidth;
		lp.height = (int) (limitWidth * 0.6);
		rlTwo.setLayoutParams(lp);

		View tvHotMorther = view.findViewById(R.id.tv_hot_mather_more);
		tvHotMorther.setOnClickListener(this);
	}

	/**
	 * Position in CLASSIFY_IDS of the category being loaded; the request chain advances it,
	 * updateUI uses it to pick the row, and retry, refresh and a city change reset it to 0.
	 */
	private int index = 0;

	private void getDataList() {
		StringBuilder sb = new StringBuilder("https://api.app-host.example/");
		sb.append("index.php/");
		sb.append("activity/lists");

		HashMap<String, String> param = new HashMap<String, String>();
		// index picks the category, len asks for one item per preview slot, and p requests the
		// first page.
		param.put("type", String.valueOf(Constant.CLASSIFY_IDS[index]));
		param.put("len", "3");// 请求三条数据
		param.put("p", "1");
		param.put("order_type", "1");
		param.put("area_id", FXApplication.getInstance().getArea_id());

		// 请求带上自己的地理位置坐标
		if (FXApplication.getInstance().getLatitude() >= 0d) {
			param.put("lat", String.valueOf(FXApplication.getInstance()
					.getLatitude()));
		}
		// Coordinates below zero are not sent, so the server only gets non-negative latitude and
		// longitude values.
		if (FXApplication.getInstance().getLongitude() >= 0d) {
			param.put("lng", String.valueOf(FXApplication.getInstance()
					.getLongitude()));
		}

		// 刷新或换城市后，之前发出的请求的回复丢弃，只由最新一轮填充各分类
		final int requested = index;
		// requested and area capture the round this request belongs to; both callbacks compare
		// them with the current index and area id.
		final String area = FXApplication.getInstance().getArea_id();
		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param,
				ProductUnitModel.class,
				new NetworkCallBack<ProductUnitModel>() {

					@Override
					public void onSuccess(ProductUnitModel t) {
						// A reply is dropped when index has moved or the area id changed since
						// sending, so it neither fills a row nor advances the chain.
						if (requested != index || !TextUtils.equals(area, FXApplication.getInstance().getArea_id()))
							return;
						mPullToRefreshScrollView.onRefreshComplete();
						ArrayList<Product> productList = new ArrayList<Product>();
						if (t.result != null) {
							productList.addAll(t.result);
						}

						mOnLoadingBar.stopLoadLoad();

						// updateUI reads the shared index, which still equals requested at this
						// point, so the reply fills its own row.
						updateUI(productList);

						index++;// 继续读取下一个
						// The next category is asked for only after this one succeeds, so requests
						// never overlap, and the chain ends after the last CLASSIFY_IDS entry.
						if (index < Constant.CLASSIFY_IDS.length)
							getDataList();
					}

					@Override
					public void onFailed(Object object) {
						if (requested != index || !TextUtils.equals(area, FXApplication.getInstance().getArea_id()))
							return;
						mPullToRefreshScrollView.onRefreshComplete();
						// A failure stops the chain at this category; the rows after it keep what
						// they showed before until a retry or refresh.
						mOnLoadingBar.errorLoadWithRetry(null);
					}
				});
	}

	/**
	 * Fetches the featured classes for the current area, adding user_id only when a signed-in user
	 * has a non-empty id. Unlike getDataList it has no stale-reply check, so the last reply to
	 * arrive decides hotm_school.
	 */
	public void getMainPageData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("area_id", FXApplication.getInstance().getArea_id());

		UserInfo userInfo = FXApplication.getInstance().getUserInfo();
		if (userInfo != null && !TextUtils.isEmpty(userInfo.id)) {
			param.put("user_id", userInfo.id);
		}

		StringBuilder sb = new StringBuilder("https://api.app-host.example/");
		sb.append("index.php/");
		sb.append("index/index");

		HttpRequestUtil.doHttpPostWithTimeLineMD5(sb.toString(), param,
				MainPageDataModel.class, new NetworkCallBack<MainPageDataModel>() {
					@Override
					public void onSuccess(MainPageDataModel t) {

						// A reply without a result leaves the current cards as they are.
						if (t.result != null) {
							hotm_school = t.result.hotm_school;
							updateHotMother();
						}

						mOnLoadingBar.stopLoadLoad();
					}

					@Override
					public void onFailed(Object object) {
						// The loading bar is stopped on failure as well, so a failed featured
						// request never shows the retry state.
						mOnLoadingBar.stopLoadLoad();
					}
				});
	}

	/**
	 * Fills the row at the shared index with up to three products taken from the front of
	 * productList, emptying the list as it goes. Each slot is expected to hold an ImageView as
	 * child 0 and a TextView as child 1.
	 */
	private void updateUI(ArrayList<Product> productList) {
		// A slot that the new list does not fill is emptied, so no item of the former city stays.
		for (int slot : new int[] { R.id.classify_content_one, R.id.classify_content_two, R.id.classify_content_three }) {
			ViewGroup ll = (ViewGroup) classify_root.getChildAt(index).findViewById(slot);
			ll.setTag(null);
			// Removing the listener along with the tag keeps an empty slot from reaching onClick,
			// which casts the tag to Product and reads its fields.
			ll.setOnClickListener(null);
			((ImageView) ll.getChildAt(0)).setImageResource(R.drawable.default_recommend);
			((TextView) ll.getChildAt(1)).setText(null);
		}
		// With no products the row stays cleared; with two, slots one and two are filled and slot
		// three keeps the default image.
		if (productList == null || productList.size() == 0)
			return;

		// An exception while filling, such as a missing view, is only printed and can leave the
		// row partly filled.
		try {
			View view = classify_root.getChildAt(index);

			{
				// 第一个数据
				Product product = productList.remove(0);
				LinearLayout ll = view
						.findViewById(R.id.classify_content_one);
				ll.setTag(product);
				ll.setOnClickListener(this);

				ImageView iv = view
						.findViewById(R.id.classify_iv_one);
				TextView tvTitle = view
						.findViewById(R.id.classify_tv_one);
				LoadImageUtil.getInstance().loadWebImage(product.thumb_images,
						iv);
				tvTitle.setText(product.name);
			}

			// 第二个数据
			if (productList.size() == 0)
				return;
			{
				Product product = productList.remove(0);
				LinearLayout ll = view
						.findViewById(R.id.classify_content_two);
				ll.setTag(product);
				ll.setOnClickListener(this);

				ImageView iv = view
						.findViewById(R.id.classify_iv_two);
				TextView tvTitle = view
						.findViewById(R.id.classify_tv_two);
				LoadImageUtil.getInstance().loadWebImage(product.thumb_images,
						iv);
				tvTitle.setText(product.name);
			}

			// 第三个数据
			if (productList.size() == 0)
				return;
			{
				Product product = productList.remove(0);
				LinearLayout ll = view
						.findViewById(R.id.classify_content_three);
				ll.setTag(product);
				ll.setOnClickListener(this);

				ImageView iv = view
						.findViewById(R.id.classify_iv_three);
				TextView tvTitle = view
						.findViewById(R.id.classify_tv_three);
				LoadImageUtil.getInstance().loadWebImage(product.thumb_images,
						iv);
				tvTitle.setText(product.name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Featured classes for the two cards; entries after the second are not shown.
	 */
	private ArrayList<ClassList> hotm_school;

	/**
	 * A null or empty list leaves both cards untouched, and a single entry fills only the first
	 * card. An empty play_time is shown as "0".
	 */
	private void updateHotMother() {
		if (hotm_school == null || hotm_school.size() <= 0)
			return;
		ClassList classOne = hotm_school.get(0);
		RelativeLayout rl = hotMother_root
				.findViewById(R.id.iv_hot_class_one_layout);
		rl.setTag(classOne);
		rl.setOnClickListener(this);

		TextView tv = hotMother_root
				.findViewById(R.id.tv_watch_title_one);
		tv.setText(classOne.title);

		tv = hotMother_root
				.findViewById(R.id.tv_watch_second_title_one);
		tv.setText(classOne.re_title);

		tv = hotMother_root.findViewById(R.id.tv_watch_count_one);

		tv.setText(TextUtils.isEmpty(classOne.play_time) ? "0"
				: classOne.play_time);

		ImageView iv = hotMother_root
				.findViewById(R.id.iv_hot_class_one);
		LoadImageUtil.getInstance().loadWebImage(classOne.img, iv);

		if (hotm_school.size() > 1) {
			ClassList classTwo = hotm_school.get(1);
			rl = hotMother_root
					.findViewById(R.id.iv_hot_class_two_layout);
			rl.setTag(classTwo);
			rl.setOnClickListener(this);

			tv = hotMother_root.findViewById(R.id.tv_watch_title_two);
			tv.setText(classTwo.title);

			tv = hotMother_root
					.findViewById(R.id.tv_watch_second_title_two);
			tv.setText(classTwo.re_title);

			tv = hotMother_root.findViewById(R.id.tv_watch_count_two);
			tv.setText(TextUtils.isEmpty(classTwo.play_time) ? "0"
					: classTwo.play_time);

			iv = hotMother_root.findViewById(R.id.iv_hot_class_two);
			LoadImageUtil.getInstance().loadWebImage(classTwo.img, iv);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classify_more:
			// The tag is the row position set in initClassify, turned here into a category id.
			int type = (Integer) v.getTag();
			Intent activityList = new Intent(getActivity(),
					VenuesAndActicitiesActivity.class);
			activityList.putExtra("type", Constant.CLASSIFY_IDS[type]);
			getActivity().startActivity(activityList);
			break;
		case R.id.classify_content_one:
		case R.id.classify_content_two:
		case R.id.classify_content_three:
			Product product = (Product) v.getTag();
			Intent intent = new Intent(getActivity(),
					VenuesOrActivityDetailActivity.class);
			intent.putExtra("activity_id", product.id);
			// product.type has to be an integer string, because Integer.parseInt throws
			// NumberFormatException for anything else.
			intent.putExtra("currentType", Integer.parseInt(product.type));
			getActivity().startActivity(intent);

			break;
		case R.id.tv_address_shower:
		case R.id.iv_address_arrow:
			Intent intentAddress = new Intent(getActivity(),
					CitySelectedActivity.class);
			// Request code 101 is the value onActivityResult checks; the request is started on the
			// host activity.
			getActivity().startActivityForResult(intentAddress, 101);
			break;
		case R.id.iv_search:
			Intent iTurnTo = new Intent(getActivity(),
					SearchActivity.class);
			iTurnTo.putExtra("globalSearch", true);
			getActivity().startActivity(iTurnTo);

			break;
		case R.id.tv_hot_mather_more:
			Intent hotMother = new Intent(getActivity(),
					HotMotherClassesActivity.class);
			getActivity().startActivity(hotMother);
			break;
		case R.id.iv_hot_class_one_layout:
		case R.id.iv_hot_class_two_layout:
			ClassList classList = (ClassList) v.getTag();
			// A card gets its tag only in updateHotMother, so a card that was never filled does
			// nothing when tapped.
			if (classList != null) {
				Intent hotMotherDetail = new Intent(getActivity(),
						HotMotherDetailActivity.class);
				hotMotherDetail.putExtra("Video_Url", classList.video);
				hotMotherDetail.putExtra("hotm_school_id", classList.id);// 视频ID
				hotMotherDetail.putExtra("is_collect", classList.is_collect);

				hotMotherDetail.putExtra("title", classList.title);
				hotMotherDetail.putExtra("img", classList.img);
				hotMotherDetail.putExtra("play_count", classList.play_time);
				hotMotherDetail.putExtra("sub_title", classList.re_title);
				getActivity().startActivity(hotMotherDetail);
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The city name is shown even when no area_id comes back, but the reload happens only when
		// a new area_id is present.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// 地址发生变化，更新地址
			String cityName = data.getStringExtra("city");
			String area_id = data.getStringExtra("area_id");

			tvAddresShower.setText(cityName);

			if (area_id != null) {
				// Storing the new area id before reloading means the new requests capture it,
				// while replies still pending for the old area fail the area check in getDataList.
				FXApplication.getInstance().setArea_id(area_id);
				// 重新加载网络
				mOnLoadingBar.startLoad();
				index = 0;
				getDataList();
				getMainPageData();
			}
		}
	}
}
